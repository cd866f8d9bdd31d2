/*
 * Recovers a forgotten password with a phone code. A valid phone sends a POST asking the server
 * for a code, and a 45-second countdown on the submit button blocks repeat requests. The code in
 * the reply is kept in the static MyApplication.yzCode, and the next button compares it with the
 * typed code before opening ResetPwdDirectActivity with the phone. Two text watchers keep phone
 * and code current. The handler's chain of delayed messages runs the countdown and is cleared in
 * onDestroy.
 */
package com.example.commonbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.commonbus.Iml.NetWorkIml;
import com.example.commonbus.R;
import com.example.commonbus.tool.MyApplication;
import com.example.commonbus.utils.CommonUtils;
import com.example.commonbus.utils.HttpHelper;
import com.example.commonbus.utils.JsonUtils;
import com.example.commonbus.utils.L;
import com.example.commonbus.utils.URL;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ForgetPassActivity extends BaseActivity implements NetWorkIml {

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.btn_next)
    private Button btn_next;
    @ViewInject(R.id.ed_phone)
    private EditText ed_phone;
    @ViewInject(R.id.ed_code)
    private EditText ed_code;
    /**
     * Trimmed field text, refreshed on every edit; phone stays null until the field is first
     * edited.
     */
    private String phone;
    private String code;
    HttpHelper helper;

    /**
     * True while the countdown runs. The handler acts only while it is set, so clearing it also
     * ends the chain of delayed messages.
     */
    private boolean isRunTime = false;
    /**
     * Each message's what is the number of seconds left. A positive value is shown and re-sent one
     * lower a second later; zero or less restores the button text. Starting at 45 the button reads
     * 45, 44, … 1 and then the get-code text again, about 45 seconds later, while -1 stops it at
     * once.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isRunTime) {
                if (msg.what <= 0) {
                    btn_submit.setText(getString(R.string.click_get));
                    isRunTime = false;
                } else {
                    btn_submit.setText(msg.what + "");
                    isRunTime = true;
                    sendEmptyMessageDelayed(--msg.what, 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so none reach the button after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private HttpHelper.CallBackListener listener = new HttpHelper.CallBackListener() {
        @Override
        public void onSuccess(String info) {
            L.e(info);
            String msg = JsonUtils.getJsonString(info, "msg");
            // Overwritten by every reply, even with null when the field is absent; checkCode
            // compares against this value.
            MyApplication.yzCode = JsonUtils.getJsonString(info, "code");
            if (!TextUtils.isEmpty(msg)) {
                Toast(msg);
                ed_code.requestFocus();
            }

            // The reply carried no code, so the countdown ends and the button can be pressed
            // again.
            if (MyApplication.yzCode == null) {
                handler.sendEmptyMessage(-1);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // No code was sent: the countdown stops so that the driver can ask again.
            Toast(getString(R.string.net_error));
            handler.sendEmptyMessage(-1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        ViewUtils.inject(this);
        initView();

    }

    private void initView() {
        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phone = s.toString().trim();
                isCanClick();
            }
        });

        ed_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                code = s.toString().trim();
                isCanClick();
            }
        });
    }

    @OnClick({R.id.btn_submit, R.id.btn_next})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // 没在倒计时并且手机号有效
                if (!isRunTime) {
                    // checkMsg returns true on error, so only a valid phone sends the request and
                    // starts counting from 45.
                    if (!checkMsg()) {
                        startNetWork();
                        isRunTime = true;
                        handler.sendEmptyMessage(45);
                    }
                }
                break;
            case R.id.btn_next:
                // Both checks return true on failure. The phone goes on as the phone extra, which
                // ResetPwdDirectActivity posts as the username.
                if (!checkMsg()) {
                    if (!checkCode()) {
                        Intent intent = new Intent(this, ResetPwdDirectActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Returns true after a toast and focusing the field when the phone is missing or fails
     * CommonUtils.phoneValidation; false means it may be used. A field that is emptied gives an
     * empty string rather than null, so it reaches the validation check.
     */
    private boolean checkMsg() {
        if (phone == null) {
            Toast(getString(R.string.input_phone));
            ed_phone.requestFocus();
        } else if (!CommonUtils.phoneValidation(phone)) {
            Toast(getString(R.string.input_right_phone));
            ed_phone.requestFocus();
        } else {
            return false;
        }
        return true;

    }

    /**
     * Returns true on failure: the typed code must equal the stored one, and an empty or absent
     * stored code fails even when the typed code is also empty.
     */
    private boolean checkCode() {
        if (!TextUtils.equals(MyApplication.yzCode, code) || TextUtils.isEmpty(MyApplication.yzCode)) {
            Toast(getString(R.string.code_error));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Next is clickable and shown selected only while both phone and code are non-empty.
     */
    private void isCanClick() {
        boolean b = TextUtils.isEmpty(phone) || TextUtils.isEmpty(code);
        btn_next.setClickable(!b);
        btn_next.setSelected(!b);
    }

    @Override
    public void startNetWork() {
        // One helper is created lazily and reused for every request; the listener is set again
        // before each start.
        if (helper == null) {
            helper = new HttpHelper();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", phone);
        params.addBodyParameter("type", "0");
        L.e(URL.yzm + "？username=" + phone + "&type=0");
        helper.setOnCallBackListener(listener);
        helper.startNetWork(HttpRequest.HttpMethod.POST, URL.yzm, params, this, null, false);
    }
}
