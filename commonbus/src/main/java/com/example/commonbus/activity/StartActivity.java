/*
 * Has no layout of its own: it picks the next screen and finishes right away, so back from that
 * screen does not return here.
 */
package com.example.commonbus.activity;

import android.os.Bundle;

import com.example.commonbus.bean.Driver;
import com.example.commonbus.tool.GlobalInfo;

/**
 * Launcher: a driver stored by LoginActivity and still logged in goes straight to the main screen,
 * anyone else to the login screen.
 */
public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Driver driver = GlobalInfo.getUserInfo(this);
        openActivity(driver != null && driver.isLogin() ? MainActivity.class : LoginActivity.class);
        finish();
    }
}
