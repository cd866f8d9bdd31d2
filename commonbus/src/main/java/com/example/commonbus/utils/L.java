/*
 * Every message goes through LogUtils.e with one fixed tag, so filtering the log by commonbus
 * shows them all.
 */
package com.example.commonbus.utils;

/**
 * Short log calls under one tag, shown while CommonConfig.SHOW_LOG is on.
 */
public class L {
    private static final String TAG = "commonbus";

    public static void e(String msg) {
        if (CommonConfig.SHOW_LOG) {
            LogUtils.e(TAG, msg);
        }
    }
}
