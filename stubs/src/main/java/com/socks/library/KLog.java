// Stand-in for the KLog logging library: the apps only call init, which switches its log output.
package com.socks.library;

public class KLog {
    private static boolean showLog;

    /**
     * Only stores the flag; this stub has no log methods.
     */
    public static void init(boolean isShowLog) {
        showLog = isShowLog;
    }
}
