// Stand-in for the JPush SDK's JPushInterface (a push service; no server here): init registers the
// device once under a generated id kept in SharedPreferences. A push message arrives as the
// ACTION_MESSAGE_RECEIVED broadcast with the EXTRA_* extras, sent by whoever runs the app or test.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean debug;

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("registrationId")) {
            // Unlike the JPush SDK, which gets the registration id from its server after init,
            // this stub makes one at once from a random UUID.
            prefs.edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        if (debug) {
            Log.d("JPush", "registered as " + getRegistrationID(context));
        }
    }

    /** The id given at init, or "" before the device is registered. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registrationId", "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
