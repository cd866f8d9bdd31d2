/*
 * Sends msg to LogUtils.e under the fixed tag commonbuss.
 */
package com.example.commonbuss.utils;

/**
 * Short debug log under one tag.
 */
public class L {
    public static void e(String msg) {
        LogUtils.e("commonbuss", msg);
    }
}
