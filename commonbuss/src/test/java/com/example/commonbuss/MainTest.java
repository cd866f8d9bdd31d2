/*
 * Robolectric tests of the main screen after login: the four tabs and their fragments, the
 * driver's details, the mine page, changing the icon through album and crop, the leave list with
 * its pull and push reloads, the parents' contact list, forced logout for an unknown car, and the
 * remaining-time formatter. Tests edit the server's state through BackendServer.state() before a
 * screen loads or between reloads, then read it back to check what the app sent. The helpers leave
 * and leaves work on that shared state: leave appends to the test car's leave list, and leaves
 * waits for the single leave the list starts with.
 */
package com.example.commonbuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;

import com.example.commonbuss.activity.LineActivity;
import com.example.commonbuss.activity.MainActivity;
import com.example.commonbuss.activity.MessageActivity;
import com.example.commonbuss.activity.ResetPasswordActivity;
import com.example.commonbuss.activity.SuggestionActivity;
import com.example.commonbuss.activity.UserInfoActivity;
import com.example.commonbuss.activity.Map.OfflineMapActivity;
import com.example.commonbuss.activity.login.LoginActivity;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.fragment.HomeFragment;
import com.example.commonbuss.fragment.LeaveFragment;
import com.example.commonbuss.fragment.VacateFragment;
import com.example.commonbuss.receiver.CheckService;
import com.example.commonbuss.utils.Dao;
import com.example.commonbuss.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;
import stubs.backend.State;

public class MainTest extends AppTest {

    /** Whether the fragment's view holds the view v. */
    static boolean inside(View v, Fragment f) {
        // The walk starts at v itself, so v counts as inside when it is the fragment's root. It
        // climbs only through View parents and stops when the parent is not a View, as with the
        // window root, so a detached or foreign view ends in false.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == f.getView()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tabsHoldEachPageInItsOwnParentAndStartTheService() throws Exception {
        MainActivity main = home("13900000001", "333333");
        // Opening the main screen must also start CheckService; the shadow application records
        // started services in order.
        assertEquals(CheckService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(home instanceof HomeFragment);
        View map = main.findViewById(R.id.mapView);
        assertTrue(inside(map, home));
        tab(main, 1);
        ListView leaves = (ListView) main.findViewById(R.id.listView);
        Fragment leave = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(leave instanceof LeaveFragment);
        assertTrue(inside(leaves, leave));
        // While the leave tab is shown, the map view must not be in the hierarchy at all, so pages
        // are swapped rather than all attached together.
        assertNull(main.findViewById(R.id.mapView));
        tab(main, 2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof VacateFragment);
        tab(main, 3);
        assertNotNull(main.findViewById(R.id.logout));
        tab(main, 0);
        // Returning to a tab must bring back the very same view instance, not an inflated copy,
        // and it must still sit under the original fragment.
        assertEquals(map, main.findViewById(R.id.mapView));
        assertTrue(inside(map, home));
        tab(main, 1);
        assertEquals(leaves, main.findViewById(R.id.listView));
    }

    @Test
    public void actionRowOpensTheDriversDetails() throws Exception {
        MainActivity main = home("13900000001", "333333");
        click(main, R.id.layout_action);
        UserInfoActivity info = start(next(main));
        assertEquals("手机号：13900000001", LineTest.text(info, R.id.phone));
        assertEquals("车辆：京B20001", LineTest.text(info, R.id.no));
    }

    @Test
    public void mineShowsHiddenPhoneCarAndLargeCodeChangesTheIconLinksAndLogsOut() throws Exception {
        MainActivity main = home("13900000001", "333333");
        tab(main, 3);
        // The phone is masked to its first three and last four digits; the car plate is shown
        // unchanged.
        assertEquals("139****0001", LineTest.text(main, R.id.phone));
        assertEquals("京B20001", LineTest.text(main, R.id.no));
        click(main, R.id.iv_code);
        // The large code is loaded asynchronously into the dialog's own image view, so the loop
        // idles the main looper until a drawable appears.
        ImageView big = (ImageView) dialog().findViewById(R.id.iv_code);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the loader's batching delay
            return big.getDrawable() != null;
        });
        dialog().dismiss();

        click(main, R.id.iv_icon);
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(choose.isShowing());
        choose.getContentView().findViewById(R.id.album).performClick();
        Intent album = next(main);
        // Choosing the album must send a pick intent; its result is then delivered by hand through
        // the shadow activity.
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = next(main);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request must carry the picked URI as its data, and it names the output file in
        // EXTRA_OUTPUT.
        assertEquals(picked, crop.getData());
        Uri file = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(file.getPath())) { // what the crop app writes
            // A 200 by 200 JPEG is written to that output path before the crop result arrives, so
            // the app has an image to upload.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        assertFalse(choose.isShowing());
        // The upload is checked on the server for driver id 3, then in the local record; both
        // icons must match.
        await(() -> BackendServer.state().icons.containsKey(3));
        await(() -> Dao.getInstance(main).findFirst(Driver.class).getIcon() != null);
        assertEquals(BackendServer.state().driverByPhone("13900000001").icon, Dao.getInstance(main).findFirst(Driver.class).getIcon());

        Class<?>[] links = {MessageActivity.class, SuggestionActivity.class, LineActivity.class, OfflineMapActivity.class,
                ResetPasswordActivity.class};
        int[] rows = {R.id.layout_msg, R.id.layout_suggestion, R.id.layout_line, R.id.layout_map, R.id.layout_pwd};
        // The two arrays are parallel: row i must open links[i], and the loop is bounded by
        // rows.length, so both arrays need the same length.
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(links[i].getName(), next(main).getComponent().getClassName());
        }
        click(main, R.id.logout);
        // The negative button must leave the activity running. Only the positive one logs out: it
        // finishes the screen, opens login, clears the local login flag, and makes the server
        // clear the driver's cid.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        click(main, R.id.logout);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        await(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertFalse(Dao.getInstance(main).findFirst(Driver.class).isLogin());
        assertNull(BackendServer.state().driverByPhone("13900000001").cid);
    }

    static State.Leave leave(String name) {
        State.Leave l = new State.Leave();
        l.username = name;
        l.reason = "看病";
        // The times are fixed strings of epoch milliseconds, as the server state keeps them.
        l.begintime = "1749000000000";
        l.endtime = "1749090000000";
        // The leave is attached to the test car's entry in the server state, so it only appears
        // after the app reloads the list.
        BackendServer.state().cars.get("京B20001").leaves.add(l);
        return l;
    }

    static ListView leaves(MainActivity main) throws Exception {
        tab(main, 1);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // This waits for exactly one row, so it only works while the car holds just its initial
        // leave; call it before adding any with leave.
        await(() -> list.getCount() == 1);
        return list;
    }

    @Test
    public void leaveListReloadsOnPullAndOnLeavePush() throws Exception {
        MainActivity main = home("13900000001", "333333");
        ListView list = leaves(main);
        assertEquals("孙悦", ((com.example.commonbuss.bean.LeaveBean) list.getItemAtPosition(0)).getUsername());
        leave("周杰");
        View swipe = main.findViewById(R.id.swipe);
        // The two arrays describe one drag: down at y 10, moves to 200 and 400, and up at 400, all
        // at x 100. That is a 390 pixel pull downward on the swipe layout.
        float[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], 100, ys[i], 0));
        }
        // The pull must trigger a reload, which picks up the leave added above and brings the
        // count from 1 to 2.
        await(() -> list.getCount() == 2);
        leave("吴昊");
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "吴昊请假");
        // The extra's type isLeave marks the push as a leave notice, which must reload the list to
        // 3 rows without any pull.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"isLeave\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        await(() -> list.getCount() == 3);
    }

    @Test
    public void leaveRowWithoutAStopHidesTheStopOfTheRowItReuses() throws Exception {
        leave("周杰");
        MainActivity main = home("13900000001", "333333");
        tab(main, 1);
        ListView list = (ListView) main.findViewById(R.id.listView);
        await(() -> list.getCount() == 2);
        // The first row has a stop and shows it. The row built by leave has no stop fields.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_stop).getVisibility());
        assertEquals("天安门", LineTest.text(row, R.id.get_on));
        // Passing the first row as convertView makes the adapter reuse it, so the second row must
        // actively hide the stop layout left visible by the first.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("周杰", LineTest.text(row, R.id.name));
        assertEquals(View.GONE, row.findViewById(R.id.layout_stop).getVisibility());
    }

    @Test
    public void contactsCallTheTappedParent() throws Exception {
        MainActivity main = home("13900000001", "333333");
        tab(main, 1);
        click(main, R.id.btn_done);
        // The contact list lives in the fragment tagged pas, which is reached from the leave tab's
        // done button; it must load the two parents from the server.
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("pas").getView().findViewById(R.id.listView);
        await(() -> list.getCount() == 2);
        // A Robolectric ListView creates no children until it is laid out, so populateItems is
        // needed before getChildAt.
        shadowOf(list).populateItems();
        assertEquals("周杰家长", LineTest.text(list.getChildAt(1), R.id.name));
        list.getChildAt(1).findViewById(R.id.iv_phone).performClick();
        Intent call = next(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Tapping the phone icon of the second row must place a direct call to that parent's
        // number.
        assertEquals("tel:13933330002", call.getDataString());
    }

    @Test
    public void unknownCarLogsOut() throws Exception {
        storeDriver(9, "13900000009", "京Z00000");
        // Driver 9's car is not known to the server, so opening the main screen must log out: it
        // finishes, opens login, and clears the stored login flag.
        MainActivity main = start(MainActivity.class, null);
        await(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertFalse(Dao.getInstance(main).findFirst(Driver.class).isLogin());
    }

    @Test
    public void cancelledCameraOrCropLeavesTheIcon() throws Exception {
        MainActivity main = home("13900000001", "333333");
        tab(main, 3);
        Drawable icon = ((ImageView) main.findViewById(R.id.iv_icon)).getDrawable();
        File earlier = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        // The leftover file exists so the test can show that a cancelled camera does not crop it
        // just because it is there.
        try (FileOutputStream out = new FileOutputStream(earlier)) { // a photo an earlier crop left behind
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the camera cancelled (it cannot be started here: sdk 35's media scanner fails on its file: output)
        main.getSupportFragmentManager().findFragmentById(R.id.main_content).onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(next(main)); // no crop
        click(main, R.id.iv_icon);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.album).performClick();
        // The album result picks the leftover file; the next intent is then the crop, which is
        // cancelled.
        shadowOf(main).receiveResult(next(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(earlier)));
        shadowOf(main).receiveResult(next(main), Activity.RESULT_CANCELED, null);
        // Since both attempts were cancelled, the image view must still hold the very same
        // drawable.
        assertEquals(icon, ((ImageView) main.findViewById(R.id.iv_icon)).getDrawable());
    }

    @Test
    public void closedLeaveListTakesNoMorePushes() throws Exception {
        storeDriver(3, "13900000001", "京B20001");
        // setup drives the activity to resumed through the controller, so it can later be driven
        // back down to destroyed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = leaves(main.get());
        // The activity is destroyed before the new leave and the push, so a reload could only come
        // from a receiver or callback still alive after destroy.
        main.pause().stop().destroy();
        leave("周杰");
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "周杰请假");
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"isLeave\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling, sleeping half a second for any background request, then idling again gives a
        // stray reload time to land; the count must stay 1.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
    }

    @Test
    public void remainingTimeIsNotShiftedByTheZone() {
        TimeZone zone = TimeZone.getDefault();
        // The zone is set to one with a non-zero offset, so a formatter that applied the offset to
        // the remaining time would be off by hours. The old default is restored in finally so
        // other tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 5,400,500 ms is 5,400 s, that is 1 h 30 min, plus half a second. The extra half
            // second covers the time that passes before the method reads the clock, so the result
            // still shows 01:30:00.
            assertEquals("01:30:00", TimeUtils.getRemainSecString(System.currentTimeMillis() + 5400500));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
