/*
 * Checks that the main screen's tabs keep separate page containers and hide rather than destroy
 * the pages they leave. It also checks that starting main starts CheckService and that the home
 * action row opens the user info screen.
 */
package com.example.commonbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.activity.UserInfoActivity;
import com.example.commonbus.receiver.CheckService;

import org.junit.Test;

public class TabsTest extends AppCase {

    static ViewGroup children(MainActivity main, int tab) {
        // Looked up under the tab's own view, since each tab's layout uses the same R.id.fragment
        // id.
        return main.findViewById(tab).findViewById(R.id.fragment);
    }

    @Test
    public void eachTabHoldsItsOwnChildrenAndTheServiceStarts() throws Exception {
        MainActivity main = startMain();
        // Creating main starts CheckService.
        assertEquals(CheckService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals(1, children(main, R.id.tab_home).getChildCount());
        assertNotNull(children(main, R.id.tab_home).findViewById(R.id.mapView));

        click(main, R.id.btn_tab_leave);
        ViewGroup leave = children(main, R.id.tab_leave);
        assertEquals(2, leave.getChildCount());
        assertEquals(View.VISIBLE, leave.getChildAt(0).getVisibility());
        // The leave tab holds two pages, and only the first is shown at first.
        assertEquals(View.GONE, leave.getChildAt(1).getVisibility());
        assertEquals(1, children(main, R.id.tab_home).getChildCount());
        // Home keeps its one page but its view is now hidden.
        assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.tab_home)).getChildAt(0).getVisibility());

        click(main, R.id.btn_tab_vacate);
        click(main, R.id.btn_tab_mine);
        assertNotNull(main.findViewById(R.id.tab_mine).findViewById(R.id.logout));
        // Leaving the leave tab hides it in turn.
        assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.tab_leave)).getChildAt(0).getVisibility());
        click(main, R.id.btn_tab_home);
        // Coming back shows home's earlier view again.
        assertEquals(View.VISIBLE, ((ViewGroup) main.findViewById(R.id.tab_home)).getChildAt(0).getVisibility());
    }

    @Test
    public void userInfoOpensFromTheHomeActionRow() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.layout_action);
        UserInfoActivity info = next(main, UserInfoActivity.class);
        // The label, a full-width colon and the driver's phone.
        assertEquals(info.getString(R.string.phone_hint) + "：13800000001", ((TextView) info.findViewById(R.id.phone)).getText().toString());
        assertEquals(info.getString(R.string.car_no) + "：京A10001", ((TextView) info.findViewById(R.id.car)).getText().toString());
    }
}
