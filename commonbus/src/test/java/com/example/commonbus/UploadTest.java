/*
 * Drives location uploads through the home tab. Each fix is one call of fix followed by nextFix.
 * The debug bar's colour shows the result of each step: yellow while not departed, green after an
 * upload the server took, red when the server does not answer. The first test shows that a fix
 * reaching the last stop ends the trip and frees the start button. The second counts what is
 * posted on the bus while not departed: twenty yellows, then "isAlive", which refreshes the
 * status.
 */
package com.example.commonbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.tool.MyApplication;
import com.example.commonbus.utils.URL;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.State;

public class UploadTest extends AppCase {

    /**
     * The debug bar's three states, compared by colour value.
     */
    private static final int GREEN = Color.parseColor("#31C21B"), RED = Color.parseColor("#E64911"),
            YELLOW = Color.parseColor("#E7BE05");

    static int colour(TextView bar) {
        return ((ColorDrawable) bar.getBackground()).getColor();
    }

    static void nextFix() {
        // Five seconds of main looper time, the step between the fixes these tests drive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void fixesUploadedOnlyWhileDepartedAndTripEndFreesTheButton() throws Exception {
        fix(39.9834, 116.3168); // at the first stop
        MainActivity main = startMain();
        final Button go = main.findViewById(R.id.btn_start);
        final TextView bar = main.findViewById(R.id.debug);
        final State.Car car = BackendServer.state().cars.get("京A10001");
        settle(); // the first status has answered
        waitFor(() -> go.isClickable() && colour(bar) == YELLOW);
        // No positions are sent before departing, even though fixes came in.
        assertTrue(car.positions.isEmpty());

        CarTest.depart(main, R.id.btn_leave_school);
        waitFor(() -> !go.isClickable());
        fix(39.9758, 116.3178);
        nextFix();
        // After departing, one fix gives one stored position and a green bar.
        waitFor(() -> car.positions.size() == 1 && colour(bar) == GREEN);
        assertEquals(39.9758, car.positions.get(0).wd, 1e-9);
        assertEquals("36.0", car.positions.get(0).speed);

        String path = URL.updateRoute;
        // The path is static, so the finally block restores it for the tests that follow.
        URL.updateRoute = URL.no + "gone.do"; // the server fails to answer
        try {
            nextFix();
            waitFor(() -> colour(bar) == RED);
        } finally {
            URL.updateRoute = path;
        }

        fix(39.9584, 116.3265); // at the last stop: the server ends the trip
        nextFix();
        waitFor(() -> go.isClickable());
        // The server's trip end reaches the app: the car stops running and the button reads go
        // again.
        assertFalse(car.running);
        assertEquals(main.getString(R.string.go), go.getText().toString());
    }

    public static class Posts {
        /**
         * Every String posted on the bus, in order.
         */
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(String post) {
            seen.add(post);
        }
    }

    @Test
    public void every21stSkippedUploadPostsIsAliveWhichRefreshesTheStatus() throws Exception {
        fix(39.9834, 116.3168);
        Posts posts = new Posts();
        MyApplication.getBus().register(posts);
        MainActivity main = startMain();
        final Button go = main.findViewById(R.id.btn_start);
        settle(); // the first status has answered
        assertTrue(go.isClickable());
        BackendServer.state().cars.get("京A10001").running = true; // departed from another phone
        // At most 25 fixes, stopping as soon as isAlive has been posted.
        for (int i = 0; i < 25 && !posts.seen.contains("isAlive"); i++) {
            nextFix();
        }
        List<String> expected = new ArrayList<>(Collections.nCopies(20, "#E7BE05"));
        expected.add("isAlive");
        // Exactly twenty yellow posts, then isAlive on the twenty-first skipped upload.
        assertEquals(expected, posts.seen);
        waitFor(() -> !go.isClickable());
        // The refreshed status sees the car running, so the button is locked and reads going.
        assertEquals(main.getString(R.string.going), go.getText().toString());
    }
}
