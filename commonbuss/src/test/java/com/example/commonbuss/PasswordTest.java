/*
 * Robolectric tests of the password flows: registering a new driver, resetting a forgotten
 * password by SMS code, and changing it from the mine tab. The register and forgot flows share
 * ForgetPassActivity, whose title and next screen depend on how it was opened. The code the server
 * issues is also kept in MyApplication.yzCode, and the tests read it from there to type it back.
 * Each flow ends on a fresh LoginActivity that must log in by itself and open the main screen. The
 * server state is read back to confirm the saved password.
 */
package com.example.commonbuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.example.commonbuss.activity.MainActivity;
import com.example.commonbuss.activity.ResetPasswordActivity;
import com.example.commonbuss.activity.ResetPwdDirectActivity;
import com.example.commonbuss.activity.SettingPwdActivity;
import com.example.commonbuss.activity.login.ForgetPassActivity;
import com.example.commonbuss.activity.login.LoginActivity;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.Dao;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

public class PasswordTest extends AppTest {

    @Test
    public void registerRefusesKnownPhoneThenChecksPasswordsAndLogsTheNewDriverIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.btn_register);
        ForgetPassActivity code = start(next(login));
        assertEquals("注册", ((TextView) code.findViewById(R.id.title)).getText().toString());

        type(code, R.id.ed_phone, "13900000001");
        click(code, R.id.btn_submit);
        // A phone the server already knows must be refused. The button has to keep its original
        // label, so no countdown is left running.
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取验证码", ((Button) code.findViewById(R.id.btn_submit)).getText().toString());

        String phone = "13700000009";
        type(code, R.id.ed_phone, phone);
        click(code, R.id.btn_submit);
        await(() -> MyApplication.yzCode != null);
        // The code kept by the app must be the one the server issued for this phone.
        assertEquals(BackendServer.state().codes.get(phone), MyApplication.yzCode);
        type(code, R.id.ed_code, MyApplication.yzCode);
        click(code, R.id.btn_next);
        Intent toSetting = next(code);
        // The phone is passed on to the password screen as an extra.
        assertEquals(phone, toSetting.getStringExtra("phone"));

        SettingPwdActivity setting = start(toSetting);
        // Each row holds the new password, its confirmation, and the expected toast. 3 characters
        // is below the 4-character minimum and 21 characters is above the 20-character maximum;
        // the last row differs only in its final character.
        String[][] refused = {{"123", "123", "密码不能少于4位"}, {"123456789012345678901", "123456789012345678901", "密码不能多于20位"},
                {"abcd12", "abcd13", "两次输入的密码不一致"}};
        for (String[] r : refused) {
            type(setting, R.id.ed_new_pwd, r[0]);
            type(setting, R.id.ed_confirm_pwd, r[1]);
            click(setting, R.id.btn_submit);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused attempts may create the driver on the server.
        assertNull(BackendServer.state().driverByPhone(phone));
        // The new-password field still holds the last row's abcd12, so only the confirmation needs
        // retyping to match.
        type(setting, R.id.ed_confirm_pwd, "abcd12");
        click(setting, R.id.btn_submit);
        await(() -> shadowOf(setting).peekNextStartedActivity() != null);
        assertEquals("abcd12", BackendServer.state().driverByPhone(phone).password);

        // The intent from the password screen must open a login that logs the new driver in
        // without input.
        LoginActivity again = start(next(setting));
        await(() -> again.isFinishing());
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
        assertEquals(phone, Dao.getInstance(RuntimeEnvironment.getApplication()).findFirst(Driver.class).getPhone());
    }

    @Test
    public void forgotPasswordCountsDownRefusesWrongCodeAndSavesTheNewPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.lose_pwd);
        ForgetPassActivity code = start(next(login));
        assertEquals("忘记密码", ((TextView) code.findViewById(R.id.title)).getText().toString());
        String phone = "13900000002";
        type(code, R.id.ed_phone, phone);
        click(code, R.id.btn_submit);
        Button get = (Button) code.findViewById(R.id.btn_submit);
        // The countdown starts at 45 as soon as the request is sent, before any reply arrives.
        assertEquals("45", get.getText().toString());
        await(() -> MyApplication.yzCode != null);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three idle seconds must take the label from 45 to 42, one step per second.
        assertEquals("42", get.getText().toString());

        // This picks a code that surely differs from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        type(code, R.id.ed_code, "0000".equals(MyApplication.yzCode) ? "1111" : "0000");
        click(code, R.id.btn_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code must be refused locally and must not start the reset screen.
        assertNull(next(code));
        type(code, R.id.ed_code, MyApplication.yzCode);
        click(code, R.id.btn_next);

        ResetPwdDirectActivity reset = start(next(code));
        type(reset, R.id.ed_new_pwd, "newpass");
        type(reset, R.id.ed_confirm_pwd, "newpass");
        click(reset, R.id.btn_submit);
        await(() -> shadowOf(reset).peekNextStartedActivity() != null);
        // The save completes when the next activity is queued; the success toast and the server's
        // password are checked after that.
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass", BackendServer.state().driverByPhone(phone).password);
        LoginActivity back = start(next(reset));
        await(() -> back.isFinishing());
        assertEquals(MainActivity.class.getName(), next(back).getComponent().getClassName());
    }

    @Test
    public void changePasswordFromMineRefusesMismatchAndWrongOriginal() throws Exception {
        storeDriver(3, "13900000001", "京B20001");
        MainActivity main = start(MainActivity.class, null);
        ((android.view.ViewGroup) main.findViewById(R.id.tabs)).getChildAt(3).performClick();
        click(main, R.id.layout_pwd);
        ResetPasswordActivity change = start(next(main));
        // The name field shows the logged-in driver's phone.
        assertEquals("13900000001", ((TextView) change.findViewById(R.id.name)).getText().toString());

        type(change, R.id.ed_original, "333333");
        type(change, R.id.ed_new_pwd, "abcdef");
        type(change, R.id.ed_confirm_pwd, "abcdeg");
        click(change, R.id.btn_submit);
        // The mismatch is caught locally, so the toast is asserted at once, before any server
        // check of the original password.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // The new password is still abcdef from above, so retyping the confirmation makes the pair
        // match and leaves only the original to be wrong.
        type(change, R.id.ed_original, "000000");
        type(change, R.id.ed_confirm_pwd, "abcdef");
        click(change, R.id.btn_submit);
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong original password must keep the screen open so the driver can try again.
        assertFalse(change.isFinishing());

        type(change, R.id.ed_original, "333333");
        click(change, R.id.btn_submit);
        // With the right original, the screen must close after the server has saved the new
        // password.
        await(() -> change.isFinishing());
        assertEquals("abcdef", BackendServer.state().driverByPhone("13900000001").password);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }
}
