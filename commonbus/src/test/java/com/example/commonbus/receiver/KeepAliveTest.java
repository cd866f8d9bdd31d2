/*
 * Checks the keep-alive service. Started, it goes to the foreground with notification 100. Its
 * check on handlerMail restarts StartActivity only when no task is in front. Destroyed while
 * MyApplication.isRunServer is true, it starts itself again and cancels its own timer. With the
 * flag false it does not.
 */
package com.example.commonbus.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.commonbus.AppCase;
import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.activity.StartActivity;
import com.example.commonbus.tool.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class KeepAliveTest extends AppCase {

    @Test
    public void restartsTheLauncherWhileNoTaskIsInFrontAndComesBackWhenKilled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Created and started once, with flags 0 and start id 1.
        ServiceController<CheckService> controller = Robolectric.buildService(CheckService.class).create().startCommand(0, 1);
        CheckService service = controller.get();
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        service.handlerMail.sendEmptyMessage(1); // the timer's check
        shadowOf(Looper.getMainLooper()).idle();
        // A task is in front, so nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        service.handlerMail.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        controller.destroy(); // killed while the app runs: it starts itself again
        assertEquals(CheckService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        try { // the restarted service checks by a timer of its own: this one has stopped
            // Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
            // the catch proves the old timer stopped.
            AppCase.<Timer>field(service, "timerMail").schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            fail("the destroyed service's timer still runs");
        } catch (IllegalStateException cancelled) {
        }
        MyApplication.isRunServer = false; // as MyApplication.exit leaves it: the timer stops
        try {
            service.onDestroy();
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            // Restored in finally, since the flag is static and other tests expect it true.
            MyApplication.isRunServer = true;
        }
    }
}
