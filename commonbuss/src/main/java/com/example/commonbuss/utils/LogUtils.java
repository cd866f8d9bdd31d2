/*
 * Wraps android.util.Log so every level is gated by showLog, and a null message is logged as the
 * text "null".
 */
package com.example.commonbuss.utils;

import android.util.Log;

/**
 * log的详细信息
 * 
 */
public class LogUtils {
	/**
	 * Not final, so callers can switch all logging on or off at runtime.
	 */
	public static boolean showLog = CommonConfig.SHOW_LOG;

	public static void e(String TAG, String msg) {
		if (showLog)
			Log.e(TAG, msg == null ? "null" : msg);
	}
	public static void ee(String msg) {
		// Goes through e, so it obeys showLog too.
		String TAG = "appdebug";
		e(TAG, msg == null ? "null" : msg);
	}

	public static void w(String TAG, String msg) {
		if (showLog)
			Log.w(TAG, msg == null ? "null" : msg);
	}
	
	public static void i(String TAG, String msg) {
		if (showLog)
			Log.i(TAG, msg == null ? "null" : msg);
	}

	public static void d(String TAG, String msg) {
		if (showLog)
			Log.d(TAG, msg == null ? "null" : msg);
	}

	public static void v(String TAG, String msg) {
		if (showLog)
			Log.v(TAG, msg == null ? "null" : msg);
	}
}
