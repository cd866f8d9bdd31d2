/*
 * Tests the main screen's leave tab. It covers the leave list's rows, their reload by pull and by
 * push, that a destroyed screen ignores pushes, the remaining-time formatter, and the parents list
 * with its call action. Rows are read from the list's child views, so a test must wait until the
 * adapter has laid them out.
 */
package com.example.commonbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import stubs.backend.BackendServer;
import stubs.backend.State;

public class LeaveTest extends AppCase {

    /** The leave tab's two lists: 0 the leave records, 1 the parents. */
    static View page(MainActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.tab_leave).findViewById(R.id.fragment)).getChildAt(index);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String time(String ms) {
        // Formats in the default time zone; the app's rows are compared against this text.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(ms)));
    }

    static void pull(View swipe) {
        long t = SystemClock.uptimeMillis();
        // DOWN at y 10, then a MOVE 50 px down to pass the touch slop and get intercepted. Then a
        // MOVE and an UP 290 px below the start, beyond the 80 dp threshold whenever density is
        // under 3.625, so the release starts a refresh.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_UP, 300}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    @Test
    public void leaveRecordsShownAndReloadedByPullAndPush() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.btn_tab_leave);
        final ListView list = page(main, 0).findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("张小明", text(first, R.id.name));
        assertEquals("感冒发烧", text(first, R.id.reason));
        // A row shows the begin and end times joined by a spaced dash.
        assertEquals(time("1748822400000") + " - " + time("1748944800000"), text(first, R.id.time));
        assertEquals("中关村站", text(first, R.id.get_on));
        // Only the first leave has a stop, so only its stop row is visible.
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_stop).getVisibility());
        assertEquals("王芳", text(second, R.id.name));
        assertEquals(View.GONE, second.findViewById(R.id.layout_stop).getVisibility());

        State.Leave leave = new State.Leave();
        leave.username = "李华";
        // A leave lasting one instant is enough, since only the row count is checked after this.
        leave.begintime = leave.endtime = "1749000000000";
        BackendServer.state().cars.get("京A10001").leaves.add(leave);
        pull(page(main, 0).findViewById(R.id.swipe));
        waitFor(() -> list.getAdapter().getCount() == 3);

        // The same object is added again and shows as a further row, so rows are not merged by
        // content.
        BackendServer.state().cars.get("京A10001").leaves.add(leave);
        push("有学生请假", "isLeave");
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void closedLeaveListTakesNoMorePushes() throws Exception {
        storeDriver(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.btn_tab_leave);
        final ListView list = page(main.get(), 0).findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The destroyed screen must no longer reload on pushes, so the cleared server list never
        // reaches the adapter.
        main.pause().stop().destroy();
        BackendServer.state().cars.get("京A10001").leaves.clear();
        push("有学生销假", "isLeave");
        // Real time for any request a push might start, after which the looper runs its reply.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void remainingTimeIsADurationInAnyZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 3,600,500 ms ahead must read as one hour; the extra 500 ms absorbs the time that
            // passes before the call. In the UTC+8 default zone, a duration formatted as a clock
            // time would show 09:00:00 instead.
            assertEquals("01:00:00", TimeUtils.getRemainSecString(System.currentTimeMillis() + 3600500));
        } finally {
            // Restoring the zone keeps later tests in the same sandbox on the original default.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void parentsListedAndTappingAPhoneCallsIt() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.btn_tab_leave);
        // btn_done switches the tab to its second page, the parents list.
        assertTrue(main.findViewById(R.id.tab_leave).findViewById(R.id.btn_done).performClick());
        final ListView list = page(main, 1).findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 3);
        View row = list.getChildAt(1);
        assertEquals("李华家长", text(row, R.id.name));
        assertEquals("13911110002", text(row, R.id.phone));
        assertTrue(row.findViewById(R.id.iv_phone).performClick());
        // A tap on the phone icon starts a direct call intent with a tel URI for that row's
        // number.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911110002", call.getDataString());
    }
}
