/*
 * Lets a logged-in driver change the password by typing the current one and the new one twice.
 * initView first reads the stored driver from GlobalInfo and sends anyone not logged in to the
 * login screen. Three text watchers keep the trimmed inputs in fields and switch the submit button
 * on or off. A click runs checkMsg, and if it passes, startNetWork posts to URL.resetPwd with type
 * 0. A response with status "ok" closes the screen, and any msg in the response is shown as a
 * toast.
 */
package com.example.commonbuss.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.commonbuss.Iml.NetWorkIml;
import com.example.commonbuss.R;
import com.example.commonbuss.activity.login.LoginActivity;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.tool.GlobalInfo;
import com.example.commonbuss.utils.HttpHelper;
import com.example.commonbuss.utils.JsonUtils;
import com.example.commonbuss.utils.L;
import com.example.commonbuss.utils.URL;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements NetWorkIml {
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.ed_original)
    private EditText ed_original;
    @ViewInject(R.id.ed_new_pwd)
    private EditText ed_new_pwd;
    @ViewInject(R.id.ed_confirm_pwd)
    private EditText ed_confirm_pwd;
    @ViewInject(R.id.name)
    private TextView name;
    private HttpHelper helper;
    /**
     * Trimmed copies of the three inputs, written only by the watchers. Each stays null until its
     * box is first edited, and checkMsg and isCanClick both allow for that.
     */
    private String pwd, pwdConfirm, pwdOriginal;
    /**
     * Stored driver read in initView; its phone is both displayed and sent as the username.
     */
    private Driver driver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {

        driver = GlobalInfo.getUserInfo(this);
        if (driver != null && driver.isLogin()) {
            // Submit starts disabled; isCanClick turns it on only once all three fields are
            // non-empty.
            btn_submit.setClickable(false);
            ed_original.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    pwdOriginal = editable.toString().trim();
                    isCanClick();
                }
            });
            ed_new_pwd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    pwd = editable.toString().trim();
                    isCanClick();
                }
            });
            ed_confirm_pwd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    pwdConfirm = editable.toString().trim();
                    isCanClick();
                }
            });

            name.setText(driver.getPhone());
        } else {
            // Without a logged-in driver there is no phone to send, so this screen is replaced by
            // login.
            openActivity(LoginActivity.class);
            finish();
        }
    }

    private void isCanClick() {
        boolean canClick;
        // Whitespace-only input counts as empty because the watchers trim before storing.
        canClick = !TextUtils.isEmpty(pwdOriginal) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdConfirm);
        btn_submit.setClickable(canClick);
        // The selected state mirrors clickability, so the button's selected drawable state shows
        // whether it can be pressed.
        btn_submit.setSelected(canClick);
    }

    @OnClick({R.id.btn_submit, R.id.back})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // checkMsg returns true when something is wrong, so the request goes out only when
                // it returns false.
                if (!checkMsg()) {
                    startNetWork();
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private boolean checkMsg() {
        boolean have = true;
        // Rejects any of the three trimmed values longer than 20 characters. There is no lower
        // bound here, so a one-character password passes this check.
        if (((pwd != null && pwd.length() > 20) || (pwdConfirm != null && pwdConfirm.length() > 20)) || (pwdOriginal != null && pwdOriginal.length() > 20)) {
            Toast(getString(R.string.pwd_length_max));
        } else if (!TextUtils.equals(pwd, pwdConfirm)) {
            Toast(getString(R.string.double_pwd_different));
        } else {
            have = false;
        }
        return have;
    }

    @Override
    public void startNetWork() {
        // The helper and its callback are built on the first submit and reused, so later submits
        // share one listener.
        if (helper == null) {
            helper = new HttpHelper();
            helper.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String json) {
                    L.e(json);
                    String msg = JsonUtils.getJsonString(json, "msg");
                    String status = JsonUtils.getJsonString(json, "status");
                    if (!TextUtils.isEmpty(msg)) {
                        Toast(msg);
                    }
                    // Only an exact "ok" status closes the screen; any other status keeps the
                    // inputs so the user can try again.
                    if ("ok".equals(status)) {
                        finish();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "0");
        params.addBodyParameter("username", driver.getPhone());
        // The current password goes as passWord and the confirmed new one as passWordConfirm. The
        // new-password box itself is not sent; it only has to equal the confirmation.
        params.addBodyParameter("passWord", pwdOriginal);
        params.addBodyParameter("passWordConfirm", pwdConfirm);
        L.e(URL.resetPwd + "?" + "username" + "=" + driver.getPhone() + "&type=0");
        helper.startNetWork(HttpRequest.HttpMethod.POST, URL.resetPwd, params, this, null, true);
    }
}
