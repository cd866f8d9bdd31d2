package com.example.commonbuss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.tool.GlobalInfo;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.Dao;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/**
 * Shared set-up: the server stand-in runs, its state is the seed, and the app's static state is
 * that of a freshly started process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(Integer.getInteger("xct.port"));
        BackendServer.reset();
        newProcess();
    }

    /** Forgets what the app keeps in static fields, as a restarted process would. */
    protected static void newProcess() throws Exception {
        GlobalInfo.setDriverBean(null);
        MyApplication.allActivity.clear();
        MyApplication.list_driver = null;
        MyApplication.yzCode = null;
        for (String name : new String[] {"messageList", "bus"}) {
            Field f = MyApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive there). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A driver stored as the login screen stores one, logged in. */
    protected static Driver storeDriver(int id, String phone, String car) throws Exception {
        Driver d = new Gson().fromJson("{\"id\":" + id + ",\"phone\":\"" + phone + "\",\"car\":\"" + car
                + "\",\"isLogin\":true}", Driver.class);
        Dao.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(d);
        return d;
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected static <T extends Activity> T start(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> c = (Class<T>) classOf(intent);
        return start(c, intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
