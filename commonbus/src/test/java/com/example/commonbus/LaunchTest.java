/*
 * Checks that StartActivity sends the user to the login screen unless a stored driver is marked
 * logged in, and that it finishes itself after routing.
 */
package com.example.commonbus;

import static org.junit.Assert.assertTrue;

import com.example.commonbus.activity.LoginActivity;
import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.activity.StartActivity;
import com.example.commonbus.tool.GlobalInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppCase {

    @Test
    public void routesByStoredLogin() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        next(start, LoginActivity.class);
        assertTrue(start.isFinishing());

        storeDriver(false);
        next(Robolectric.buildActivity(StartActivity.class).setup().get(), LoginActivity.class);

        // The cached driver is cleared, as startApp does, so the stored row decides this launch.
        GlobalInfo.setDriverBean(null);
        storeDriver(true);
        next(Robolectric.buildActivity(StartActivity.class).setup().get(), MainActivity.class);
    }
}
