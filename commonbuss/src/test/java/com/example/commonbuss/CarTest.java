/*
 * Drives the car screen against BackendServer's car 京B20001 and checks the result in three places:
 * the server's state, the start button's text and tag, and what the map view draws. The tag reads
 * TRUE when the car can depart and FALSE while it is running. Time is moved forward with idleFor
 * to fire the app's periodic uploads and polls, and await lets HTTP replies land on the main
 * looper.
 */
package com.example.commonbuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.commonbuss.activity.MainActivity;
import com.example.commonbuss.tool.MyApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.backend.State;

public class CarTest extends AppTest {

    /** What the map draws, in drawing order: the icons' resource names and drawn texts. */
    static String drawn(Activity a) {
        // Robolectric's shadow bitmap records each drawing call in its description, so the
        // bitmap's size does not matter.
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        a.findViewById(R.id.mapView).draw(new Canvas(b));
        return shadowOf(b).getDescription();
    }

    static List<String> icons(Activity a, String names) {
        List<String> found = new ArrayList<>();
        // names is a regex alternation such as "start|waypoint|end"; matches come back in drawing
        // order, so the list shows both which icons are drawn and their sequence.
        Matcher m = Pattern.compile("drawable/(" + names + ") at").matcher(drawn(a));
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    static List<String> stops(Activity a) {
        return icons(a, "start|waypoint|end");
    }

    static int passengers(Activity a) {
        return icons(a, "ic_position_start").size();
    }

    static int bar(Activity a) {
        // Requires the debug bar's background to be a plain colour drawable.
        return ((ColorDrawable) a.findViewById(R.id.debug).getBackground()).getColor();
    }

    static void idleFor(int seconds) {
        // Advances the main looper's clock, running every delayed task that falls due, such as the
        // periodic uploads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static Button ready(MainActivity main) throws Exception {
        Button go = (Button) main.findViewById(R.id.btn_start);
        // Ready means the button's tag has been set and the driver's line has been loaded.
        await(() -> go.getTag() != null && MyApplication.list_driver != null);
        return go;
    }

    static State.Car car() {
        return BackendServer.state().cars.get("京B20001");
    }

    @Test
    public void departsByDirectionAsksOutOfRangeForcesAndEndsTheTrip() throws Exception {
        // A third stop is inserted between the first and the last on the server, so the map should
        // show start, waypoint and end.
        State.Stop via = new State.Stop();
        via.title = "前门";
        via.wd = "39.9000";
        via.jd = "116.3980";
        via.stopId = 2;
        car().stops.add(1, via);
        fixAt(39.8949, 116.3220, null); // at 北京西站, the last stop
        MainActivity main = home("13900000001", "333333");
        Button go = ready(main);
        assertEquals("发车", go.getText().toString());
        assertEquals(Arrays.asList("start", "waypoint", "end"), stops(main));

        go.performClick();
        AlertDialog choose = dialog();
        assertEquals("去往天安门方向", ((Button) choose.findViewById(R.id.btn_go_school)).getText().toString());
        Button toLast = (Button) choose.findViewById(R.id.btn_leave_school);
        assertEquals("去往北京西站方向", toLast.getText().toString());
        // Heading toward the last stop means departing from the first stop, but the fix is at the
        // last stop, so the app asks before sending.
        toLast.performClick();
        await(() -> dialog() != choose);
        AlertDialog ask = dialog();
        assertEquals("您不在天安门发车范围内，是否发车？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Nothing reaches the server until the driver confirms.
        assertFalse(car().running);
        press(ask, AlertDialog.BUTTON_POSITIVE);
        await(() -> Boolean.FALSE.equals(go.getTag()));
        assertTrue(car().running);
        // The server records this choice as direction "1"; the opposite button gives "0".
        assertEquals("1", car().direction);
        assertEquals("行驶中", go.getText().toString());

        go.performClick();
        AlertDialog end = dialog();
        assertEquals("确认到达终点,恢复可发车状态？", ((TextView) end.findViewById(android.R.id.message)).getText().toString());
        press(end, AlertDialog.BUTTON_POSITIVE);
        await(() -> Boolean.TRUE.equals(go.getTag()));
        assertFalse(car().running);
        assertEquals("发车", go.getText().toString());

        go.performClick();
        // Heading toward the first stop departs from the last stop, where the fix is, so no
        // confirmation is asked. The stop icons are then drawn in reverse order.
        dialog().findViewById(R.id.btn_go_school).performClick(); // starts here, in range
        await(() -> Boolean.FALSE.equals(go.getTag()));
        assertEquals("0", car().direction);
        assertEquals(Arrays.asList("end", "waypoint", "start"), stops(main));
    }

    @Test
    public void mapShowsPassengersEveryTenSecondsAtZoom16NamesTappedMarkersAndOwnPosition() throws Exception {
        fixAt(39.9087, 116.3975, null); // at 天安门, the first stop
        MainActivity main = home("13900000001", "333333");
        ready(main);
        // The seed has two passengers on this line, shown at the default zoom.
        await(() -> passengers(main) == 2);
        MapView map = (MapView) main.findViewById(R.id.mapView);
        map.getMap().animateMapStatus(MapStatusUpdateFactory.zoomTo(15));
        shadowOf(Looper.getMainLooper()).idle();
        // At zoom 15 no passenger icons are drawn.
        assertEquals(0, passengers(main));
        State.Passenger p = new State.Passenger();
        p.stopId = 1;
        p.name = "吴昊";
        p.schoolNo = "2022003";
        p.wd = "39.8952";
        p.jd = "116.3225";
        car().passengers.add(p);
        // One 10 s poll interval passes; the short sleep lets its HTTP reply arrive before the
        // looper runs. At zoom 15 the new passenger must still not appear.
        idleFor(10);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, passengers(main));
        map.getMap().animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
        // Back at zoom 16 all three passengers are drawn: the two seeded ones plus the one just
        // added.
        await(() -> passengers(main) == 3);
        map.getMap().animateMapStatus(MapStatusUpdateFactory.zoomTo(17));

        idleFor(5); // the next fix, now that the map shows, centres it on the device
        assertEquals(Collections.singletonList("icon_cellphone"), icons(main, "icon_cellphone"));
        Point at = map.getMap().getProjection().toScreenLocation(new LatLng(39.9087, 116.3975));
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down-up pair 4 px above the stop's screen point counts as a tap on its marker.
            map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at.x, at.y - 4, 0));
        }
        Object window = field(map.getMap(), "infoWindow");
        LatLng anchor = field(window, "position");
        assertEquals("39.9087,116.3975", anchor.latitude + "," + anchor.longitude); // at the tapped stop
        TextView name = new TextView(main); // a bubble of the stop's name, as the stand-in keeps only its bitmap
        name.setBackgroundResource(R.drawable.location_tips);
        name.setPadding(30, 20, 30, 50);
        name.setText("天安门");
        // The info window keeps a descriptor whose private field holds its bitmap. The shown
        // bubble must match one made from the stop's name with the same background and padding.
        Bitmap shown = field(field(window, "bitmap"), "bitmap");
        Bitmap named = field(BitmapDescriptorFactory.fromView(name), "bitmap");
        assertEquals(shadowOf(named).getDescription(), shadowOf(shown).getDescription());
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // Looks only at fields declared by the object's own class; an inherited field throws
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    @Test
    public void uploadsWhileDepartedColoursTheBarRefreshesWhenAliveAndEndsAtTheLastStop() throws Exception {
        fixAt(39.9087, 116.3975, null);
        MainActivity main = home("13900000001", "333333");
        Button go = ready(main);
        // Yellow while the car has not departed, since no upload is sent.
        assertEquals(Color.parseColor("#E7BE05"), bar(main)); // not departed: nothing sent
        car().running = true; // departed from elsewhere: the 21st skipped upload asks again
        car().direction = "1";
        // Up to 95 s the app has not asked again, so the tag stays TRUE. The next 5 s step reaches
        // the ask and the app switches to running.
        idleFor(95);
        assertTrue(Boolean.TRUE.equals(go.getTag()));
        idleFor(5);
        await(() -> Boolean.FALSE.equals(go.getTag()));
        // Asking for the status sends no position.
        assertTrue(car().positions.isEmpty());

        idleFor(5);
        await(() -> bar(main) == Color.parseColor("#31C21B"));
        // The first real upload carries the fix's latitude and a speed of "0.0", and the bar turns
        // green.
        assertEquals(39.9087, car().positions.get(0).wd, 1e-9);
        assertEquals("0.0", car().positions.get(0).speed);
        fixAt(39.8949, 116.3220, null); // at the last stop the server ends the trip
        idleFor(5);
        // With the fix at the last stop the server ends the trip, and the app returns to the ready
        // state.
        await(() -> Boolean.TRUE.equals(go.getTag()));
        assertFalse(car().running);
        assertEquals("发车", go.getText().toString());
    }

    @Test
    public void pauseAndResumeWithin10sKeepOnePollingChain() throws Exception {
        storeDriver(3, "13900000001", "京B20001");
        // A pause and resume right after start must not add a second polling chain.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
        Handler polling = field(main.get().getSupportFragmentManager().findFragmentByTag("car"), "handler");
        int pending = 0;
        // Walks the main queue's private linked list of pending messages and counts those aimed at
        // the car fragment's handler; exactly one chain means exactly one pending message.
        for (Message m = field(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = field(m, "next")) {
            pending += m.getTarget() == polling ? 1 : 0;
        }
        assertEquals(1, pending);
    }

    @Test
    public void directionChosenBeforeTheFirstFixSaysSoAndSendsNothing() throws Exception {
        Button go = ready(home("13900000001", "333333")); // no fix yet
        go.performClick();
        dialog().findViewById(R.id.btn_leave_school).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Without a fix, choosing a direction shows a toast and the server's car stays stopped.
        assertFalse(car().running);
    }

    @Test
    public void lineReloadWhileTheTripEndsLeavesTheEndItsReply() throws Exception {
        car().running = true;
        MainActivity main = home("13900000001", "333333");
        Button go = ready(main);
        // A car already marked running on the server is picked up at login as running.
        await(() -> Boolean.FALSE.equals(go.getTag()));
        go.performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // runOneTask runs exactly one queued task, so the end request is sent while its reply is
        // still pending.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the end is asked
        MyApplication.getBus().post("setLine"); // and a line set elsewhere reloads the stops meanwhile
        // The stop reload must not swallow the end's reply: the button still returns to ready and
        // the server shows the car stopped.
        await(() -> Boolean.TRUE.equals(go.getTag()));
        assertFalse(car().running);
    }
}
