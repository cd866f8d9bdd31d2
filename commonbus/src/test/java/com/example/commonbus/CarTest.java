/*
 * Drives the main screen's car tab end to end against the backend server. It covers the route and
 * passengers on the map, the departure dialog, button state set by the server, passenger polling
 * and zoom, and logout for an unknown car. Map content is read from private fields of the map
 * object. The tests change the server's State between steps to make the app react, then check the
 * screen.
 */
package com.example.commonbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.example.commonbus.activity.LoginActivity;
import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.bean.Driver;
import com.example.commonbus.utils.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.State;

public class CarTest extends AppCase {

    /**
     * Marker titles that count as passengers; any other title is treated as a route marker.
     */
    private static final List<String> PASSENGERS = Arrays.asList("张小明", "李华", "王芳", "赵磊");

    static List<Marker> markers(MapView view) throws Exception {
        // Read again on every call, so polls see markers added or removed since the last one.
        return field(view.getMap(), "markers");
    }

    static Marker marker(MapView view, String title) throws Exception {
        for (Marker m : markers(view)) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        // Returns null while no marker has the title, which the waitFor conditions rely on.
        return null;
    }

    static List<String> passengers(MapView view) throws Exception {
        List<String> shown = new ArrayList<>();
        for (Marker m : markers(view)) {
            // Keeps the map's order of the passenger markers, which the zoom test compares.
            if (PASSENGERS.contains(m.getTitle())) {
                shown.add(m.getTitle());
            }
        }
        return shown;
    }

    static void assertIcon(int drawable, MapView view, String stop) throws Exception {
        // Compares the marker's bitmap pixel by pixel with one made from the drawable, so the
        // stop's role is checked by its image. The stop title is the failure message.
        Bitmap expected = field(BitmapDescriptorFactory.fromResource(drawable), "bitmap");
        Bitmap shown = field(field(marker(view, stop), "icon"), "bitmap");
        assertTrue(stop, expected.sameAs(shown));
    }

    /** Taps the start button and picks a direction in the dialog it opens. */
    static Dialog depart(MainActivity main, int direction) {
        click(main, R.id.btn_start);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The direction is chosen by clicking its button, and the dialog must close itself
        // afterwards.
        assertTrue(dialog.findViewById(direction).performClick());
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void showsRouteAndPositionAndDepartsTowardsTheChosenEnd() throws Exception {
        // Set before launch, so the first location scan already finds it.
        fix(39.9834, 116.3168); // by the first stop
        MainActivity main = startMain();
        final Button go = main.findViewById(R.id.btn_start);
        final MapView view = main.findViewById(R.id.mapView);
        BaiduMap map = view.getMap();
        // Waits for both the route and all four passengers, which may arrive at different times.
        waitFor(() -> marker(view, "实验学校") != null && passengers(view).size() == 4);
        assertIcon(R.drawable.start, view, "中关村站");
        assertIcon(R.drawable.waypoint, view, "海淀黄庄站");
        assertIcon(R.drawable.end, view, "实验学校");

        // Five seconds of looper time bring the next location scan, which centres the map on the
        // fix and sets the my-location data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next fix
        assertEquals(39.9834, map.getMapStatus().target.latitude, 1e-9);
        MyLocationData me = field(map, "myLocationData");
        assertEquals(116.3168, me.longitude, 1e-9);

        Marker stop = marker(view, "海淀黄庄站");
        Point p = map.getProjection().toScreenLocation(stop.getPosition());
        long t = SystemClock.uptimeMillis();
        // A tap one pixel above the marker's screen point selects it and opens its info window at
        // the marker's position.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 1, 0));
        assertEquals(stop.getPosition(), field(field(map, "infoWindow"), "position"));

        click(main, R.id.btn_start);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog names one end of the route on each of its buttons.
        assertEquals("去往中关村站方向", ((Button) dialog.findViewById(R.id.btn_go_school)).getText().toString());
        assertEquals("去往实验学校方向", ((Button) dialog.findViewById(R.id.btn_leave_school)).getText().toString());
        assertTrue(dialog.findViewById(R.id.btn_leave_school).performClick());
        // The start request is answered on a background thread, so the button lock is waited for
        // rather than asserted at once.
        waitFor(() -> !go.isClickable());
        assertEquals(main.getString(R.string.going), go.getText().toString());
        State.Car car = BackendServer.state().cars.get("京A10001");
        assertTrue(car.running);
        // The second button is sent to the server as direction "1".
        assertEquals("1", car.direction);
    }

    @Test
    public void serverStatusLocksOrFreesTheButtonAndOutOfRangeDepartsOnlyWhenConfirmed() throws Exception {
        final State.Car car = BackendServer.state().cars.get("京A10001");
        // With direction "0" the route runs backwards: the last stop gets the start icon and the
        // first stop the end icon.
        car.running = true; // on its way towards the first stop
        car.direction = "0";
        fix(39.90, 116.40); // far from every stop
        final MainActivity main = startMain();
        final Button go = main.findViewById(R.id.btn_start);
        final MapView view = main.findViewById(R.id.mapView);
        // The app reads running from the server and shows the button as going.
        waitFor(() -> marker(view, "实验学校") != null && main.getString(R.string.going).equals(go.getText().toString()));
        assertFalse(go.isClickable());
        assertIcon(R.drawable.end, view, "中关村站");
        assertIcon(R.drawable.start, view, "实验学校");

        car.running = false; // the trip ended: the server pushes type 0
        push("行程结束", "0");
        // settle waits for every request to finish, not just for the first change, so the button
        // is checked after both replies.
        settle(); // the push and the bus each ask for the status
        assertTrue(go.isClickable());
        assertEquals(main.getString(R.string.go), go.getText().toString());
        // The server already reports running when the direction is picked. The app answers with
        // the toast and the departed text, and locks the button.
        car.running = true; // departed from another phone
        depart(main, R.id.btn_go_school);
        waitForToast("已发车");
        assertEquals("您已发车", go.getText().toString());
        assertFalse(go.isClickable());

        car.running = false;
        push("行程结束", "0");
        settle(); // the push and the bus each ask for the status
        assertTrue(go.isClickable());
        Dialog chooser = depart(main, R.id.btn_leave_school); // so from the first stop
        // The chooser may itself be the latest alert dialog, so the wait is for a different one:
        // the out-of-range confirmation.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != chooser);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您不在中关村站发车范围内，是否发车？", shadowOf(confirm).getMessage().toString());
        // Declining leaves the car stopped on the server.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(car.running);

        Dialog again = depart(main, R.id.btn_leave_school);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != again);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !go.isClickable());
        // Confirming departs anyway, towards the end named on the chosen button, and the icons
        // swap back to the forward route.
        assertTrue(car.running);
        assertEquals("1", car.direction);
        assertIcon(R.drawable.start, view, "中关村站");
        assertIcon(R.drawable.end, view, "实验学校");
    }

    @Test
    public void passengersFetchedEvery10sAndShownFromZoom16() throws Exception {
        fix(39.9834, 116.3168);
        MainActivity main = startMain();
        final MapView view = main.findViewById(R.id.mapView);
        BaiduMap map = view.getMap();
        waitFor(() -> passengers(view).size() == 4);
        // The fourth passenger is removed from the server's list, so the next 10 s poll must drop
        // its marker.
        BackendServer.state().cars.get("京A10001").passengers.remove(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> passengers(view).size() == 3);

        // At zoom 15 the passenger markers are removed at once, while the route markers stay.
        map.animateMapStatus(MapStatusUpdateFactory.zoomTo(15));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(passengers(view).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Another poll comes due. The real sleep lets its reply thread finish, so a reply that
        // re-added passengers below zoom 16 would be caught.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(passengers(view).isEmpty());
        // Only the four non-passenger markers remain.
        assertEquals(4, markers(view).size());
        map.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
        shadowOf(Looper.getMainLooper()).idle();
        // Back at 16, the three remaining passengers return in order without waiting for a poll.
        assertEquals(Arrays.asList("张小明", "李华", "王芳"), passengers(view));
    }

    @Test
    public void pauseAndResumeWithin10sKeepOnePollingChain() throws Exception {
        storeDriver(true);
        // Pause and then an immediate resume, with no time passing in between.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
        Handler polling = field(main.get().getSupportFragmentManager().findFragmentByTag("car"), "handler");
        int pending = 0;
        // Walks the main looper's queue through its private linked list, counting messages whose
        // target is the car fragment's polling handler.
        for (Message m = field(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = field(m, "next")) {
            pending += m.getTarget() == polling ? 1 : 0;
        }
        // Exactly one pending message is expected; two would mean two chains each posting again.
        assertEquals(1, pending);
    }

    @Test
    public void directionChosenBeforeAnyFixAsksToWait() throws Exception {
        // No fix is set here, so no location is known when the direction is picked.
        MainActivity main = startMain();
        depart(main, R.id.btn_go_school);
        assertEquals(main.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownCarLogsTheDriverOut() throws Exception {
        // With the car gone from the server, the app must log the driver out.
        BackendServer.state().cars.remove("京A10001");
        final MainActivity main = startMain();
        waitFor(() -> main.isFinishing());
        next(main, LoginActivity.class);
        // The stored driver row stays, but it is marked logged out.
        assertFalse(Dao.getInstance(main).findFirst(Driver.class).isLogin());
    }
}
