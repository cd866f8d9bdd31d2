package com.example.commonbuss.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.commonbuss.R;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.tool.GlobalInfo;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.CommonUtils;

/**
 * The logged-in driver's details: phone, car and the line's first and last stop.
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        Driver driver = GlobalInfo.getUserInfo(this);
        if (driver == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.phone)).setText("手机号：" + driver.getPhone());
        ((TextView) findViewById(R.id.no)).setText("车辆：" + driver.getCar());
        String line = "未设置";
        if (!CommonUtils.IsEmptyList(MyApplication.list_driver) && MyApplication.list_driver.size() > 1) {
            line = MyApplication.list_driver.get(0).getTitle() + " - "
                    + MyApplication.list_driver.get(MyApplication.list_driver.size() - 1).getTitle();
        }
        ((TextView) findViewById(R.id.title)).setText("线路：" + line);
    }
}
