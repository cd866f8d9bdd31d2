/*
 * Base class for the app's Robolectric tests. Before each test it starts and resets BackendServer
 * and wipes the app's static fields. After each test it waits until no request thread is alive and
 * the main looper is idle. The helpers drive screens the way a user would: log in, tap views and
 * dialog buttons, start the activity a screen launched, and set the device's GPS fix and geocoded
 * city. Every helper that acts runs the main looper afterwards, because clicks, dialogs and HTTP
 * replies all complete there.
 */
package com.example.commonbuss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.example.commonbuss.activity.MainActivity;
import com.example.commonbuss.activity.login.LoginActivity;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.tool.AppLocation;
import com.example.commonbuss.tool.GlobalInfo;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.Dao;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
        // Reset after start so each test sees the server's seed state, whatever an earlier test
        // changed.
        BackendServer.reset();
        newProcess();
    }

    /** Runs the main looper until every request sent is answered and its reply handled, so none lands later. */
    @After
    public void settle() throws Exception {
        await(() -> {
            // A live thread named "HttpUtils" is taken to mean a request is still in flight, so
            // the wait goes on until none is left.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("HttpUtils".equals(t.getName())) {
                    return false;
                }
            }
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Forgets what the app keeps in static fields, as a restarted process would. */
    protected static void newProcess() throws Exception {
        // Every test starts with no logged-in driver, no activities, no loaded line and the
        // service flag set. The later private fields are cleared through reflection because they
        // are not otherwise accessible.
        GlobalInfo.setDriverBean(null);
        MyApplication.allActivity.clear();
        MyApplication.list_driver = null;
        MyApplication.yzCode = null;
        MyApplication.isRunServer = true;
        for (String name : new String[] {"messageList", "bus"}) {
            Field f = MyApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        AppLocation.location = null;
        AppLocation.isGetOn = false;
        AppLocation.locationListener = null;
        Field f = AppLocation.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clearing the private singleton makes the next use of AppLocation build a new instance.
        f.set(null, null);
    }

    /** The device's GPS fix and, with a city, the Geocoder's address of it. */
    protected static void fixAt(double wd, double jd, String city) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(wd);
        fix.setLongitude(jd);
        // Stamped with the current time so the last known fix counts as fresh.
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        if (city != null) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            address.setAddressLine(0, city);
            // The geocoder is reached through a private field of the LocationClient currently held
            // in AppLocation.mLocClient. It is left untouched when city is null.
            Field f = LocationClient.class.getDeclaredField("geocoder");
            f.setAccessible(true);
            shadowOf((Geocoder) f.get(AppLocation.mLocClient)).setFromLocation(Collections.singletonList(address));
        }
    }

    /** Logs in on the login screen and opens the main screen it leads to. */
    protected static MainActivity home(String phone, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_cp, password);
        // The login screen is expected to finish itself and start exactly one activity, which next
        // then returns.
        click(login, R.id.btn_login);
        await(() -> login.isFinishing());
        return start(next(login));
    }

    /** Taps the main screen's tab at index i. */
    protected static void tab(MainActivity main, int i) {
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(i).performClick();
        // Idling runs whatever the click posted, such as fragment switches.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        // Runs pending main-thread work first so that a dialog shown by a posted task already
        // exists. Returns null if no dialog was ever shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive there). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Checks once right away, then every 20 ms, running the main looper each time. After 10 s
        // of wall time it fails the test with "timed out".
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
        // Built from JSON, as the app stores drivers, and saved logged in, so a MainActivity
        // started directly finds a driver without going through login.
        Driver d = new Gson().fromJson("{\"id\":" + id + ",\"phone\":\"" + phone + "\",\"car\":\"" + car
                + "\",\"isLogin\":true}", Driver.class);
        Dao.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdate(d);
        return d;
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup takes the activity through create, start and resume, so its views are laid out and
        // usable.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected static <T extends Activity> T start(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> c = (Class<T>) classOf(intent);
        return start(c, intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // The intent must name an explicit component; an unknown class name fails the test
            // with an AssertionError.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static Intent next(Activity a) {
        // Each call takes the next launched activity off Robolectric's queue, so calling it twice
        // returns different intents.
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns true only when a click listener ran, so this also checks that the
        // view was clickable.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
