/*
 * Renders the app's first real screen to a PNG through Robolectric with native graphics. The run
 * resolves the package's launcher activity the way a launcher would and sets it up. If that
 * activity at once starts another, the run sets up that one instead, following only a single hop.
 * It then pumps the main looper for about a second so server replies can fill the screen, draws
 * the window's decor view into a bitmap of the same size, and saves it.
 */
package com.example.commonbuss;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendServer;

/**
 * Starts the app as the launcher would, with the server stand-in running, and writes what the
 * screen then shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRun {

    @Test
    public void run() throws Exception {
        // The server listens on the port given by the xct.port system property.
        BackendServer.start(Integer.getInteger("xct.port"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no launcher activity", info);
        // The resolved component is set on the intent, so the activity receives the same launch
        // intent the system would deliver.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity shown = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        Intent next = shadowOf(shown).getNextStartedActivity();
        // A routing screen such as a start screen hands over at once, so the next started activity
        // is the one that is actually shown.
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        for (int i = 0; i < 50; i++) { // let replies from the server arrive
            // Fifty rounds of idling and a 20 ms sleep let replies that arrive on other threads
            // reach the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View decor = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the image matches the window that
        // setup produced.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + shown.getClass().getSimpleName() + " written to " + png.getAbsolutePath());
    }
}
