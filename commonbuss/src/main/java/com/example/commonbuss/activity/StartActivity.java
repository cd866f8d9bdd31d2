/*
 * A routing screen with no layout: onCreate reads the stored driver once, opens the chosen screen
 * and finishes at once, so back navigation never lands here.
 */
package com.example.commonbuss.activity;

import android.os.Bundle;

import com.example.commonbuss.activity.login.LoginActivity;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.tool.GlobalInfo;

/**
 * Launcher: a stored driver still logged in goes straight to the main screen, anyone else to login.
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
