/*
 * Builds a DbUtils handle on user.db at version 1 with transactions allowed and logs the version
 * of the opened database. Each getInstance call runs DbUtils.create again and returns its handle.
 */
package com.example.commonbuss.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class Dao {
	
	private static int version = 1;
	
	public static DbUtils getInstance(Context context){
		DbUtils dbUtils = DbUtils.create(context, "user.db", version, new DbUtils.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbUtils db, int oldd, int n) {
				L.e("数据库有新版本了");
				for(int i = oldd ; i <= n ; i++ ){
				}
			}
		}).configAllowTransaction(true);
        L.e("数据库版本: " + dbUtils.getDatabase().getVersion());
        return dbUtils;
	}
	
	
	public void DaoExit(Class<?> clazz){
		
	}
}
