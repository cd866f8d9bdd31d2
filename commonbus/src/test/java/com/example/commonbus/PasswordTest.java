/*
 * Covers both ways of changing a password. The forgotten-password flow checks the phone format,
 * the server's answer for unknown numbers, the 45-second countdown, the code check and the
 * new-password rules, then logs in with the new password. The change flow from the mine tab checks
 * a mismatched confirmation, a wrong original password and success. password reads the server's
 * stored password, so each step shows whether the change reached the server.
 */
package com.example.commonbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.example.commonbus.activity.ForgetPassActivity;
import com.example.commonbus.activity.LoginActivity;
import com.example.commonbus.activity.MainActivity;
import com.example.commonbus.activity.ResetPasswordActivity;
import com.example.commonbus.activity.ResetPwdDirectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.backend.BackendServer;

public class PasswordTest extends AppCase {

    private static String password(String phone) {
        // Read from the server's state, so it shows only changes the server accepted.
        return BackendServer.state().driverByPhone(phone).password;
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndLogsIn() throws Exception {
        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        Button getCode = forget.findViewById(R.id.btn_submit);
        // A seven-digit number is refused on the device: the toast is checked at once, without
        // waiting for the server.
        type(forget, R.id.ed_phone, "1380000");
        click(forget, R.id.btn_submit);
        assertEquals(forget.getString(R.string.input_right_phone), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.ed_phone, "13812345678");
        click(forget, R.id.btn_submit);
        waitForToast("该手机号未注册");
        // For an unregistered number the button keeps its label, so no countdown started.
        assertEquals(forget.getString(R.string.click_get), getCode.getText().toString());

        type(forget, R.id.ed_phone, "13800000001");
        click(forget, R.id.btn_submit);
        waitForToast("验证码已发送");
        // The countdown starts at 45 and drops by one for each second of main looper time.
        assertEquals("45", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("44", getCode.getText().toString());
        // The code the server sent to this phone.
        String code = BackendServer.state().codes.get("13800000001");
        type(forget, R.id.ed_code, "0000");
        click(forget, R.id.btn_next);
        // A wrong code is refused without waiting, so it is compared with the code the app
        // received.
        assertEquals(forget.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.ed_code, code);
        click(forget, R.id.btn_next);

        ResetPwdDirectActivity reset = next(forget, ResetPwdDirectActivity.class);
        // Each row is a new password, its confirmation and the expected toast: 3 characters is too
        // short, 21 too long, and two different values do not match.
        String[][] refused = {{"123", "123", reset.getString(R.string.pwd_length_miss)},
                {"123456789012345678901", "123456789012345678901", reset.getString(R.string.pwd_length_max)},
                {"123456", "654321", reset.getString(R.string.double_pwd_different)}};
        for (String[] r : refused) {
            type(reset, R.id.ed_new_pwd, r[0]);
            type(reset, R.id.ed_confirm_pwd, r[1]);
            click(reset, R.id.btn_submit);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused attempts reached the server.
        assertEquals("111111", password("13800000001"));
        type(reset, R.id.ed_new_pwd, "654321");
        type(reset, R.id.ed_confirm_pwd, "654321");
        click(reset, R.id.btn_submit);
        waitForToast("密码修改成功");
        assertEquals("654321", password("13800000001"));
        // On success the earlier code screen is finished too, not just the reset screen.
        assertTrue(forget.isFinishing());

        // The login screen comes back and logs in with the new password.
        LoginActivity login = next(reset, LoginActivity.class);
        // The login screen finishes once it moves on to main, which means it logged in with the
        // new password.
        waitFor(() -> login.isFinishing());
        next(login, MainActivity.class);
    }

    @Test
    public void changePasswordFromMine() throws Exception {
        storeDriver(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_tab_mine);
        click(main, R.id.layout_pwd);
        ResetPasswordActivity change = next(main, ResetPasswordActivity.class);
        assertEquals("13800000001", ((TextView) change.findViewById(R.id.name)).getText().toString());

        type(change, R.id.ed_original, "111111");
        type(change, R.id.ed_new_pwd, "222222");
        type(change, R.id.ed_confirm_pwd, "333333");
        click(change, R.id.btn_submit);
        // A mismatched confirmation is refused before the original password is checked.
        assertEquals(change.getString(R.string.double_pwd_different), ShadowToast.getTextOfLatestToast());

        type(change, R.id.ed_original, "000000");
        // The new password field still holds 222222 from before, so only the original is wrong
        // now.
        type(change, R.id.ed_confirm_pwd, "222222");
        click(change, R.id.btn_submit);
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());
        // The server refused, the screen stays open and the stored password is unchanged.
        assertEquals("111111", password("13800000001"));

        type(change, R.id.ed_original, "111111");
        click(change, R.id.btn_submit);
        waitForToast("密码修改成功");
        assertTrue(change.isFinishing());
        assertEquals("222222", password("13800000001"));
        // A successful change only closes the screen; nothing else is opened.
        assertNull(shadowOf(change).getNextStartedActivity());
    }
}
