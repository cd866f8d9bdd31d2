/*
 * Static app-wide settings: a shared Context, the log switch LogUtils copies, and a network
 * timeout.
 */
package com.example.commonbuss.utils;

import android.content.Context;

public class CommonConfig {
	
	
	/**唯一上下文*/
	public static Context CONTEXT;
	
	/**日志开关*/
	public static final boolean SHOW_LOG = true;

	public static final int netTimeOut = 1000 * 7;

}
