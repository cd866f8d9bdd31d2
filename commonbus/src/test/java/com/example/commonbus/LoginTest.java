/*
 * Tests the login screen: its local checks on empty fields, a rejected and an accepted login
 * against the backend server, what an accepted login stores, and the links to the licence and
 * password-reset screens.
 */
package com.example.commonbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.example.commonbus.activity.ForgetPassActivity;
import com.example.commonbus.activity.LoginActivity;
import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.activity.UserProtocolActivity;
import com.example.commonbus.bean.Driver;
import com.example.commonbus.tool.MySharedPreferences;
import com.example.commonbus.utils.Dao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppCase {

    @Test
    public void answersEmptyFieldsAndWrongPasswordThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login);
        // An empty phone is caught before any request, so the toast is already there after the
        // click.
        assertEquals(login.getString(R.string.choose_line_name), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13800000001");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.pwd_cannot_null), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_cp, "wrong");
        click(login, R.id.btn_login);
        // A wrong password is answered by the server, so the toast is waited for. Nothing is
        // started and no driver is stored.
        waitForToast(login.getString(R.string.pwd_error_again));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Dao.getInstance(login).findFirst(Driver.class));

        type(login, R.id.et_cp, "111111");
        click(login, R.id.btn_login);
        // The accepted login finishes this screen after the reply. The driver is then stored
        // logged in, and the phone is kept in shared preferences.
        waitFor(() -> login.isFinishing());
        next(login, MainActivity.class);
        Driver stored = Dao.getInstance(login).findFirst(Driver.class);
        assertTrue(stored.isLogin());
        assertEquals("京A10001", stored.getCar());
        assertEquals("13800000001", MySharedPreferences.getValueByKey("phone"));
    }

    @Test
    public void linksOpenLicenceAndForgottenPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView link = login.findViewById(R.id.user_protocol);
        Spanned text = (Spanned) link.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // The span is called directly, with the text view as the clicked widget, rather than
        // through a touch on the text.
        spans[0].onClick(link);
        UserProtocolActivity licence = next(login, UserProtocolActivity.class);
        assertEquals(licence.getString(R.string.protocol_text), ((TextView) licence.findViewById(R.id.content)).getText().toString());

        click(login, R.id.lose_pwd);
        next(login, ForgetPassActivity.class);
    }
}
