/*
 * Changes the password of the logged-in driver. The old password, new password and confirmation
 * are read through text watchers, checked locally, and sent by POST to URL.resetPwd with type 0
 * and the driver's phone as username. Submit stays disabled until all three fields hold text. An
 * ok status closes the screen, and any msg from the server appears as a toast. Without a logged-in
 * driver from GlobalInfo, the screen opens LoginActivity and finishes instead.
 */
package com.example.commonbus.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.commonbus.Iml.NetWorkIml;
import com.example.commonbus.R;
import com.example.commonbus.bean.Driver;
import com.example.commonbus.tool.GlobalInfo;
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

public class ResetPasswordActivity extends BaseActivity implements NetWorkIml {
	/** <br>[输入原密码] */
	@ViewInject(R.id.ed_original)
	private EditText ed_original;
	/** <br>[输入新密码] */
	@ViewInject(R.id.ed_new_pwd)
	private EditText ed_new_pwd;
	/** <br>[确认新密码] */
	@ViewInject(R.id.ed_confirm_pwd)
	private EditText ed_confirm_pwd;
	/** <br>[用户名] */
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	// 原密码，新密码，确认密码
	private String pwdOriginal, pwd, pwdConfirm;
	/** <br>[用户信息] */
	private Driver driver;
	/**
	 * Created on the first submit and reused, so its listener is set only once.
	 */
	private HttpHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		// The watchers and the name label are set up only for a logged-in driver; otherwise the
		// screen hands over to login and finishes.
		driver = GlobalInfo.getUserInfo(this);
		if(driver!=null&&driver.isLogin()){
			// 确定按钮，默认为不可点击状态
			btn_submit.setClickable(false);
			ed_original.addTextChangedListener(new TextWatcher() {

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
					pwdOriginal = s.toString().trim();
					isCanClick();
				}
			});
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
			name.setText(driver.getPhone());
		}else{
			openActivity(LoginActivity.class);
			finish();
		}
		
	}

	/**
	 * <br>[判断三个EdidtText中是否有空值]
	 */
	private void isCanClick() {
		// Submit is clickable and shown selected only while all three trimmed passwords are
		// non-empty.
		boolean isClick = true;
		if (TextUtils.isEmpty(pwdOriginal) || TextUtils.isEmpty(pwd)
				|| TextUtils.isEmpty(pwdConfirm)) {
			isClick = false;
		}
		btn_submit.setClickable(isClick);
		btn_submit.setSelected(isClick);
	}

	@OnClick(value = { R.id.btn_submit, 2131296328 })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (!checkMsg()) {
				startNetWork();
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * <br>[检验信息是否有误]
	 * @return true-->有误
	 */
	private boolean checkMsg() {
		// Returns true on error after a toast. Any of the three longer than 20 characters fails
		// first, and then new and confirmation must match; there is no lower limit here. For
		// example, new abcd with confirmation abce passes the length check and fails on the match.
		boolean isError=true;
		if ((pwd != null && pwd.length() > 20)
				|| (pwdConfirm != null && pwdConfirm.length() > 20)
				|| (pwdOriginal != null && pwdOriginal.length() > 20)) {
			Toast(getString(R.string.pwd_length_max));
		} else if (!TextUtils.equals(pwd, pwdConfirm)) {
			// 两次输入密码不一致
			Toast(getString(R.string.double_pwd_different));
		}else{
			isError = false;
		}
		return isError;
	}
	
	@Override
	public void startNetWork() {
		if (helper == null) {
			helper = new HttpHelper();
			helper.setOnCallBackListener(new HttpHelper.CallBackListener() {

				@Override
				public void onSuccess(String result) {
					L.e(result);
					String msg = JsonUtils.getJsonString(result, "msg");
					String status = JsonUtils.getJsonString(result, "status");
					if(!TextUtils.isEmpty(msg)){
						Toast(msg);
					}
					// Only an ok status closes the screen; a network failure does nothing, so the
					// fields stay filled for another try.
					if("ok".equals(status)){
						finish();
					}
				}

				@Override
				public void onFailure(HttpException error, String errorMsg) {
				}
			});
		}
		// The body carries the original password and the confirmation; the new-password field
		// itself is used only for the match in checkMsg.
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "0");
		params.addBodyParameter("username", driver.getPhone());
		params.addBodyParameter("passWord", pwdOriginal);
		params.addBodyParameter("passWordConfirm", pwdConfirm);
		L.e(URL.resetPwd+"?username="+ driver.getPhone()+ "&type=0");
		helper.startNetWork(HttpRequest.HttpMethod.POST, URL.resetPwd, params, this, null, true); 
	}
}
