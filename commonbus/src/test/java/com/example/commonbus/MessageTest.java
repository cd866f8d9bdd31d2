/*
 * Drives the message list screen through the app and checks it against the local database.
 * Messages arrive by push while a driver is stored, and the screen is reached from the mine tab.
 * rows reads what the list shows and stored reads what the database holds, newest first, so the
 * two can be compared directly. One test deletes a message by long press and its menu. The other
 * checks that loading the screen keeps only the newest twenty messages.
 */
package com.example.commonbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.activity.MessageActivity;
import com.example.commonbus.bean.MessBean;
import com.example.commonbus.utils.Dao;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageTest extends AppCase {

    /** The rows the list shows, past its pull-to-refresh header. */
    private static List<String> rows(MessageActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // Starting at 1 skips position 0, the header; with a header and three messages getCount is
        // 4 and three contents come back.
        for (int i = 1; i < list.getCount(); i++) {
            rows.add(((MessBean) list.getItemAtPosition(i)).getContent());
        }
        return rows;
    }

    private static List<String> stored() throws Exception {
        List<String> rows = new ArrayList<>();
        // In xUtils the second orderBy argument asks for descending order, so the highest _id, the
        // last one saved, comes first, as in the list.
        for (Object m : Dao.getInstance(RuntimeEnvironment.getApplication()).findAll(Selector.from(MessBean.class).orderBy("_id", true))) {
            rows.add(((MessBean) m).getContent());
        }
        return rows;
    }

    @Test
    public void pushedMessagesListedNewestFirstAndDeletedByLongPress() throws Exception {
        storeDriver(true);
        push("一", "1");
        push("二", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_tab_mine);
        click(main, R.id.layout_msg);
        MessageActivity messages = next(main, MessageActivity.class);
        // The later push comes first.
        assertEquals(Arrays.asList("二", "一"), rows(messages));
        push("三", "1");
        // A push made while the screen is open reaches the list without reopening it.
        assertEquals(Arrays.asList("三", "二", "一"), rows(messages));

        ListView list = messages.findViewById(R.id.listView);
        // Idling lets the list lay out its child views, which getChildAt needs.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the header, so child 2 is the second row, "二", the message that disappears
        // below.
        assertTrue(list.getChildAt(2).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first menu item deletes the pressed message.
        shadowOf(menu.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("三", "一"), rows(messages));
        // The deletion also reaches the database, not just the adapter.
        assertEquals(Arrays.asList("三", "一"), stored());
    }

    @Test
    public void keepsNewest20WhenLoaded() throws Exception {
        DbUtils db = Dao.getInstance(RuntimeEnvironment.getApplication());
        // Twenty-five messages saved in order m1 to m25, so m25 has the highest _id.
        for (int i = 1; i <= 25; i++) {
            db.saveBindingId(new MessBean("m" + i));
        }
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        List<String> rows = rows(messages);
        assertEquals(20, rows.size());
        assertEquals("m25", rows.get(0));
        assertEquals("m6", rows.get(19));
        // The database equals the twenty shown rows, so loading also deletes m1 to m5 from
        // storage.
        assertEquals(rows, stored());
    }
}
