/*
 * Base for the app's Robolectric tests. Before each test it starts and resets the backend server
 * and wipes the app's static state; after each test it drains outstanding HTTP work. Its static
 * helpers drive the app as a user and the device would: they type, click, follow started
 * activities, set a GPS fix, deliver push broadcasts and read private fields. Replies come from
 * background threads and only take effect when the main looper runs, so tests wait for them with
 * waitFor. Helpers that post work idle the looper themselves.
 */
package com.example.commonbus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.activity.StartActivity;
import com.example.commonbus.bean.Driver;
import com.example.commonbus.tool.AppLocation;
import com.example.commonbus.tool.GlobalInfo;
import com.example.commonbus.tool.MyApplication;
import com.example.commonbus.utils.Dao;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

/** Shared set-up of the app's tests: the server stand-in runs, and the app's static caches start empty. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void startApp() throws Exception {
        BackendServer.start(Integer.getInteger("xct.port"));
        BackendServer.reset();
        // One sandbox runs every test: the caches of an earlier test's app must not leak into this one.
        for (String name : new String[] {"messageList", "bus"}) {
            // The fields are private, so they are cleared by reflection; for a static field the
            // object argument is null.
            Field f = MyApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        MyApplication.allActivity.clear();
        MyApplication.yzCode = null;
        GlobalInfo.setDriverBean(null);
        // Dropping the held instance, along with the location, the listener and the flag, leaves
        // nothing of the previous test's location state.
        Field instance = AppLocation.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppLocation.location = null;
        AppLocation.locationListener = null;
        AppLocation.isGetOn = false;
    }

    /** Runs the main looper until every request sent is answered and its reply handled, so none lands later. */
    @After
    public void settle() throws Exception {
        // Done only when no thread named HttpUtils is alive and the main looper has nothing left
        // to run. Otherwise a late reply could reach the next test's app or touch the state
        // startApp resets.
        waitFor(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("HttpUtils".equals(t.getName())) {
                    return false;
                }
            }
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from a background thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second deadline is in wall-clock time, since replies come from real threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round first runs the main looper's due tasks, so replies posted from a
            // background thread are handled before the condition is checked. The condition is
            // therefore checked at least once, even after the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails with timed out once the deadline has passed without the condition holding. An
            // exception thrown by the condition ends the wait at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The 20 ms pause gives the background threads time to progress between rounds.
            Thread.sleep(20);
        }
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // text must not be null. Before any toast the latest text may be null, and that
                // round simply fails.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Stores the seed's first driver as LoginActivity does after a login. */
    public static Driver storeDriver(boolean loggedIn) throws Exception {
        // The driver always has id 1; only the login flag varies between callers.
        Driver driver = new Gson().fromJson("{\"id\":1,\"phone\":\"13800000001\",\"car\":\"京A10001\"}", Driver.class);
        driver.setIsLogin(loggedIn);
        Dao.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(driver);
        return driver;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        // performClick returns false when no click listener is set, so a view without a handler
        // fails here. Idling afterwards runs what the click posted.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds, as Android would, the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity also removes the intent it returns, so each call checks the next
        // one. The intent's component must name exactly the expected class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // setup drives the new activity through create, start, resume and visible, with the
        // captured intent as its own.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs the seed's first driver in and opens the app as the launcher does: the main screen. */
    public static MainActivity startMain() throws Exception {
        storeDriver(true);
        // StartActivity must route the stored, logged-in driver to MainActivity.
        return next(Robolectric.buildActivity(StartActivity.class).setup().get(), MainActivity.class);
    }

    /** The device's GPS position, as the location client reads it at its next scan. */
    public static void fix(double lat, double lng) {
        // Only the provider's last known location is set; nothing is pushed to listeners.
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setSpeed(10);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /** A private field of a stand-in or app object, for what the screen shows but no getter gives. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks at the object's own class only, so a superclass field is not
        // found and throws. The result is cast, unchecked, to the caller's type.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** A push from the push service, its extra carrying the message type. */
    public static void push(String message, String type) {
        // The type goes into a JSON object under the key type, e.g. type 0 gives {"type":"0"}.
        // Idling lets the registered receivers handle the broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
