/*
 * Signs a driver in with phone and password, and on success stores the returned driver and opens
 * MainActivity. onCreate fills in the phone saved by the last successful login. When the screen is
 * started with "name" and "pwd" extras, it logs in immediately without a tap. Otherwise the login
 * button validates the two boxes through checkMsg before getDataFromNet posts to URL.login, adding
 * the JPush registration ID as cid. saveLoginMess writes the phone and car to MySharedPreferences,
 * marks the Driver as logged in, hands it to GlobalInfo and persists it through Dao. The
 * forgot-password and register buttons both open ForgetPassActivity, and the register button also
 * sets isRegister.
 */
package com.example.commonbuss.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.example.commonbuss.R;
import com.example.commonbuss.activity.BaseActivity;
import com.example.commonbuss.activity.MainActivity;
import com.example.commonbuss.activity.UserProtocolActivity;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.bean.RouteBean;
import com.example.commonbuss.tool.GlobalInfo;
import com.example.commonbuss.tool.MySharedPreferences;
import com.example.commonbuss.utils.Dao;
import com.example.commonbuss.utils.HttpHelper;
import com.example.commonbuss.utils.JsonUtils;
import com.example.commonbuss.utils.L;
import com.example.commonbuss.utils.LogUtils;
import com.example.commonbuss.utils.URL;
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
     * helper serves only the deprecated route-list request; httpHelper is for the login request
     * and is built lazily in getDataFromNet.
     */
    private HttpHelper helper;
    HttpHelper httpHelper;
    /**
     * Used only by the deprecated startNetWork to hold route titles.
     */
    ArrayList<String> mList;
    ArrayAdapter mAdapter;
    private Spinner mSpinner;
    /**
     * The values actually sent to the server: set from the intent extras in onCreate, or from the
     * input boxes in checkMsg.
     */
    private String st_cp;
    private String st_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        initView();
        // These are read after initView. The extras are not copied into the boxes; they are only
        // used for the automatic request below.
        st_phone = getIntent().getStringExtra("name");
        st_cp = getIntent().getStringExtra("pwd");

        // Both extras must be present; ResetPwdDirectActivity supplies them after a successful
        // reset.
        if (st_phone != null && st_cp != null) {
            getDataFromNet();
        }

    }

    private void initView() {
        // saveLoginMess writes this key. When a phone is already filled in, focus moves to the
        // password box.
        String phone = MySharedPreferences.getValueByKey("phone");
        et_phone.setText(phone);
        if (!TextUtils.isEmpty(phone)) {
            et_cp.requestFocus();
        }
        SpannableString spannableString = new SpannableString("《班车通软件许可及服务协议》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openActivity(UserProtocolActivity.class);
            }
        }, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        user_protocol.append(spannableString);
        // LinkMovementMethod is what lets the clickable span receive taps. The whole agreement
        // title is one span that opens UserProtocolActivity.
        user_protocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private boolean checkPhone() {
        boolean isRight = true;
        // Returns false and shows a toast unless st_phone fits the mobile pattern and is 11
        // characters long.
        if (isNotMobileNO(st_phone) || st_phone.length() != 11) {
            isRight = false;
            Toast(getString(R.string.input_right_phone));
        }

        return isRight;
    }

    public static boolean isNotMobileNO(String userName) {
        // Matches exactly 11 digits that start with 1 followed by 3, 5, 7 or 8. For example,
        // "13912345678" matches, so the method returns false, while "12912345678" has 2 as its
        // second digit and returns true.
        Pattern p = Pattern.compile("[1][3578]\\d{9}");
        Matcher m = p.matcher(userName);
        return !m.matches();
    }

    @OnClick({R.id.lose_pwd, R.id.btn_login, R.id.btn_register})
    public void click_Login(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.lose_pwd:
                intent = new Intent(LoginActivity.this, ForgetPassActivity.class);
                intent.putExtra("name", st_phone);
                startActivity(intent);
                break;
            case R.id.btn_register:
                intent = new Intent(LoginActivity.this, ForgetPassActivity.class);
                intent.putExtra("name", st_phone);
                // The extra switches ForgetPassActivity to the register title, request type and
                // follow-up screen.
                intent.putExtra("isRegister", true);
                startActivity(intent);
                break;
            case R.id.btn_login:// 检查并登录
                // checkMsg returns true on an error, so the request runs only when both boxes are
                // filled.
                if (!checkMsg()) {
                    getDataFromNet();
                }
        }
    }

    /**
     * 检查信息
     *
     * @return
     */
    private boolean checkMsg() {
        boolean isCheck = true;

        // Reading the boxes here replaces any values that came from the intent extras.
        st_phone = et_phone.getText().toString().trim();
        st_cp = et_cp.getText().toString().trim();
        if (TextUtils.isEmpty(st_phone)) {
            Toast(getString(R.string.choose_line_name));
            et_phone.requestFocus();
        } else if (TextUtils.isEmpty(st_cp)) {
            Toast(getString(R.string.pwd_cannot_null));
            et_cp.requestFocus();
        } else {
            isCheck = false;
        }

        return isCheck;
    }

    /**
     * 登录，成功后解析Driver对象
     */
    public void getDataFromNet() {
        if (httpHelper == null) {
            httpHelper = new HttpHelper();
            // The login helper asks for three retries; it and its callback are created once and
            // reused for later attempts.
            httpHelper.configRequestRetryCount(3);
            httpHelper.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String result) {
                    L.e(result);
                    String status = JsonUtils.getJsonString(result, "status");
                    String msg = JsonUtils.getJsonString(result, "msg");
                    // msg is shown whatever the status, so both success and error text from the
                    // server reach the user.
                    Toast(msg);
                    if ("ok".equals(status)) {
                        // The same response body is parsed as a Driver. If parsing gives null, the
                        // user still goes on to MainActivity, but nothing is saved.
                        Driver bean = JsonUtils.fromJson(result, Driver.class);
                        if (bean != null) {
                            saveLoginMess(bean);
                        } else {
                            L.e("解析的对象为空");
                        }
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing here removes login from the back stack once MainActivity is
                        // open.
                        finish();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
        // getParam reads st_phone and st_cp, so they must already be set, either by checkMsg or by
        // onCreate from the extras.
        httpHelper.startNetWork(HttpRequest.HttpMethod.POST, URL.login, getParam(), this, "加载中", true);
    }

    private RequestParams getParam() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", st_phone);
        // The JPush registration ID is sent as cid so the server can address push messages to this
        // device.
        String cid = JPushInterface.getRegistrationID(LoginActivity.this);
        params.addBodyParameter("cid", cid);
        params.addBodyParameter("passWord", st_cp);
        // The logged URL shows the phone and cid but leaves the password out.
        LogUtils.ee(URL.login + "?phone=" + st_phone + "&cid=" + cid);

        return params;
    }

    @Deprecated
    public void startNetWork() {
        if (helper == null) {
            helper = new HttpHelper();
            helper.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String result) {
                    L.e(result);
                    try {
                        Type listType = new TypeToken<ArrayList<RouteBean>>() {
                        }.getType();
                        Gson gson = new Gson();
                        ArrayList<RouteBean> list = gson.fromJson(result, listType);
                        if (list == null || list.size() == 0) {
                            et_phone.setText(R.string.not_line_choose);
                        } else {
                            mList = new ArrayList<>();
                            for (RouteBean bean : list) {
                                mList.add(bean.getTitle());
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
        // Logs the state of the returned handler right after the request starts.
        L.e(httpHandler.getState().name() + "-" + httpHandler.getState().value() + "-" + httpHandler.getState().toString());
    }

    /**
     * 保存数据
     *
     * @param bean
     */
    private void saveLoginMess(Driver bean) {
        //保存登录信息
        MySharedPreferences.save("phone", bean.getPhone());
        // The saved phone is read back by initView to fill in the login box next time.
        MySharedPreferences.save("cp", bean.getCar());
        //保存用户信息
        bean.setIsLogin(true);
        // The driver is marked logged in before it is handed to GlobalInfo and saved, so the
        // stored copy carries the flag.
        GlobalInfo.setDriverBean(bean);
        try {
            Dao.getInstance(getApplicationContext()).saveOrUpdate(bean);
            L.e("数据保存成功" + "-" + bean.getId());
        } catch (DbException e) {
            e.printStackTrace();
            L.e("数据保存失败");
            // On a DbException the Driver table is dropped and the save is retried once, which
            // discards any rows already stored; a second failure is only logged.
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // System.exit(0) ends the whole process after finish, so back on this screen quits the
            // app instead of returning to an earlier screen.
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
