/*
 * Logs a driver in. The typed phone and password, the fixed type 0 and the JPush registration ID
 * go by POST to URL.login. An ok status stores the returned Driver in preferences, GlobalInfo and
 * the Dao database before MainActivity opens. The phone saved at the last login pre-fills the
 * field. When started with name and pwd extras, as ResetPwdDirectActivity does after a reset, it
 * logs in at once without a tap; back ends the whole process.
 */
package com.example.commonbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.commonbus.R;
import com.example.commonbus.bean.Driver;
import com.example.commonbus.bean.RouteBean;
import com.example.commonbus.tool.GlobalInfo;
import com.example.commonbus.tool.MySharedPreferences;
import com.example.commonbus.utils.Dao;
import com.example.commonbus.utils.HttpHelper;
import com.example.commonbus.utils.JsonUtils;
import com.example.commonbus.utils.L;
import com.example.commonbus.utils.LogUtils;
import com.example.commonbus.utils.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    private EditText et_phone;

    @ViewInject(R.id.et_cp)
    private EditText et_cp;

    @ViewInject(R.id.btn_login)
    private Button btn_login;
    @ViewInject(R.id.lose_pwd)
    private Button lose_pwd;

    @ViewInject(R.id.user_protocol)
    private TextView user_protocol;


    /**
     * Phone and password of the pending login. They come either from the intent extras or from the
     * fields through checkMsg.
     */
    private String st_phone;
    private String st_cp;
    HttpHelper httpHelper;

    private HttpHelper helper;
    ArrayList<String> mList;
    ArrayAdapter mAdapter;
    private Spinner mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        initView();

        // Both extras must be present to log in automatically; checkMsg is skipped on this path,
        // so the values are posted as given.
        st_phone = getIntent().getStringExtra("name");
        st_cp = getIntent().getStringExtra("pwd");
        if (st_phone != null && st_cp != null) {
            getDataFromNet();
        }

    }

    private void initView() {

        // Saved by saveLoginMess after a successful login. When a phone is present, focus moves
        // straight to the password field.
        String phone = MySharedPreferences.getValueByKey("phone");
        et_phone.setText(phone);
        if (!TextUtils.isEmpty(phone)) {
            et_cp.requestFocus();
        }

        SpannableString spannableString = new SpannableString("《班车通软件许可及服务协议》");
        // The span covers the whole agreement title. Without LinkMovementMethod the TextView would
        // not pass taps to the ClickableSpan.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openActivity(UserProtocolActivity.class);
            }
        }, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        user_protocol.append(spannableString);
        user_protocol.setMovementMethod(LinkMovementMethod.getInstance());


    }

    private boolean checkPhone() {
        if (isNotMobileNO(st_phone) || st_phone.length() != 11) {
            Toast(getString(R.string.input_right_phone));
            return false;
        } else {
            return true;
        }
    }

    /**
     * True unless the text is a 1, then one of 3, 5, 7 or 8, then nine digits, eleven in all. For
     * example, 13812345678 matches and gives false, while 12812345678 gives true.
     */
    public static boolean isNotMobileNO(String userName) {
        String regex = "[1][3578]\\d{9}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(userName);
        return !m.matches();
    }


    /**
     * Login is tried only when checkMsg finds no empty field. The forgot-password button opens
     * ForgetPassActivity with the current st_phone as the name extra.
     */
    @OnClick({R.id.btn_login, R.id.lose_pwd})
    public void click_Login(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login:
                if (!checkMsg()) {
                    getDataFromNet();
                }
                break;

            case R.id.lose_pwd:
                intent = new Intent(this, ForgetPassActivity.class);
                intent.putExtra("name", st_phone);
                startActivity(intent);
                break;
        }
    }


    /**
     * Reads both fields, trimmed, into st_phone and st_cp. It returns true, with a toast and focus
     * on the first empty field, when either is empty; false means both are filled. No phone format
     * check is made here.
     */
    private boolean checkMsg() {
        st_phone = et_phone.getText().toString().trim();
        st_cp = et_cp.getText().toString().trim();

        if (TextUtils.isEmpty(st_phone)) {
            Toast(getString(R.string.choose_line_name));
            et_phone.requestFocus();
        } else if (TextUtils.isEmpty(st_cp)) {
            Toast(getString(R.string.pwd_cannot_null));
            et_cp.requestFocus();
        } else {
            return false;
        }
        return true;
    }


    public void getDataFromNet() {
        // The helper and its listener are built once, with three retries; later logins reuse them
        // with fresh params from getParam.
        if (httpHelper == null) {
            httpHelper = new HttpHelper();
            httpHelper.configRequestRetryCount(3);
            httpHelper.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String info) {
                    L.e(info);

                    String status = JsonUtils.getJsonString(info, "status");

                    // Only ok and no are handled; any other status, and a network failure, leave
                    // the screen as it is with no message.
                    if ("ok".equals(status)) {
                        Driver bean = JsonUtils.fromJson(info, Driver.class);
                        if (bean != null) {
                            saveLoginMess(bean);
                        } else {
                            L.e("解析的对象为空");
                        }
                        // The main screen opens and this one finishes whether or not the reply
                        // parsed into a Driver.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();

                    } else if ("no".equals(status)) {
                        Toast(getString(R.string.pwd_error_again));
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
        httpHelper.startNetWork(HttpRequest.HttpMethod.POST, URL.login, getParam(), this, "加载中", true);
    }

    private RequestParams getParam() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", st_phone);
        params.addBodyParameter("cp", st_cp);
        params.addBodyParameter("type", 0 + "");

        // The login is tied to this device's JPush registration ID, sent as cid.
        String cid = JPushInterface.getRegistrationID(this);
        params.addBodyParameter("cid", cid);

        LogUtils.ee(URL.login + "?phone=" + st_phone + "&type=" + 0 + "&cid=" + cid);
        return params;
    }


    @Deprecated
    public void startNetWork() {
        if (helper == null) {
            helper = new HttpHelper();
            helper.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String info) {
                    L.e(info);
                    try {
                        Type type = new TypeToken<ArrayList<RouteBean>>() {
                        }.getType();
                        ArrayList<RouteBean> list = new Gson().fromJson(info, type);
                        if (list == null || list.size() == 0) {
                            et_phone.setText(R.string.not_line_choose);
                        } else {
                            mList = new ArrayList<String>();
                            for (RouteBean b : list) {
                                mList.add(b.getTitle());
                            }

                            mAdapter.clear();
                            mAdapter.addAll(mList);

                            et_phone.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.e("error");
                        et_phone.setText(R.string.get_line_error);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                    L.e("网络出错");

                }
            });
        }

        RequestParams params = new RequestParams();
        L.e(URL.RouteName);
        HttpHandler httpHandler = helper.startNetWork(HttpRequest.HttpMethod.POST, URL.RouteName, params, this, null, true);
        L.e(httpHandler.getState().name() + "-" + httpHandler.getState().value() + "-" + httpHandler.getState().toString());
    }


    /**
     * Records the login in three places: phone and car in MySharedPreferences under phone and cp,
     * the Driver in GlobalInfo with isLogin set, and a saveOrUpdate row through Dao. On
     * DbException the whole Driver table is dropped and the save is tried once more; a second
     * failure is only logged.
     */
    private void saveLoginMess(Driver bean) {

        MySharedPreferences.save("phone", bean.getPhone());
        MySharedPreferences.save("cp", bean.getCar());
        // isLogin is the flag that StartActivity and ResetPasswordActivity test on the driver from
        // GlobalInfo.getUserInfo.
        bean.setIsLogin(true);
        GlobalInfo.setDriverBean(bean);
        try {
            Dao.getInstance(getApplicationContext()).saveOrUpdate(bean);
            L.e("数据保存成功-" + bean.getId());
        } catch (DbException e) {
            e.printStackTrace();
            L.e("数据保存失败");

            try {
                Dao.getInstance(getApplicationContext()).dropTable(Driver.class);
                L.e("删除表");
                Dao.getInstance(getApplicationContext()).saveOrUpdate(bean);
                L.e("删除数据保存成功");
            } catch (Exception ee) {
                ee.printStackTrace();
                L.e("删除数据后再次保存失败");
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and then ends the process with System.exit, so no earlier
        // screen is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            System.exit(0);
        }

        return super.onKeyDown(keyCode, event);
    }
}
