/*
 * Sets a new password for the phone passed in the "phone" extra, without asking for the old one;
 * ForgetPassActivity opens it after the verification code matches. Two watchers store the trimmed
 * inputs and enable submit once both are filled. On click, checkMsg enforces a length of 4 to 20
 * and equality, then startNetWork posts type 1 to URL.resetPwd. On status "ok" the listener calls
 * MyApplication.finishAllActivity and opens LoginActivity with the phone and new password as
 * "name" and "pwd", which LoginActivity uses to sign in at once.
 */
package com.example.commonbuss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.commonbuss.Iml.NetWorkIml;
import com.example.commonbuss.R;
import com.example.commonbuss.activity.login.LoginActivity;
import com.example.commonbuss.tool.MyApplication;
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
 * 直接重置密码
 */
public class ResetPwdDirectActivity extends BaseActivity implements NetWorkIml {
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.ed_new_pwd)
    private EditText ed_new_pwd;
    @ViewInject(R.id.ed_confirm_pwd)
    private EditText ed_confirm_pwd;
    private HttpHelper helper;
    /**
     * Trimmed inputs set by the watchers; null until the matching box is first edited.
     */
    private String pwd, pwdConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_direct);
        ViewUtils.inject(this);

        initView();
    }

    private void initView() {
        // Submit stays disabled until isCanClick sees both fields filled.
        btn_submit.setClickable(false);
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
    }

    private void isCanClick() {
        boolean canClick;
        // Both trimmed values must be non-empty; length and equality are checked only on click, by
        // checkMsg.
        canClick = !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdConfirm);
        btn_submit.setClickable(canClick);
        btn_submit.setSelected(canClick);
    }

    @Override
    public void startNetWork() {
        if (helper == null) {
            helper = new HttpHelper();
            // The listener is a field created with the activity, and it is attached only when the
            // helper is first built.
            helper.setOnCallBackListener(listener);
        }
        RequestParams params = new RequestParams();
        // The phone comes only from the launching intent. The listener reads the same extra again
        // to pass it on to login.
        String phone = getIntent().getStringExtra("phone");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("username", phone);
        // Only the confirmation is sent; checkMsg has already made it equal to pwd.
        params.addBodyParameter("passWordConfirm", pwdConfirm);
        L.e(URL.resetPwd + "?" + "username" + "=" + phone + "&type=1");
        helper.startNetWork(HttpRequest.HttpMethod.POST, URL.resetPwd, params, this, null, true);
    }

    private HttpHelper.CallBackListener listener = new HttpHelper.CallBackListener() {
        @Override
        public void onSuccess(String json) {
            L.e(json);
            String msg = JsonUtils.getJsonString(json, "msg");
            String status = JsonUtils.getJsonString(json, "status");
            if (!TextUtils.isEmpty(msg)) {
                Toast(msg);
            }
            if ("ok".equals(status)) {
                // finishAllActivity runs before the login screen is started, so the new
                // LoginActivity is launched after the existing screens have been told to finish.
                MyApplication.finishAllActivity();
                Intent intent = new Intent(ResetPwdDirectActivity.this, LoginActivity.class);
                intent.putExtra("name", getIntent().getStringExtra("phone"));
                // LoginActivity.onCreate calls getDataFromNet when both the name and pwd extras
                // are present, so this logs the user in with the new password straight away.
                intent.putExtra("pwd", pwdConfirm);
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {

        }
    };

    @OnClick({ R.id.btn_submit})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                if (!checkMsg()) {
                    startNetWork();
                }
                break;
        }
    }

    // 设置密码的长度
    int pwdMinLength = 4, pwdMaxLength = 20;

    private boolean checkMsg() {
        boolean have = true;
        // Checks run in order: too short, then too long, then mismatch. For example, pwd "abc" (3
        // characters) fails the first test even if pwdConfirm is "abcd". "abcde" against "abcdf"
        // passes both length tests and reaches the mismatch toast.
        if (((pwd != null && pwd.length() < pwdMinLength) || (pwdConfirm != null && pwdConfirm.length() < pwdMinLength))) {
            Toast(getString(R.string.pwd_length_miss));
        } else if (((pwd != null && pwd.length() > pwdMaxLength) || (pwdConfirm != null && pwdConfirm.length() > pwdMaxLength))) {
            Toast(getString(R.string.pwd_length_max));
        } else if (!TextUtils.equals(pwd, pwdConfirm)) {
            Toast(getString(R.string.double_pwd_different));
        } else {
            have = false;
        }
        return have;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the options menu stays empty; the home item is
        // still handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean tag = false;
        // android.R.id.home is the action bar's up button; here it simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            tag = true;
        } else {
            tag = super.onOptionsItemSelected(item);
        }
        return tag;
    }
}
