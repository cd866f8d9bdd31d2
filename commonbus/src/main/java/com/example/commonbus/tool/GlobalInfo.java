/*
 * Caches the driver record read from the local database and lets other code replace that cache; it
 * can also delete the app's stored driver directory. The cache is static, so every caller shares
 * the same driver object.
 */
package com.example.commonbus.tool;

import android.content.Context;

import com.example.commonbus.bean.Driver;
import com.example.commonbus.utils.CommonConfig;
import com.example.commonbus.utils.Dao;
import com.example.commonbus.utils.FileUtil;
import com.example.commonbus.utils.L;
import com.example.commonbus.utils.LogUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.List;

public class GlobalInfo {

    private static Driver driverBean = null;

    /**
     * Queries for the first stored Driver only while the cache is null; if the query throws or
     * finds no row, null is returned and the next call queries again.
     */
    public static Driver getUserInfo(Context ctx) {
        if (driverBean == null) {
            try {
                driverBean = Dao.getInstance(ctx).findFirst(
                        Driver.class);
                List<Driver> list = Dao.getInstance(ctx).findAll(
                        Driver.class);
                if (list != null) {
                    L.e("用户数据长度：" + list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Driver bean = list.get(i);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return driverBean;
    }

    /**
     * Overrides the cache; passing null makes the next getUserInfo read the database again.
     */
    public static void setDriverBean(Driver driverBean) {
        GlobalInfo.driverBean = driverBean;
    }

    private static GlobalInfo instance;

    /**
     * Relies on CommonConfig.CONTEXT, which MyApplication.onCreate sets, to locate the files
     * directory.
     */
    public void destroy() {
        // 清除当前FileManager目录
        FileUtil.deleteFile(CommonConfig.CONTEXT.getFilesDir() + File.separator + "com_school_driver");
        LogUtils.ee("AppGlobal destroy data");
    }
}
