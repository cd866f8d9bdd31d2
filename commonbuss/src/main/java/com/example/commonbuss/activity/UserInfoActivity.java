/*
 * A read-only screen filled once in onCreate from GlobalInfo.getUserInfo, with no network calls.
 * Each text is a fixed label followed by the driver's phone or car.
 */
package com.example.commonbuss.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.commonbuss.R;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.tool.GlobalInfo;

/**
 * The logged-in driver's details: phone and car.
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        Driver driver = GlobalInfo.getUserInfo(this);
        ((TextView) findViewById(R.id.phone)).setText("手机号：" + driver.getPhone());
        ((TextView) findViewById(R.id.no)).setText("车辆：" + driver.getCar());
    }
}
