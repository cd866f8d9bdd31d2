// Stand-in for Baidu map SDK's SDKInitializer: keeps the application context, which
// BitmapDescriptorFactory needs to load drawables.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    /** The context given to initialize; for the other stand-ins. */
    public static Context getContext() {
        return context;
    }
}
