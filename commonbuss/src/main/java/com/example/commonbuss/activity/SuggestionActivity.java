/*
 * Sends user feedback: on submit, the trimmed text from the message field is checked for emptiness
 * and, if present, posted as "suggestion" to the suggestion URL. `checkMess` stores the text in
 * the shared `msg` field, so it must run before `startNetWork` reads it. The HTTP helper is
 * created lazily on the first submit and reused afterwards.
 */
package com.example.commonbuss.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.commonbuss.Iml.NetWorkIml;
import com.example.commonbuss.R;
import com.example.commonbuss.utils.HttpHelper;
import com.example.commonbuss.utils.L;
import com.example.commonbuss.utils.URL;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 意见反馈
 */
public class SuggestionActivity extends BaseActivity implements NetWorkIml {
    @ViewInject(R.id.ed_mess)
    private EditText ed_mess;

    private String msg;
    private HttpHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        ViewUtils.inject(this);
    }

    private void initView() {
    }

    @OnClick(R.id.btn_submit)
    public void click(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Unlike the password screen, this check returns true when the input is usable.
                if (checkMess()) {
                    startNetWork();
                }
                break;
        }
    }

    /**
     * An all-space entry trims to "" and is rejected with the feedback prompt.
     */
    private boolean checkMess() {
        boolean have = true;
        msg = ed_mess.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            Toast(getString(R.string.input_feedback));
            have = false;
        }
        return have;
    }

    @Override
    public void startNetWork() {
        if (helper == null) {
            helper = new HttpHelper();
            // The success callback only logs the server reply; the screen stays open and shows
            // nothing further.
            helper.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String json) {
                    L.e(json);
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("suggestion", msg);
        // The "提交中" string is passed to the helper together with the activity as context.
        helper.startNetWork(HttpRequest.HttpMethod.POST, URL.suggestion, params, this, "提交中", true);
    }
}
