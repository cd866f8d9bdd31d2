/*
 * Tests CheckService's keep-alive: started in the foreground, each message 1 on its handlerMail
 * checks the running tasks and starts StartActivity again, in a new task, only when another app's
 * activity is on top. Destroying the service starts it again unless MyApplication.isRunServer is
 * false. The test runs the check through the handler and the main looper rather than waiting for a
 * timer, and reads what happened from the shadow application's queues of started activities and
 * services.
 */
package com.example.commonbuss.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.commonbuss.AppTest;
import com.example.commonbuss.activity.StartActivity;
import com.example.commonbuss.tool.MyApplication;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** In the receivers' package, to give CheckService's check a tick without waiting for its timer. */
public class KeepAliveTest extends AppTest {

    @Test
    public void serviceBringsTheAppBackWhenNotOnTopAndRestartsItselfUntilExit() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ServiceController<CheckService> controller = Robolectric.buildService(CheckService.class).create().startCommand(0, 1);
        CheckService service = controller.get();
        // Id 100 shows that startCommand put the service in the foreground with its notification.
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(service, StartActivity.class);
        ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        service.handlerMail.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getNextStartedActivity()); // on top: left alone

        // The list given to the shadow holds this same task object, so changing its topActivity is
        // what the next check sees.
        task.topActivity = new ComponentName("com.android.launcher", "Home");
        service.handlerMail.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = app.getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        controller.destroy();
        assertEquals(CheckService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        MyApplication.isRunServer = false; // as MyApplication.exit leaves it
        controller.destroy();
        // getNextStartedService already took the earlier restart intent off the queue, so null
        // here means this second destroy started nothing.
        assertNull(app.getNextStartedService());
    }
}
