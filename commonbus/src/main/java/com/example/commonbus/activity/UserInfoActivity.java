/*
 * Reads the driver once from GlobalInfo in onCreate and fills each label with a prefix string, a
 * fullwidth colon and the value.
 */
package com.example.commonbus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.commonbus.R;
import com.example.commonbus.bean.Driver;
import com.example.commonbus.tool.GlobalInfo;
import com.squareup.picasso.Picasso;

/**
 * The logged-in driver's details: icon, phone and car plate.
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        Driver driver = GlobalInfo.getUserInfo(this);
        ((TextView) findViewById(R.id.phone)).setText(getString(R.string.phone_hint) + "：" + driver.getPhone());
        ((TextView) findViewById(R.id.car)).setText(getString(R.string.car_no) + "：" + driver.getCar());
        // The icon is loaded only when it is non-empty and not the text null. Picasso shows the
        // launcher icon while loading and its own image on failure; otherwise the layout's default
        // image stays.
        if (!TextUtils.isEmpty(driver.getIcon()) && !"null".equals(driver.getIcon())) {
            Picasso.with(this).load(driver.getIcon()).placeholder(R.mipmap.ic_launcher)
                    .error(R.drawable.ic_user_icon_not_network).into((ImageView) findViewById(R.id.iv_icon));
        }
    }
}
