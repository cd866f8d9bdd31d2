/*
 * Caches the logged-in Driver in a static field, loading the first stored row from the database on
 * first use, and deletes a stored file on destroy.
 */
package com.example.commonbuss.tool;

import android.content.Context;

import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.utils.CommonConfig;
import com.example.commonbuss.utils.Dao;
import com.example.commonbuss.utils.FileUtil;
import com.example.commonbuss.utils.L;
import com.example.commonbuss.utils.LogUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.List;

public class GlobalInfo {
	
	private static GlobalInfo instance;
	private static Driver driverBean = null;

	public static Driver getUserInfo(Context context) {
		// A null result, from an empty table or a DbException, is not cached, so the next call
		// queries again; setDriverBean replaces the cached value.
		if (driverBean == null) {
			try {
				driverBean = Dao.getInstance(context).findFirst(Driver.class);
				List<Driver> list = Dao.getInstance(context).findAll(Driver.class);
				if(list != null){
					L.e("用户数据长度：" + list.size());
					for(int i = 0;i<list.size();i++){
						Driver dd = list.get(i);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return driverBean;
	}

	public static void setDriverBean(Driver driverBean) {
		GlobalInfo.driverBean = driverBean;
	}

	public void destroy(){
		// Relies on CommonConfig.CONTEXT, which MyApplication.onCreate sets.
		FileUtil.deleteFile(CommonConfig.CONTEXT.getFilesDir()+ File.separator+"com_school_driver");
		LogUtils.ee("AppGlobal destroy data");
	}
}
