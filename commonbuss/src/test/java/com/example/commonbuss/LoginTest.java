/*
 * Robolectric tests of the entry path: how the start screen routes depending on whether a
 * logged-in driver is stored, the login form's local and server checks, and the licence link. Each
 * test drives activities through helpers inherited from AppTest. It then checks the next activity
 * started, the latest toast, and what was saved to the local database and shared preferences.
 * Server replies arrive asynchronously, so outcomes that depend on them are awaited rather than
 * asserted at once.
 */
package com.example.commonbuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.example.commonbuss.activity.MainActivity;
import com.example.commonbuss.activity.StartActivity;
import com.example.commonbuss.activity.UserProtocolActivity;
import com.example.commonbuss.activity.login.LoginActivity;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.tool.MySharedPreferences;
import com.example.commonbuss.utils.Dao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void launchOpensLoginWithoutStoredLoginAndMainWithOne() throws Exception {
        StartActivity start = start(StartActivity.class, null);
        // With no stored login, the start screen must open login and also finish itself, so it is
        // not left underneath.
        assertEquals(LoginActivity.class.getName(), next(start).getComponent().getClassName());
        assertTrue(start.isFinishing());

        storeDriver(3, "13900000001", "京B20001");
        // The driver is stored before the simulated restart, so the second launch can only reach
        // the main screen through the stored record.
        newProcess();
        start = start(StartActivity.class, null);
        assertEquals(MainActivity.class.getName(), next(start).getComponent().getClassName());
    }

    @Test
    public void loginAnswersEmptyFieldsShowsRefusalAndStoresTheDriver() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // The empty-phone refusal has to come before the password check, and both checks are
        // local, so each toast is asserted at once without awaiting.
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13900000001");
        click(login, R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_cp, "wrong");
        click(login, R.id.btn_login);
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must not start any activity.
        assertNull(next(login));

        type(login, R.id.et_cp, "333333");
        click(login, R.id.btn_login);
        await(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // A successful login must persist the driver with its car and the logged-in flag, and put
        // the phone in shared preferences.
        Driver stored = Dao.getInstance(RuntimeEnvironment.getApplication()).findFirst(Driver.class);
        assertEquals("京B20001", stored.getCar());
        assertTrue(stored.isLogin());
        assertEquals("13900000001", MySharedPreferences.getValueByKey("phone"));
    }

    @Test
    public void licenceLinkOpensTheLicenceText() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        TextView link = (TextView) login.findViewById(R.id.user_protocol);
        // The licence link is a ClickableSpan inside the text, not a listener on the view, so the
        // test takes the first span and calls onClick on it directly.
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
        spans[0].onClick(link);
        Intent intent = next(login);
        UserProtocolActivity licence = start(intent);
        TextView text = (TextView) licence.findViewById(R.id.protocol);
        assertEquals(licence.getString(R.string.protocol_text), text.getText().toString());
    }
}
