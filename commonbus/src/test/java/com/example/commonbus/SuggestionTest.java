/*
 * Opens the feedback screen from the mine tab and checks that blank text is refused with a toast
 * and never reaches the server, while real text is sent with its surrounding spaces trimmed.
 */
package com.example.commonbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.activity.SuggestionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class SuggestionTest extends AppCase {

    @Test
    public void refusesEmptyAndSendsText() throws Exception {
        storeDriver(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_tab_mine);
        click(main, R.id.layout_suggestion);
        SuggestionActivity suggestion = next(main, SuggestionActivity.class);
        type(suggestion, R.id.ed_mess, "   ");
        click(suggestion, R.id.btn_submit);
        assertEquals(suggestion.getString(R.string.input_feedback), ShadowToast.getTextOfLatestToast());
        // Spaces alone count as empty, so nothing was sent.
        assertTrue(BackendServer.state().suggestions.isEmpty());

        type(suggestion, R.id.ed_mess, " 希望早上提前五分钟到站 ");
        click(suggestion, R.id.btn_submit);
        waitFor(() -> !BackendServer.state().suggestions.isEmpty());
        // The leading and trailing spaces are dropped before sending.
        assertEquals("希望早上提前五分钟到站", BackendServer.state().suggestions.get(0));
    }
}
