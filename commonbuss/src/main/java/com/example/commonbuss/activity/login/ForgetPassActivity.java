/*
 * Verifies a phone number by SMS code for two flows: password recovery, or registration when the
 * "isRegister" extra is true. The submit button asks URL.yzm to send a code (type 1 for recovery,
 * 0 for register) and starts a 45-second countdown on its own label through the handler. The
 * response's "code" is stored in MyApplication.yzCode. The next button checks the phone, compares
 * the typed code with that stored value, and then opens ResetPwdDirectActivity, or
 * SettingPwdActivity when registering, passing the phone. isRunTime is shared by the click handler
 * and the handler, and it blocks a second request while the countdown runs.
 */
package com.example.commonbuss.activity.login;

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
import android.widget.TextView;

import com.example.commonbuss.Iml.NetWorkIml;
import com.example.commonbuss.R;
import com.example.commonbuss.activity.BaseActivity;
import com.example.commonbuss.activity.ResetPwdDirectActivity;
import com.example.commonbuss.activity.SettingPwdActivity;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.CommonUtils;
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

public class ForgetPassActivity extends BaseActivity implements NetWorkIml {
    @ViewInject(R.id.ed_phone)
    private EditText ed_phone;
    @ViewInject(R.id.ed_code)
    private EditText ed_code;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.btn_next)
    private Button btn_next;

    /**
     * Trimmed input values set by the watchers; null until the matching box is first edited.
     */
    private String phone;
    private String code;
    @ViewInject(R.id.title)
    private TextView title;
    HttpHelper helper;
    /**
     * Chooses the flow: the screen title, the request type and the next screen all depend on it.
     */
    private boolean isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        if (isRegister) {
            title.setText("注册");
        }
        ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phone = editable.toString().trim();
                isCanClick();
            }
        });
        ed_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                code = editable.toString().trim();
                isCanClick();
            }
        });
    }

    @OnClick({R.id.btn_submit, R.id.btn_next})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // While a countdown is running, further taps on submit do nothing.
                if (!isRunTime) {
                    if (!checkMsg()) {
                        startNetWork();
                        // The flag is set before the first message is sent, because the handler
                        // ignores every message while isRunTime is false.
                        isRunTime = true;
                        // 45 is both the message's what and the number of seconds to count down
                        // from.
                        handler.sendEmptyMessage(45);
                    }
                }
                break;
            case R.id.btn_next:
                // Both checks return true on error, so the next screen opens only for a valid
                // phone and a matching code.
                if (!checkMsg() && !checkCode()) {
                    // Defaults to the reset screen; only the register flow switches to
                    // SettingPwdActivity.
                    @SuppressWarnings("rawtypes") Class c = ResetPwdDirectActivity.class;
                    if (isRegister) {
                        c = SettingPwdActivity.class;
                    }
                    Intent intent = new Intent(ForgetPassActivity.this, c);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                }
                break;
        }
    }

    private boolean checkMsg() {
        boolean flag = true;
        // phone is null only before the box is first edited. A box that was edited and then
        // cleared gives an empty string, which falls through to phoneValidation.
        if (phone == null) {
            Toast(getString(R.string.input_phone));
            ed_phone.requestFocus();
        } else if (!CommonUtils.phoneValidation(phone)) {
            Toast(getString(R.string.input_right_phone));
            ed_phone.requestFocus();
        } else {
            flag = false;
        }

        return flag;
    }

    /**
     * 验证码检测
     *
     * @return
     */
    private boolean checkCode() {
        boolean isErr = true;
        // The isEmpty check matters: with no code stored and nothing typed, both values are null
        // and TextUtils.equals would report them equal.
        if (TextUtils.equals(MyApplication.yzCode, code) && !TextUtils.isEmpty(MyApplication.yzCode)) {
            isErr = false;
        } else {
            Toast(getString(R.string.code_error));
        }
        return isErr;
    }

    /**
     * 下一步按钮是否可以点击
     */
    private void isCanClick() {
        boolean isCan = true;
        // Only checks that both fields are non-empty; the phone format and the code are checked
        // when next is clicked.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            isCan = false;
        }
        btn_next.setClickable(isCan);
        btn_next.setSelected(isCan);
    }

    @Override
    public void startNetWork() {
        // The helper is created once, and the same listener field is set again before every
        // request.
        if (helper == null) {
            helper = new HttpHelper();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        String type = "0";
        // Recovery sends type 1 and registration sends type 0.
        if (!isRegister) {
            type = "1";
        }
        params.addBodyParameter("type", type);
        L.e(URL.yzm + "?phone=" + phone + "&type=" + type);
        helper.setOnCallBackListener(listener);
        helper.startNetWork(HttpRequest.HttpMethod.POST, URL.yzm, params, this, null, true);

    }

    private boolean isRunTime = false;
    /**
     * Each message's what is the number of seconds left. Message 45 shows "45" and posts 44 one
     * second later, and so on until 0 restores the click_get text and clears isRunTime. A message
     * that arrives while isRunTime is false is dropped. That is how a -1 from the callbacks ends
     * the countdown early: it resets the label, and the delayed message still pending is then
     * ignored.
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
                    // --msg.what decrements the field of the message being handled, and that
                    // smaller value is posted as a new delayed message.
                    sendEmptyMessageDelayed(--msg.what, 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes pending countdown messages so that none reaches the views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private HttpHelper.CallBackListener listener = new HttpHelper.CallBackListener() {
        @Override
        public void onSuccess(String result) {
            L.e(result);
            String msg = JsonUtils.getJsonString(result, "msg");
            // Every response overwrites the shared code. A null value is caught below and ends the
            // countdown, so the user can ask for a code again.
            MyApplication.yzCode = JsonUtils.getJsonString(result, "code");
            if (!TextUtils.isEmpty(msg)) {
                Toast(msg);
                ed_code.requestFocus();
            }
            if (MyApplication.yzCode == null) {
                handler.sendEmptyMessage(-1);
            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A failed request also ends the countdown, so the button works again immediately.
            handler.sendEmptyMessage(-1);
        }
    };

}
