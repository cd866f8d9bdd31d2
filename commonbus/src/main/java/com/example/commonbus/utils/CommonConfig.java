/*
 * Static settings shared by the module; CONTEXT stays null until assigned.
 */
package com.example.commonbus.utils;

import android.content.Context;

public class CommonConfig {
	public static final boolean SHOW_LOG = true;// 是否显示log
	public static final int netTimeOut = 7 * 1000;
	public static Context CONTEXT;
}
