package com.example.commonbus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.commonbus.bean.Driver;
import com.example.commonbus.tool.GlobalInfo;
import com.example.commonbus.tool.MyApplication;
import com.example.commonbus.utils.Dao;
import com.google.gson.Gson;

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
            Field f = MyApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        MyApplication.allActivity.clear();
        MyApplication.yzCode = null;
        GlobalInfo.setDriverBean(null);
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from a background thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Stores the seed's first driver as LoginActivity does after a login. */
    public static Driver storeDriver(boolean loggedIn) throws Exception {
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
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds, as Android would, the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
