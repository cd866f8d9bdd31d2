/*
 * Shows the start and end stops of a route and lets the user replace either one. Initial values
 * come from the drivers list in MyApplication. Tapping a stop opens LineSearchActivity for a
 * result, and a returned PoiInfo is posted to the server together with the car from the saved user
 * info. The labels change only after the server answers "ok", and a "setLine" event goes out on
 * the app bus after every successful response.
 */
package com.example.commonbuss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.example.commonbuss.R;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.tool.GlobalInfo;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.CommonUtils;
import com.example.commonbuss.utils.HttpHelper;
import com.example.commonbuss.utils.JsonUtils;
import com.example.commonbuss.utils.L;
import com.example.commonbuss.utils.URL;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 确定路线
 */
public class LineActivity extends BaseActivity {

    /**
     * Request codes for the two pickers; the chosen code is also sent to the server as orderId, so
     * 0 means start and 1 means end.
     */
    private final static int code_start = 0;
    private final static int code_end = 1;

    /**
     * Set by onActivityResult just before updateStop and read again inside the shared HTTP
     * callback, so they must still describe the pending request when the answer arrives.
     */
    private int mRequestCode;
    private PoiInfo mPoiInfo;
    HttpHelper helperStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);
        ViewUtils.inject(this);
        initView();
    }

    @ViewInject(R.id.tv_start)
    private TextView tv_start;
    @ViewInject(R.id.tv_start_address)
    private TextView tv_start_address;

    @ViewInject(R.id.tv_end)
    private TextView tv_end;
    @ViewInject(R.id.tv_end_address)
    private TextView tv_end_address;

    private void initView() {
        getIntent().getBundleExtra("line");

        // A single driver entry is placed by its stopId (0 start, 1 end, other values show
        // nothing); with two or more entries the first two fill start and end and the rest are
        // ignored.
        if (!CommonUtils.IsEmptyList(MyApplication.list_driver)) {
            if (MyApplication.list_driver.size() == 1) {
                Driver driver = MyApplication.list_driver.get(0);
                if (driver != null) {
                    int stopId = driver.getStopId();
                    if (stopId == 0) {
                        setMess(tv_start, tv_start_address, driver);
                    } else if (stopId == 1) {
                        setMess(tv_end, tv_end_address, driver);
                    }
                }
            } else {
                setMess(tv_start, tv_start_address, MyApplication.list_driver.get(0));
                setMess(tv_end, tv_end_address, MyApplication.list_driver.get(1));
            }
        }
    }

    /**
     * A null driver leaves both labels unchanged.
     */
    private void setMess(TextView tv_name, TextView tv_addr, Driver driver) {
        if (driver != null) {
            tv_name.setText(driver.getTitle());
            tv_addr.setText(driver.getAddress());
        }
    }

    @OnClick({R.id.layout_start, R.id.layout_end})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.layout_start:
                Intent i1 = new Intent(this, LineSearchActivity.class);
                startActivityForResult(i1, code_start);
                break;
            case R.id.layout_end:
                Intent i2 = new Intent(this, LineSearchActivity.class);
                startActivityForResult(i2, code_end);
                break;
        }
    }

    private void updateStop() {
        // The helper and its callback are built once and reused for every later save.
        if (helperStop == null) {
            helperStop = new HttpHelper();
            helperStop.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String info) {
                    L.e(info);
                    String status = JsonUtils.getJsonString(info, "status");
                    String msg = JsonUtils.getJsonString(info, "msg");
                    Toast(msg);
                    // The server message is toasted either way; only the status "ok" updates the
                    // labels.
                    if ("ok".equals(status)) {
                        if (mRequestCode == code_start) {
                            tv_start.setText(mPoiInfo.name);
                            tv_start_address.setText(mPoiInfo.address);
                        } else if (mRequestCode == code_end) {
                            tv_end.setText(mPoiInfo.name);
                            tv_end_address.setText(mPoiInfo.address);
                        }
                    }
                    // Posted whatever the status, so subscribers refresh even when the save was
                    // rejected.
                    MyApplication.getBus().post("setLine");
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }
        // Needs the stored user and an mPoiInfo with a location; longitude goes in jd and latitude
        // in wd, both as decimal strings.
        RequestParams params = new RequestParams();
        Driver driver = GlobalInfo.getUserInfo(this);
        params.addBodyParameter("cp", driver.getCar());
        String jd = mPoiInfo.location.longitude + "";
        params.addBodyParameter("jd", jd);
        String wd = mPoiInfo.location.latitude + "";
        params.addBodyParameter("wd", wd);
        params.addBodyParameter("title", mPoiInfo.name);
        params.addBodyParameter("address", mPoiInfo.address);
        params.addBodyParameter("orderId", mRequestCode + "");

        L.e(URL.upAddress + "?cp=" + driver.getCar() + "&jd=" + jd + "&wd=" + wd + "&title=" + mPoiInfo.name + "&address=" + mPoiInfo.address + "&orderId=" + mRequestCode);
        helperStop.startNetWork(HttpRequest.HttpMethod.POST, URL.upAddress, params, this, "保存中", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled search or a result without poiInfo leaves everything unchanged and sends
        // nothing.
        if (resultCode == RESULT_OK) {
            PoiInfo poiInfo = data.getParcelableExtra("poiInfo");
            if ((requestCode == code_start || requestCode == code_end) && poiInfo != null) {
                mPoiInfo = poiInfo;
                mRequestCode = requestCode;
                updateStop();
            }
        }
    }
}
