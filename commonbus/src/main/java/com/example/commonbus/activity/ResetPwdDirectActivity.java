/*
 * Sets a new password after the phone-code check, with no old password. It reads the phone extra
 * put in by ForgetPassActivity, checks the two entries locally, and posts to URL.resetPwd with
 * type 1. On an ok status it calls MyApplication.finishAllActivity and starts LoginActivity with
 * the phone and new password as name and pwd, which makes LoginActivity log in straight away.
 */
package com.example.commonbus.activity;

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

import com.example.commonbus.Iml.NetWorkIml;
import com.example.commonbus.R;
import com.example.commonbus.tool.MyApplication;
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

public class ResetPwdDirectActivity extends BaseActivity implements NetWorkIml {
	/** <br>[输入新密码] */
	@ViewInject(R.id.ed_new_pwd)
	private EditText ed_new_pwd;
	/** <br>[确认新密码] */
	@ViewInject(R.id.ed_confirm_pwd)
	private EditText ed_confirm_pwd;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	// 新密码，确认密码
	private String pwd, pwdConfirm;
	private HttpHelper helper;
	/**
	 * Length bounds in characters, both inclusive, that checkMsg applies to the trimmed new
	 * password and its confirmation.
	 */
	int pwdMinLength = 4;
	int pwdMaxLength = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd_direct);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		// 确定按钮，默认为不可点击状态
		btn_submit.setClickable(false);
		ed_new_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				pwd = s.toString().trim();
				isCanClick();
			}
		});
		ed_confirm_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				pwdConfirm = s.toString().trim();
				isCanClick();
			}
		});

	}

	/**
	 * <br>
	 * [判断两个EdidtText中是否有空值]
	 */
	private void isCanClick() {
		// Submit is clickable and shown selected only while both entries are non-empty.
		boolean isClick = true;
		if ( TextUtils.isEmpty(pwd)
				|| TextUtils.isEmpty(pwdConfirm)) {
			isClick = false;
		}
		btn_submit.setClickable(isClick);
		btn_submit.setSelected(isClick);
	}

	@Override
	public void startNetWork() {
		if (helper == null) {
			helper = new HttpHelper();
			helper.setOnCallBackListener(listener);
		}
		RequestParams params = new RequestParams();
		// The phone is read from the intent on each request; it is the number that passed
		// ForgetPassActivity's code check.
		String phone = getIntent().getStringExtra("phone");
		params.addBodyParameter("type", "1");
		params.addBodyParameter("username", phone);
		// Only the confirmation is sent as the password; checkMsg has already made sure it equals
		// the new entry.
		params.addBodyParameter("passWordConfirm", pwdConfirm);
		L.e(URL.resetPwd + "?username=" + phone + "&type=1");
		helper.startNetWork(HttpRequest.HttpMethod.POST, URL.resetPwd, params, this, null,
				true);
	}

	private HttpHelper.CallBackListener listener = new HttpHelper.CallBackListener() {

		@Override
		public void onSuccess(String result) {
			L.e(result);
			String msg = JsonUtils.getJsonString(result, "msg");
			String status = JsonUtils.getJsonString(result, "status");
			if (!TextUtils.isEmpty(msg)) {
				Toast(msg);
			}
			if ("ok".equals(status)) {
				// The pwd extra is the confirmed password, so LoginActivity submits exactly what
				// was just set.
				MyApplication.finishAllActivity();
				Intent intent = new Intent(ResetPwdDirectActivity.this, LoginActivity.class);
				intent.putExtra("name", getIntent().getStringExtra("phone"));
				intent.putExtra("pwd", pwdConfirm);
				startActivity(intent);
			}
		}

		@Override
		public void onFailure(HttpException error, String errorMsg) {
		}
	};

	@OnClick(value = { R.id.btn_submit })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (!checkMsg()) {
				startNetWork();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <br>
	 * [检验信息是否有误]
	 * 
	 * @return true-->有误
	 */
	private boolean checkMsg() {
		// Returns true on error after a toast, testing in this order: shorter than 4, longer than
		// 20, then a mismatch. For example, abc fails the minimum, while abcdef with abcdeg passes
		// both length checks and fails the match.
		boolean isError = true;
		if ((pwd != null && pwd.length() < pwdMinLength)
				|| (pwdConfirm != null && pwdConfirm.length() < pwdMinLength)) {
			Toast(getString(R.string.pwd_length_miss));
		} else if ((pwd != null && pwd.length() > pwdMaxLength)
				|| (pwdConfirm != null && pwdConfirm.length() > pwdMaxLength)) {
			Toast(getString(R.string.pwd_length_max));
		} else if (!TextUtils.equals(pwd, pwdConfirm)) {
			// 两次输入密码不一致
			Toast(getString(R.string.double_pwd_different));
		} else {
			isError = false;
		}
		return isError;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isDone = false;
		// The action bar's home item closes this screen; any other item goes to the default
		// handling.
		if (item.getItemId() == android.R.id.home) {
			finish();
			isDone = true;
		} else {
			isDone = super.onOptionsItemSelected(item);
		}
		return isDone;

	}
}
