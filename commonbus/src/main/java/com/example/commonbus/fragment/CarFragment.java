/*
 * Shows the driver's bound bus on a Baidu map and lets the driver report a departure to the
 * server. When the view is first created, the fragment requests the car's status and its station
 * list, then draws the stations as start, waypoint and end markers. While resumed, it polls
 * passenger positions every 10 seconds and draws them only at zoom 16 or more. The driver departs
 * through a direction dialog whose result is posted to the server. A broadcast receiver and an
 * event-bus subscriber both re-request the status, and a status of "no_exist" or a missing user
 * logs the driver out.
 */
package com.example.commonbus.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.example.commonbus.R;
import com.example.commonbus.activity.LoginActivity;
import com.example.commonbus.bean.Driver;
import com.example.commonbus.bean.PassengerPositionBean;
import com.example.commonbus.tool.AppLocation;
import com.example.commonbus.tool.GlobalInfo;
import com.example.commonbus.tool.MyApplication;
import com.example.commonbus.utils.CommonUtils;
import com.example.commonbus.utils.Dao;
import com.example.commonbus.utils.HttpHelper;
import com.example.commonbus.utils.JsonUtils;
import com.example.commonbus.utils.L;
import com.example.commonbus.utils.LogUtils;
import com.example.commonbus.utils.SeismicWaveView;
import com.example.commonbus.utils.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示地图的Fragment
 */
public class CarFragment extends Fragment {

    /**
     * Taken from mMapView in initView and null until then; every marker and info window in this
     * class goes through it.
     */
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private BitmapDescriptor mCurrentMarker;

    private static Context mContext;
    private ListView FunctionList;
    /**
     * Direction reported by the server; showOverlay treats null as "1", and "0" swaps the start
     * and end icons.
     */
    private String mDirection;
    /**
     * Departure state from the server: "0" means the bus may depart and "1" means it has already
     * departed.
     */
    private String mType;
    // 定位相关
    boolean isFirstLoc = true;// 是否首次定位
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private boolean isTouchMoveMapView = true;
    private Driver driverBean;// 绑定的公交车的信息

    /**
     * Cached across view re-creations so the map and its markers survive; onCreateView returns
     * this same view each time.
     */
    private View view;
    /**
     * Markers drawn by showOverlay, kept so that a redraw can remove them first and not stack
     * duplicates.
     */
    private List<Marker> stopMarkerList;
    @ViewInject(R.id.btn_start)
    private Button btn_start;
    @ViewInject(R.id.btn_end)
    private Button btn_end;
    @ViewInject(R.id.seismicwaveview)
    private SeismicWaveView seismicWaveView;
    @ViewInject(R.id.debug)
    private TextView debug;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Passenger markers from showPassengerOverlay, removed and rebuilt on each redraw.
     */
    private List<Marker> passengerPositionMarkerList;
    private MessageReceiver mMessageReceiver;
    /**
     * Built once, on the first status request, and reused by later requests along with its
     * callback.
     */
    private HttpHelper helperStatus;


    public CarFragment() {
        LogUtils.ee("创建地图Fragment");
    }

    /**
     * Inflates only once. On later calls the cached view is detached from its old parent, because
     * Android throws if a view that already has a parent is added to another one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_fra_map, container,
                    false);

            LogUtils.ee("CarFragment is null");
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            LogUtils.ee("CarFragment is not null");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the @ViewInject fields and the @OnClick method; the buttons and the wave view are
        // null until this runs.
        ViewUtils.inject(this, view);
        // Data is requested only on this instance's first view creation, a restored instance
        // included. The receiver and the event bus registration below run every time the view is
        // created and are undone in onDestroyView.
        if (mMapView == null) {// 仅在首次创建时请求数据
            carStatusFromNet();// 请求车辆状态

            // initView sets mMapView, so later view creations skip this whole block and keep the
            // existing map and markers.
            initView();// 初始化数据

            // 请求所有站点的位置信息
            linesFromNet();
        }
        registerMessageReceiver();// 注册广播
        MyApplication.getBus().register(this);// 注册eventBus
        // Starts grey; curNetStatus can recolor it with a color string from the event bus.
        if (debug != null) {
            debug.setBackgroundColor(Color.parseColor("#cccccc"));
        }
    }

    /**
     * 接收eventBus消息：颜色值则更新调试区背景，否则重新请求车辆状态
     *
     * @param color 颜色值或其他通知
     */
    @Subscribe
    public void curNetStatus(String color) {
        // A null post is ignored. A string containing "#", such as "#ff0000", is parsed as a
        // color; any other string re-requests the car status.
        if (color != null) {
            if (color.contains("#")) {
                if (debug != null) {
                    debug.setBackgroundColor(Color.parseColor(color));
                }
            } else {
                carStatusFromNet();
            }
        }
    }

    /**
     * 请求车辆状态
     */
    public void carStatusFromNet() {
        // Lazily creates the helper and its listener, so repeated calls reuse one callback.
        if (helperStatus == null) {
            helperStatus = new HttpHelper();
            helperStatus.setOnCallBackListener(new HttpHelper.CallBackListener() {

                @Override
                public void onSuccess(String info) {
                    isNetWorking = true;
                    LogUtils.ee("remind2----" + info);
                    String status = JsonUtils.getJsonString(info, "status");
                    mDirection = JsonUtils.getJsonString(info, "direction");
                    mType = JsonUtils.getJsonString(info, "type");
                    // True only for status "ok" with type "1". For example, "ok" with type "0"
                    // gives false and leaves the stations undrawn by this callback.
                    AppLocation.isGetOn = "ok".equals(status) && "1".equals(mType);
                    if (AppLocation.isGetOn) {
                        showOverlay();
                    }
                    // Marks the server check as finished, whatever the status turned out to be.
                    AppLocation.isNetWorkDone = true;
                    if ("ok".equals(status)) {
                        if ("0".equals(mType)) {// 可以发车
                            btn_start.setClickable(true);
                            btn_start.setText(R.string.go);
                            btn_start.setBackgroundResource(R.drawable.boss);
                        } else if ("1".equals(mType)) {// 已经发车
                            btn_start.setClickable(false);
                            seismicWaveView.stop();
                            btn_start.setText(R.string.going);
                            btn_start.setBackgroundResource(R.drawable.btn_gray);
                            btn_start.getBackground().setAlpha(240);

                        }
                    } else if ("no_exist".equals(status)) {
                        // The server does not know this car, so the driver is logged out.
                        exit();
                    } else {
                        Toast.makeText(getActivity(), R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    e.printStackTrace();
                    LogUtils.ee(e.toString());
                    isNetWorking = true;

                }
            });
        }
        RequestParams params = new RequestParams();
        try {
            // Reading the bound car sits inside the try, so any exception here, such as missing
            // user info, shows the re-login toast and logs out.
            String cp = GlobalInfo.getUserInfo(getActivity()).getCar();
            params.addBodyParameter("cp", cp);
            LogUtils.ee(URL.startOut + "?cp=" + cp);
            helperStatus.startNetWork(HttpRequest.HttpMethod.POST,
                    URL.startOut, params, getActivity(), null, false);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.login_again, Toast.LENGTH_SHORT).show();
            exit();
            e.printStackTrace();
        }
    }

    /**
     * Marks the user as logged out and saves that. If saving fails, it drops the Driver table
     * instead. It then opens LoginActivity and finishes every activity, and any exception along
     * the way is only printed.
     */
    private void exit() {
        try {
            GlobalInfo.getUserInfo(getActivity()).setIsLogin(false);
            try {
                Dao.getInstance(getActivity().getApplicationContext()).update(
                        GlobalInfo.getUserInfo(getActivity()));
            } catch (DbException e) {
                // 更新失败时删除Driver表
                Dao.getInstance(getActivity().getApplicationContext())
                        .dropTable(Driver.class);
                e.printStackTrace();
            }
            // Uses the application context, which stays valid after the activities are finished on
            // the next line.
            Intent intent = new Intent(getActivity().getApplicationContext(),
                    LoginActivity.class);
            startActivity(intent);
            MyApplication.finishAllActivity();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message schedules the next one 10 seconds later, so a single sendEmptyMessage
            // in onResume starts the polling chain. onPause clears isRun and removes the pending
            // message, so the chain stops and a quick resume starts only one.
            if (isRun) {
                getPassengerPosition();
                sendEmptyMessageDelayed(0, 10 * 1000);
            }
        }
    };
    /**
     * Redraws passengers only when the zoom crosses mZoom (16), not on every pan or small zoom
     * change.
     */
    private BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
            // A redraw is needed only when the zoom crosses the threshold. For example, 17 to 15.5
            // crosses it and the passengers are cleared, while 17 to 16.5 does not cross it and
            // nothing is redrawn.
            if (((curZoom >= mZoom && mapStatus.zoom < mZoom) || (curZoom < mZoom && mapStatus.zoom >= mZoom))) {
                showPassengerOverlay(mapStatus.zoom);
            }
            // curZoom starts at 0, below mZoom, so the first change to 16 or more draws the
            // passengers.
            curZoom = mapStatus.zoom;
            // Any map movement closes an open marker info window.
            mBaiduMap.hideInfoWindow();
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
        }
    };

    /**
     * Called every 10 seconds by the handler while the fragment is resumed. It replaces the
     * passenger list from the server response and redraws the passengers.
     */
    private void getPassengerPosition() {
        if (helperPosition == null) {
            helperPosition = new HttpHelper();
            helperPosition.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String info) {
                    L.e(info);
                    try {
                        // If "datas" is missing, the previous passenger list and markers are left
                        // as they are.
                        String datas = JsonUtils.getJsonString(info, "datas");
                        if (datas != null) {
                            JSONArray array = new JSONArray(datas);
                            // A fresh list on each response, so only the passengers from the
                            // latest poll are drawn.
                            positionBeanList = new ArrayList<>();
                            int len = array.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject object = array.getJSONObject(i);
                                // Each stop object holds its stopId and a "passengers" array, and
                                // each passenger becomes one bean tagged with that stopId. For
                                // example, two stops with 3 and 1 passengers give 4 beans.
                                JSONArray jsonArray = object.getJSONArray("passengers");
                                int l = jsonArray.length();
                                for (int k = 0; k < l; k++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    PassengerPositionBean bean = new PassengerPositionBean();
                                    bean.setStopId(object.getString("stopId"));
                                    bean.setSchoolNo(jsonObject.getString("schoolNo"));
                                    bean.setJd(jsonObject.getDouble("jd"));
                                    bean.setWd(jsonObject.getDouble("wd"));
                                    bean.setName(jsonObject.getString("name"));
                                    positionBeanList.add(bean);
                                }
                            }
                            // Draws at the current zoom, so below 16 this call only clears the old
                            // markers.
                            showPassengerOverlay(mBaiduMap.getMapStatus().zoom);
                        }

                    } catch (JSONException e) {
                        // A malformed entry ends parsing, and the redraw above is skipped for that
                        // response.
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }
        RequestParams params = new RequestParams();
        // Posts the bound car's identifier; the server chooses the passengers.
        String cp = GlobalInfo.getUserInfo(getActivity()).getCar();
        params.addBodyParameter("cp", cp);
        L.e(URL.otherPosition + "?cp=" + cp);
        helperPosition.startNetWork(HttpRequest.HttpMethod.POST, URL.otherPosition, params, getActivity(), null, false);
    }


    /**
     * 初始化Views
     */
    private void initView() {
        //地图初始化
        if (mMapView == null) {
            // Looked up in the cached view, so this happens only once per fragment instance.
            mMapView = (MapView) view.findViewById(R.id.mapView);
            mMapView.showZoomControls(false);// 不显示放大缩小按钮
            mBaiduMap = mMapView.getMap();
        }

        if (mBaiduMap != null) {
            // Turns on the location layer that setMyPoint feeds with setMyLocationData.
            mBaiduMap.setMyLocationEnabled(true);
            // 设置初始的地图缩放比例
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(17);
            mBaiduMap.animateMapStatus(mapStatusUpdate);
            // Shows a marker's title in an info window, for station and passenger markers alike.
            mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_cellphone);
            // NORMAL mode does not follow the device, so setMyPoint re-centers the map on each fix
            // itself.
            mBaiduMap
                    .setMyLocationConfigeration(new MyLocationConfiguration(
                            MyLocationConfiguration.LocationMode.NORMAL, true,
                            mCurrentMarker));
            mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);

        }
        AppLocation.getInstance().checkIsLive(getActivity());
        AppLocation.getInstance().startLocation();
        // Replaces any earlier listener on the shared AppLocation instance with one bound to this
        // fragment.
        AppLocation.getInstance().setOnLocationListener(new AppLocation.LocationListener() {
            @Override
            public void onMyReceiveLocation(BDLocation location) {
                if (location != null) {
                    // Only re-centers while the fragment is visible, so hidden tabs don't move the
                    // map.
                    if (location != null && mMapView != null

                            && isVisible()) {
                        setMyPoint(location);
                    }
                }
            }
        });

        // Applies the last known fix at once, so the map centers before the next location callback
        // arrives.
        if (AppLocation.location != null) {
            setMyPoint(AppLocation.location);
        }

    }

    /**
     * btn_end and debug are bound here but fall through to the default branch and do nothing.
     */
    @OnClick({R.id.btn_start, R.id.btn_end, R.id.debug}) // 给带注解的控件设置click监听器，并绑定该方法
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_start:// 确认发车
                // The wave animation starts as soon as the dialog opens, before the driver picks a
                // direction or cancels.
                showDialog();
                seismicWaveView.start();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog on every click; the dialog field keeps the latest one so the button
     * listeners can dismiss it.
     */
    private void showDialog() {
        builder = new AlertDialog.Builder(getActivity());
        View window_view = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_choose_icon, null);
        builder.setView(window_view);
        // 获取控件id
        Button btn_go_school = (Button) window_view
                .findViewById(R.id.btn_go_school);
        Button btn_leave_school = (Button) window_view
                .findViewById(R.id.btn_leave_school);
        Button button_cancel = (Button) window_view.findViewById(R.id.btn_cancel);
        // Labels the two directions with the first and last station titles. The go button sends
        // "0" and the leave button sends "1".
        if (list_driver != null && list_driver.size() > 0) {
            String firstTitle = list_driver.get(0).getTitle();
            if (!TextUtils.isEmpty(firstTitle)) {
                btn_go_school.setText("去往" + firstTitle + "方向");
            }
            String lastTitle = list_driver.get(list_driver.size() - 1).getTitle();
            if (!TextUtils.isEmpty(lastTitle)) {
                btn_leave_school.setText("去往" + lastTitle + "方向");

            }
        }

        btn_go_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                departFromNet("0", false);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        btn_leave_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                departFromNet("1", false);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // show() returns the dialog before any button can be clicked, so the listeners above see
        // it set.
        dialog = builder.show();
    }

    HttpHelper httpHelper;

    /**
     * Created on the first departure and reused after that, including by the forced retry from the
     * range dialog.
     */
    HttpHelper helperDepart;

    /**
     * schoolstatus is the direction chosen in the dialog. isForceGo adds isForceGo=yes, which is
     * used only after the driver confirms departing from outside the allowed range.
     */
    public void departFromNet(String schoolstatus,
                              final boolean isForceGo) {
        // Lazily builds the callback once. It handles four outcomes: departed, outside the range
        // (which asks to force the departure), status "no", and any other status carrying a server
        // message.
        if (helperDepart == null) {
            helperDepart = new HttpHelper();
            helperDepart.setOnCallBackListener(new HttpHelper.CallBackListener() {

                @Override
                public void onSuccess(String info) {
                    L.e(info);
                    String status = JsonUtils.getJsonString(info, "status");
                    final String msg = JsonUtils.getJsonString(info, "msg");
                    // Marks the server check as finished before the outcome is handled.
                    AppLocation.isNetWorkDone = true;
                    if ("ok".equals(status)) {
                        final String goCar = JsonUtils.getJsonString(info,
                                "goCar");
                        mType = JsonUtils.getJsonString(info, "type");
                        if (mType != null) {
                            // Updated only when the response carries a type, so an "ok" without
                            // one keeps the previous value.
                            AppLocation.isGetOn = "1".equals(mType);
                        }
                        if ("ok".equals(goCar)) {
                            btn_start.setClickable(false);
                            btn_start.setBackgroundResource(R.drawable.btn_gray);
                            btn_start.setText(R.string.going);
                            mDirection = JsonUtils.getJsonString(info,
                                    "direction");
                            // Redraws the stations with the new direction's start and end icons.
                            showOverlay();

                        } else if ("no".equals(goCar)) {
                            // The retry sends the direction returned by the server rather than the
                            // one first chosen, with isForceGo set to true.
                            final String schoolStatus = JsonUtils.getJsonString(
                                    info, "schoolStatus");
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("提示")
                                    .setMessage("您不在" + msg + "发车范围内，是否发车？");
                            builder.setPositiveButton("发车", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    departFromNet(schoolStatus, true);
                                }
                            }).setNegativeButton("取消", null).show();

                        }

                    } else if ("no".equals(status)) {
                        // Departure refused, so the button is re-enabled for another try.
                        Toast.makeText(getActivity(),
                                R.string.net_error, Toast.LENGTH_SHORT).show();
                        btn_start.setClickable(true);
                        btn_start.setText(R.string.go);
                    } else if (msg != null) {
                        Toast.makeText(getActivity(),
                                msg, Toast.LENGTH_SHORT).show();
                        // The server message "已发车" means the bus already departed, so the button
                        // is disabled as in the departed state.
                        if ("已发车".equals(msg)) {
                            btn_start.setClickable(false);
                            btn_start.setText("您已发车");
                            btn_start.setBackgroundResource(R.drawable.btn_gray);
                            btn_start.getBackground().setAlpha(240);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    e.printStackTrace();
                    LogUtils.ee(e.toString());
                }
            });
        }

        RequestParams params = new RequestParams();
        String cp = GlobalInfo.getUserInfo(getActivity()).getCar();
        params.addBodyParameter("type", "1");
        params.addBodyParameter("SCHOOLSTATUS", schoolstatus);
        params.addBodyParameter("cp", cp);
        if (isForceGo) {
            params.addBodyParameter("isForceGo", "yes");
        }
        // IMEI is optional: if reading it throws, the parameter is left out and the log shows an
        // empty value.
        String IMEI = "";
        try {
            IMEI = CommonUtils.getImei(getActivity());
            params.addBodyParameter("imei", IMEI);
            L.e("------imei=" + IMEI);
        } catch (Exception e) {
        }
        // Version code is optional in the same way.
        String versionCode = "";
        try {
            versionCode = "" + CommonUtils.getVersionCode(getActivity());
            params.addBodyParameter("versionCode", versionCode);
            L.e("------versionCode=" + versionCode);
        } catch (Exception e) {
        }

        params.addBodyParameter("model", Build.MODEL);
        params.addBodyParameter("brand", Build.BRAND);
        // Checked after the parameters are built; without a location fix no request is sent and
        // only the toast appears.
        if (AppLocation.location == null) {// 尚未定位，不发车
            Toast.makeText(getActivity(), R.string.no_location, Toast.LENGTH_SHORT).show();
            return;
        }
        // wd carries the latitude and jd the longitude, the same pairing used when stations and
        // passengers are parsed.
        params.addBodyParameter("wd", AppLocation.location.getLatitude() + "");
        params.addBodyParameter("jd", AppLocation.location.getLongitude() + "");

        LogUtils.ee(URL.startOut + "?cp=" + cp + "&wd="
                + AppLocation.location.getLatitude() + "&jd="
                + AppLocation.location.getLongitude() + "&type=1&SCHOOLSTATUS="
                + schoolstatus + "&imei=" + IMEI + "&versionCode=" + versionCode);
        helperDepart.startNetWork(HttpRequest.HttpMethod.POST, URL.startOut,
                params, getActivity(), null, true);
    }


    /**
     * 设置从定位服务返回的当前信息
     */
    private void setMyPoint(BDLocation location) {
        // Each fix is drawn with a fixed accuracy of 300 and direction 0, and the map is
        // re-centered on it.
        if (mBaiduMap != null && location != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(300f).direction(0).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * Created eagerly, and linesFromNet sets its callback again on each call.
     */
    HttpHelper helper = new HttpHelper();
    HttpHelper helperPosition;

    /**
     * Stations in route order. The first and last entries get the start and end icons and label
     * the dialog directions. It starts empty, so showOverlay draws nothing until the stations
     * arrive.
     */
    private List<Driver> list_driver = new ArrayList<>();
    /**
     * Passengers are drawn only at this zoom or above.
     */
    private float mZoom = 16;
    /**
     * Last zoom seen by the map listener; starting at 0 makes the first change to 16 or more draw
     * the passengers.
     */
    private float curZoom = 0;
    List<PassengerPositionBean> positionBeanList;

    /**
     * 请求并解析车站信息
     */
    public void linesFromNet() {
        // Parses the station array and draws it. Type "0" asks for stations, while departFromNet
        // posts type "1" to a different URL.
        helper.setOnCallBackListener(new HttpHelper.CallBackListener() {

            @Override
            public void onSuccess(String info) {
                LogUtils.ee("carStation" + info);
                try {
                    Type type = new TypeToken<ArrayList<Driver>>() {
                    }.getType();

                    // A JSON array becomes a list of Driver. A non-array body throws and reaches
                    // the outer catch with list_driver unchanged, and a null result is handled by
                    // showOverlay's null check.
                    list_driver = new Gson().fromJson(info, type);
                    try {
                        // Has its own try so drawing errors, such as an unparsable coordinate, are
                        // not reported as a parse failure.
                        showOverlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    LogUtils.ee("carStation 解析数据异常");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
        RequestParams params = new RequestParams();
        String cp = GlobalInfo.getUserInfo(getActivity()).getCar();
        params.addBodyParameter("cp", cp);
        params.addBodyParameter("type", "0");
        LogUtils.ee(URL.carStation + "?cp=" + cp + "&type=0");
        helper.startNetWork(HttpRequest.HttpMethod.POST, URL.carStation, params,
                getActivity(), "加载中", false);
    }

    boolean isNetWorking = false;

    /**
     * 获取POI搜索结果，包括searchInCity，searchNearby，searchInBound返回的搜索结果
     */
    public void onGetPoiResult(PoiResult result) {
        // A null or not-found result is ignored, and any error other than NO_ERROR also draws
        // nothing.
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {

            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // clear() removes every overlay, including the station and passenger markers, until
            // they are drawn again.
            mBaiduMap.clear();
            PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result);
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     * Returns true from onPoiClick after the default handling, reporting the click as handled.
     */
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            return true;
        }
    }

    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";

    /**
     * Reacts only to MESSAGE_RECEIVED_ACTION; a "type" extra of "0" re-requests the car status,
     * and other types are ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                intent.getStringExtra(KEY_MESSAGE);
                String type = intent.getStringExtra("type");
                if ("0".equals(type)) {
                    carStatusFromNet();
                }

            }
        }
    }

    /**
     * The sender must broadcast this exact action for the receiver to match.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.school.bus.MESSAGE_RECEIVED_ACTION";

    /**
     * 注册广播
     */
    public void registerMessageReceiver() {
        // A new receiver on every view creation; the field holds the latest one, which is the one
        // onDestroyView unregisters.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority affects only ordered broadcasts, where it places this receiver ahead of
        // lower-priority ones.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        getActivity().registerReceiver(mMessageReceiver, filter);
    }


    /**
     * 在地图上标出公交车站
     */

    private void showOverlay() {
        // Called from the station, status and departure callbacks; it returns early until the
        // station list is non-empty.
        if (list_driver == null || list_driver.size() == 0) {
            return;
        }

        // Previous station markers are removed first so redraws don't pile up.
        if (stopMarkerList == null) {
            stopMarkerList = new ArrayList<>();
        } else {
            for (Marker marker : stopMarkerList) {
                if (marker != null) {
                    marker.remove();
                }
            }
            stopMarkerList.clear();
        }

        BitmapDescriptor FirstBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.start);
        BitmapDescriptor stopBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.waypoint);
        BitmapDescriptor EndBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.end);
        // Null direction defaults to "1", which keeps the start icon on the first station.
        if (mDirection == null) {
            mDirection = "1";
        }
        // Direction "0" swaps the icons. For example, with 5 stations, index 0 gets the end icon,
        // index 4 gets the start icon and indices 1 to 3 get waypoints.
        if ("0".equals(mDirection)) {
            BitmapDescriptor bitmap1 = FirstBitmap;
            FirstBitmap = EndBitmap;
            EndBitmap = bitmap1;
        }
        int length = list_driver.size();
        for (int i = 0; i < length; i++) {
            Driver stop = list_driver.get(i);
            String title = stop.getTitle();
            stop.getSubTitle();
            // A coordinate that is not a number throws NumberFormatException and stops the loop;
            // markers already added stay on the map.
            double dwd = Double.parseDouble(stop.getWd());
            double djd = Double.parseDouble(stop.getJd());
            LatLng point = new LatLng(dwd, djd);
            //构建MarkerOption,用于在地图上添加Marker
            MarkerOptions option;
            // With a single station, index 0 is also the last, so it gets the first icon.
            if (i == 0) {
                option = new MarkerOptions().position(point).icon(FirstBitmap);
            } else if (i == length - 1) {
                option = new MarkerOptions().position(point).icon(EndBitmap);
            } else {
                option = new MarkerOptions().position(point).icon(stopBitmap);
            }
            //在地图上添加Marker，并显示
            Marker marker = (Marker) mBaiduMap.addOverlay(option);
            // The title is what the marker click listener shows in the info window.
            marker.setTitle(title);
            stopMarkerList.add(marker);
        }
    }

    /**
     * Always clears the old passenger markers and redraws them only at zoom 16 or above. For
     * example, at zoom 15 it only clears.
     */
    private void showPassengerOverlay(float zoom) {
        if (passengerPositionMarkerList == null) {
            passengerPositionMarkerList = new ArrayList<>();
        } else {
            for (Marker marker : passengerPositionMarkerList) {
                if (marker != null) {
                    marker.remove();
                }
            }
            passengerPositionMarkerList.clear();
        }
        if (zoom >= mZoom) {
            BitmapDescriptor passengerBitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_position_start);

            if (positionBeanList == null || positionBeanList.size() == 0) {
                return;
            }

            int size = positionBeanList.size();
            for (int i = 0; i < size; i++) {
                PassengerPositionBean bean = positionBeanList.get(i);
                LatLng point = new LatLng(bean.getWd(), bean.getJd());
                //构建MarkerOption,用于在地图上添加Marker
                MarkerOptions option = new MarkerOptions().zIndex(0).position(point).icon(passengerBitmap);
                //在地图上添加Marker，并显示
                Marker marker = (Marker) mBaiduMap.addOverlay(option);
                marker.setTitle(bean.getName());
                passengerPositionMarkerList.add(marker);
            }
        }

    }

    /**
     * Builds a white text bubble from the marker title and shows it above the marker. Clicking the
     * bubble hides it.
     */
    private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            //创建InfoWindow展示的view
            TextView text = new TextView(getActivity());
            text.setBackgroundResource(R.drawable.location_tips);
            text.setPadding(30, 20, 30, 50);
            text.setTextColor(Color.WHITE);
            //需要marker携带的信息
            text.setText(marker.getTitle());
            LatLng ll = marker.getPosition();
            // The -47 y offset lifts the bubble above the marker icon instead of covering it.
            InfoWindow mInfoWindow = new InfoWindow(
                    BitmapDescriptorFactory.fromView(text), ll, -47,
                    new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                            mBaiduMap.hideInfoWindow();
                        }
                    });
            mBaiduMap.showInfoWindow(mInfoWindow);
            // Returning false reports the click as not consumed.
            return false;
        }
    };


    @Override
    public void onResume() {
        // Polling and map resume run only once the map exists. The first message is handled after
        // onResume returns, when isRun is already true.
        if (mMapView != null) {
            mMapView.setVisibility(View.VISIBLE);
            mMapView.onResume();
            handler.sendEmptyMessage(0);
            isRun = true;
        }
        super.onResume();
    }

    boolean isRun = true;

    @Override
    public void onPause() {
        // Stops the polling chain and pauses the map; onResume starts both again.
        if (mMapView != null) {
            mMapView.setVisibility(View.INVISIBLE);
            mMapView.onPause();
            isRun = false;
            handler.removeMessages(0);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The receiver and the bus registration are made at each view creation, so they are undone
        // here. The call is guarded because unregistering a receiver that is not registered throws.
        try {
            getActivity().unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.getBus().unregister(this);
        super.onDestroyView();

    }

    int isAlive = 0;

    /**
     * Stops location updates and destroys the map only here, since the view, and with it the map,
     * is kept across onDestroyView.
     */
    @Override
    public void onDestroy() {
        AppLocation.getInstance().stop();
        LogUtils.ee("CarFragment onDestroy");
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();

    }
}
