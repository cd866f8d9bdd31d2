/*
 * Collects feedback text and posts it to the suggestion endpoint. A submit click runs checkMess,
 * which trims the input into the shared msg field and rejects empty text with a toast. Only then
 * does startNetWork send msg as a POST body parameter through a lazily created HttpHelper, whose
 * success callback only logs the reply.
 */
package com.example.commonbus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.commonbus.Iml.NetWorkIml;
import com.example.commonbus.R;
import com.example.commonbus.utils.HttpHelper;
import com.example.commonbus.utils.L;
import com.example.commonbus.utils.URL;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SuggestionActivity extends BaseActivity implements NetWorkIml {
	/** <br>[意见反馈] */
	@ViewInject(R.id.ed_mess)
	private EditText ed_mess;
	private String msg;
	private HttpHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		// Injection must follow setContentView so ed_mess and the click binding resolve against
		// the inflated layout.
		ViewUtils.inject(this);
	}

	private void initView() {

	}

	@OnClick(value = { R.id.btn_submit })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (checkMess()) {
				startNetWork();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <br>[检验信息是否为空]
	 * 
	 * @return true-->信息不为空
	 */
	private boolean checkMess() {
		boolean isDone = true;
		// startNetWork reads msg from here, so it must be called only after this check passes.
		msg = ed_mess.getText().toString().trim();
		if (TextUtils.isEmpty(msg)) {
			Toast(getString(R.string.input_feedback));
			isDone = false;
		}
		return isDone;
	}

	@Override
	public void startNetWork() {
		// The helper and its listener are built on the first submit and reused for every later
		// one.
		if (helper == null) {
			helper = new HttpHelper();
			helper.setOnCallBackListener(new HttpHelper.CallBackListener() {

				@Override
				public void onSuccess(String result) {
					L.e(result);
				}

				@Override
				public void onFailure(HttpException error, String errorMsg) {
				}
			});
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("suggestion", msg);
		L.e(URL.suggestion + "?suggestion=" + msg);
		helper.startNetWork(HttpRequest.HttpMethod.POST, URL.suggestion, params, this,
				"提交中", true);
	}


}
