/*
 * Covers choosing a line's two ends by place search and the offline map list, against
 * BackendServer's state. The pick helper chains three screens: the line screen starts the search,
 * the search finishes with the picked place, and its result is handed back to the line screen. The
 * tests then check what the server stored, what the line screen and map show, and how search
 * results depend on the device's geocoded city. Two tests close a screen before its asynchronous
 * work completes and check that nothing is applied afterwards.
 */
package com.example.commonbuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.search.core.PoiInfo;
import com.example.commonbuss.activity.LineActivity;
import com.example.commonbuss.activity.LineSearchActivity;
import com.example.commonbuss.activity.MainActivity;
import com.example.commonbuss.activity.Map.OfflineMapActivity;
import com.example.commonbuss.tool.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;
import stubs.backend.State;

public class LineTest extends AppTest {

    static String text(Activity a, int id) {
        // Looks in the whole window, so views inside fragments are found as well.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the keyword into the search screen and lists the names of the places found. */
    static List<String> search(LineSearchActivity search, String keyword) throws Exception {
        // Typing alone starts the search; the adapter appears once results arrive, and each item
        // is a PoiInfo.
        type(search, R.id.ed_address, keyword);
        ListView list = (ListView) search.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((PoiInfo) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    /** Opens the search from a row of the line screen and taps the place named name. */
    static void pick(LineActivity line, int row, String keyword, String name) throws Exception {
        click(line, row);
        Intent toSearch = next(line);
        LineSearchActivity search = start(toSearch);
        // indexOf gives -1 when the name is absent, and the item click then fails the test.
        int i = search(search, keyword).indexOf(name);
        shadowOf((ListView) search.findViewById(R.id.listView)).performItemClick(i);
        assertTrue(search.isFinishing());
        // Delivers the search's result intent to the line screen, as the system would on return.
        shadowOf(line).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    @Test
    public void promptOpensTheLineWhoseSearchedEndsTheServerSavesAndTheMapReloads() throws Exception {
        // This driver's car has no line yet, so loading it shows a prompt.
        MainActivity main = home("13900000002", "444444");
        await(() -> MyApplication.list_driver != null);
        AlertDialog first = dialog();
        assertTrue(first.isShowing());
        first.cancel();
        // Starting without a line asks again with a new dialog.
        main.findViewById(R.id.btn_start).performClick(); // no line: the start button asks again
        AlertDialog prompt = dialog();
        assertTrue(prompt != first && prompt.isShowing());
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        LineActivity line = start(next(main));
        assertEquals("", text(line, R.id.tv_start));

        State.Car car = BackendServer.state().cars.get("京B20002");
        pick(line, R.id.layout_start, "站", "北京站");
        await(() -> MyApplication.list_driver.size() == 1);
        assertEquals("北京站", text(line, R.id.tv_start));
        assertEquals("北京市东城区毛家湾胡同甲13号", text(line, R.id.tv_start_address));
        // The start end is saved on the server as stop 0, with the picked place's coordinates.
        assertEquals(0, car.stops.get(0).stopId);
        assertEquals("116.4335", car.stops.get(0).jd);
        AlertDialog again = dialog();
        // The prompt stays open while only one end is set.
        assertTrue(again.isShowing()); // one end is not yet a line
        pick(line, R.id.layout_end, "西站", "北京西站");
        await(() -> MyApplication.list_driver.size() == 2);
        assertEquals("北京西站", text(line, R.id.tv_end));
        assertEquals("北京西站", car.stops.get(1).title);
        // Setting the second end closes the prompt, and the map redraws with both ends.
        assertFalse(again.isShowing());
        assertEquals(Arrays.asList("start", "end"), CarTest.stops(main));

        tab(main, 3);
        // Tab 3 offers a line entry that opens a new line screen showing the saved ends.
        click(main, R.id.layout_line);
        LineActivity shown = start(next(main));
        assertEquals("北京站", text(shown, R.id.tv_start));
        assertEquals("北京西站", text(shown, R.id.tv_end));
    }

    @Test
    public void searchLooksInTheCityOfTheFixElseBeijing() throws Exception {
        LineSearchActivity search = start(LineSearchActivity.class, null);
        // With no fix the search covers Beijing, which returns three stations.
        assertEquals(Arrays.asList("北京站", "北京西站", "北京南站"), search(search, "站"));
        fixAt(31.2364, 121.481, "上海市");
        MainActivity main = home("13900000001", "333333");
        await(() -> MyApplication.list_driver != null && com.example.commonbuss.tool.AppLocation.location != null);
        search = start(LineSearchActivity.class, null);
        // With a fix geocoded to 上海市 the same keyword finds only the Shanghai station.
        assertEquals(Arrays.asList("上海站"), search(search, "站"));
    }

    @Test
    public void offlineMapAddsTheCurrentCityPausedThenDownloadsKeepsAndDeletesIt() throws Exception {
        fixAt(31.2364, 121.481, "上海市");
        MainActivity main = home("13900000001", "333333");
        tab(main, 3);
        click(main, R.id.layout_map);
        OfflineMapActivity offline = start(next(main));
        ListView list = (ListView) offline.findViewById(R.id.listView);
        await(() -> list.getCount() == 1);
        // The current city is listed paused, with an empty ratio and a download button.
        String[] paused = {"上海", "", "最新", "下载"};
        assertEquals(Arrays.asList(paused), row(list));
        list.getChildAt(0).findViewById(R.id.remove).performClick();
        // Tapping the button downloads the city; one simulated second later it shows 100% and the
        // button reads 删除.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("上海", "100%", "最新", "删除"), row(list));
        offline.finish();
        click(main, R.id.layout_map);
        offline = start(next(main));
        ListView again = (ListView) offline.findViewById(R.id.listView);
        assertEquals(Arrays.asList("上海", "100%", "最新", "删除"), row(again)); // still stored when reopened
        again.getChildAt(0).findViewById(R.id.remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the download, and the city is listed again, paused, because it is the
        // current city.
        assertEquals(Arrays.asList(paused), row(again)); // gone, and back paused as the current city
    }

    static List<String> row(ListView list) {
        // Creates the row views so the first row's four texts can be read.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.title, R.id.ratio, R.id.update, R.id.remove}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void searchClosedBeforeItsAnswerTakesNone() throws Exception {
        ActivityController<LineSearchActivity> search = Robolectric.buildActivity(LineSearchActivity.class).setup();
        type(search.get(), R.id.ed_address, "站");
        // Destroying the search before its reply arrives leaves the list without an adapter.
        search.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ListView) search.get().findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void offlineMapClosedWhileDownloadingStopsIt() throws Exception {
        fixAt(31.2364, 121.481, "上海市");
        home("13900000001", "333333");
        await(() -> com.example.commonbuss.tool.AppLocation.location != null);
        ActivityController<OfflineMapActivity> offline = Robolectric.buildActivity(OfflineMapActivity.class).setup();
        ListView list = (ListView) offline.get().findViewById(R.id.listView);
        await(() -> list.getCount() == 1);
        // The element is read before the download starts; its ratio must stay 0 after the screen
        // is destroyed and a second passes.
        MKOLUpdateElement city = (MKOLUpdateElement) list.getItemAtPosition(0);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.remove).performClick(); // 下载
        offline.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, city.ratio);
    }
}
