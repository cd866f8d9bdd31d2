/*
 * Robolectric tests of the message screen and the suggestion form. push sends a JPush message
 * broadcast whose extra type is 1 and idles the main looper so the app handles it before the
 * caller continues. The message test checks that rows run newest first, that a long-press menu
 * deletes from both the list and the database, and that only the newest 20 survive a restart. The
 * suggestion test checks that empty text is refused locally and that the trimmed text reaches the
 * server.
 */
package com.example.commonbuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.commonbuss.activity.MessageActivity;
import com.example.commonbuss.activity.SuggestionActivity;
import com.example.commonbuss.bean.MessBean;
import com.example.commonbuss.utils.Dao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class MessageTest extends AppTest {

    private static void push(String text) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, text);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Broadcasts are dispatched on the main looper, so without idling the message would not be
        // stored or listed yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int position) {
        // Callers pass positions from 1, because position 0 of the list is the refresh header.
        return ((MessBean) list.getItemAtPosition(position)).getContent();
    }

    @Test
    public void pushedMessagesListNewestFirstDeleteOnLongPressAndKeepTheNewest20() throws Exception {
        push("m1");
        MessageActivity screen = start(MessageActivity.class, null);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and up at the same point makes the list lay out its children and settle the
            // header, so getChildAt(0) is the header.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getChildAt(0).getHeight()); // the unpulled refresh header takes no room
        push("m2");
        // Two messages plus the header give 3; the newer m2 must sit above m1.
        assertEquals(3, list.getCount());
        assertEquals("m2", row(list, 1));
        assertEquals("m1", row(list, 2));

        // Child 1 is the first message row, m2. The first item of the long-press menu must delete
        // it from the list and from the database.
        list.getChildAt(1).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        assertEquals("m1", row(list, 1));
        assertEquals(1, Dao.getInstance(screen).findAll(MessBean.class).size());

        // After the deletion only m1 is stored. This loop adds m2 to m25, 24 more, so 25 are
        // pushed in total.
        for (int i = 2; i <= 25; i++) {
            push("m" + i);
        }
        newProcess();
        screen = start(MessageActivity.class, null);
        list = (ListView) screen.findViewById(R.id.listView);
        // Only the newest 20 may survive: m25 down to m6, after dropping m1 to m5. With the header
        // that makes 21 rows, and the database must hold exactly 20.
        assertEquals(21, list.getCount());
        assertEquals("m25", row(list, 1));
        assertEquals("m6", row(list, 20));
        assertEquals(20, Dao.getInstance(screen).findAll(MessBean.class).size());
    }

    @Test
    public void suggestionRefusesEmptyTextAndSendsText() throws Exception {
        SuggestionActivity screen = start(SuggestionActivity.class, null);
        click(screen, R.id.btn_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.state().suggestions.isEmpty());
        ((TextView) screen.findViewById(R.id.ed_mess)).setText(" 车上空调太冷 ");
        click(screen, R.id.btn_submit);
        await(() -> !BackendServer.state().suggestions.isEmpty());
        assertEquals("车上空调太冷", BackendServer.state().suggestions.get(0));
    }
}
