/*
 * Runs a driver's trip screen: a Baidu map that shows the route's stops, the driver's own position
 * and nearby passengers, plus a start button that moves the car between "ready to depart" and "en
 * route" on the server. When the view is first created, the fragment sets up the map, fetches the
 * car's status (carStatusFromNet) and loads its stops (linesFromNet). Status and departure replies
 * write mType, mDirection and a Boolean tag on btn_start, and a button click reads that tag to
 * choose the departure or arrival dialog. The stop list in MyApplication.list_driver and the
 * AppLocation flags and last fix are static state shared with other code. Otto string events and a
 * broadcast receiver trigger refetches, and a Handler polls passenger positions while the fragment
 * is resumed.
 */
package com.example.commonbuss.fragment;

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
import com.example.commonbuss.R;
import com.example.commonbuss.activity.LineActivity;
import com.example.commonbuss.activity.login.LoginActivity;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.bean.PassengerPositionBean;
import com.example.commonbuss.tool.AppLocation;
import com.example.commonbuss.tool.GlobalInfo;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.CommonUtils;
import com.example.commonbuss.utils.Dao;
import com.example.commonbuss.utils.HttpHelper;
import com.example.commonbuss.utils.JsonUtils;
import com.example.commonbuss.utils.L;
import com.example.commonbuss.utils.LogUtils;
import com.example.commonbuss.utils.SeismicWaveView;
import com.example.commonbuss.utils.URL;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乘车界面
 */
public class CarFragment extends Fragment
{

    boolean isFirstLoc = true;// 是否首次定位
    private BitmapDescriptor mCurrentMarker;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ListView FunctionList;
    /**
     * Holds a Boolean tag: true means the car may depart and false means it is en route. The tag
     * stays null until a status reply arrives, and click treats null the same as true.
     */
    @ViewInject(R.id.btn_start)
    private Button btn_start;
    @ViewInject(R.id.btn_end)
    private Button btn_end;
    @ViewInject(R.id.seismicwaveview)
    private SeismicWaveView seismicWaveView;
    @ViewInject(R.id.debug)
    private TextView debug;
    /**
     * Each of these helpers gets its listener only once, when carStatusFromNet, departFromNet or
     * getPassengerPosition first creates it, and is reused for every later request of that kind.
     */
    private HttpHelper helperStatus;
    HttpHelper httpHelper;
    HttpHelper helperDepart;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    AlertDialog alertDialog;
    /**
     * Request code passed to startActivityForResult when showCompleteLineDialog opens LineActivity
     * to set up stops.
     */
    private static final int code_line = 100;
    private View view;
    private static Context mContext;
    private Driver driverBean;
    private MessageReceiver mMessageReceiver;
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";
    /**
     * MessageReceiver filters on this action, and only intents whose "type" extra is "0" cause a
     * status refresh.
     */
    public static final String MESSAGE_RECEIVED_ACTION =
            "com.school.bus.MESSAGE_RECEIVED_ACTION";
    /**
     * Direction of the current trip, taken from status and departure replies. "0" swaps the start
     * and end stop icons in showOverlay, and a null value is set to "1" there.
     */
    private String mDirection;
    /**
     * Trip type from the server: "1" means en route (AppLocation.isGetOn) and "0" means ready to
     * depart.
     */
    private String mType;
    private boolean isTouchMoveMapView = true;
    boolean isRun=true;
    int isAlive = 0;
    /**
     * Polls passenger positions every 10000 ms (10 s) for as long as isRun stays true. onResume
     * starts the loop; onPause clears isRun and removes the pending message, so the loop stops and
     * a quick resume starts only one.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (isRun)
            {
                getPassengerPosition();
                //定时刷新乘客位置
                sendEmptyMessageDelayed(0,10000);
            }
        }
    };
    /**
     * Markers for the route stops, kept so that showOverlay can remove the old set before drawing
     * a new one instead of stacking duplicates.
     */
    private List<Marker> stopMarkerList;
    /**
     * helper and helperLine get a new listener on every call of toEndLocation and linesFromNet,
     * right before each request.
     */
    HttpHelper helper = new HttpHelper();
    HttpHelper helperLine = new HttpHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The inflated view is cached in the field and returned again when the view is recreated,
        // so the MapView inside it keeps its map, markers and listeners.
        if (view == null)
        {
            view = inflater
                    .inflate(R.layout.fragment_fra_map, container, false);
            LogUtils.ee("CarFragment is null");
        } else
        {
            // A view that still has a parent cannot be added to the new container
            // (ViewGroup.addView throws IllegalStateException), so it is detached from the old one
            // first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
            {
                parent.removeView(view);
            }
            LogUtils.ee("CarFragment is not null");
        }
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @ViewInject fields and binds the @OnClick handler. This must run before
        // anything touches btn_start, seismicWaveView or debug.
        ViewUtils.inject(this, view);

        // Network loading and map setup run only on this instance's first view creation, a restored
        // instance included.
        if (mMapView == null)
        {
            carStatusFromNet();
            initView();
            linesFromNet();
        }
        // This runs on every onViewCreated, and each call replaces mMessageReceiver with a new
        // receiver; onDestroyView unregisters it and leaves the bus.
        registerMessageReceiver();
        // Subscribes curNetStatus to String events on the app-wide Otto bus, until onDestroyView
        // unregisters it.
        MyApplication.getBus().register(this);
        if (debug != null)
            debug.setBackgroundColor(Color.parseColor("#cccccc"));
    }

    /**
     * Sorts each String event by its content, in this order: text containing "setLine" reloads the
     * stops; otherwise text containing "#" is parsed as a color for the debug bar, so "#ff0000"
     * paints it red; any other non-null text refreshes the car status. A string holding both
     * "setLine" and "#" only reloads the stops.
     */
    @Subscribe
    public void curNetStatus(String color)
    {
        if (color != null)
        {
            if (color.contains("setLine"))
            {
                linesFromNet();
            } else if (color.contains("#"))
            {
                if (debug != null)
                {
                    debug.setBackgroundColor(Color.parseColor(color));
                }
            } else
            {
                carStatusFromNet();

            }
        }
    }

    /**
     * Posts only the car plate ("cp") to URL.startOut, without the "type" parameter that
     * departFromNet adds. The reply's status, type and direction then set the button state and the
     * stop overlay.
     */
    public void carStatusFromNet()
    {
        if (helperStatus == null)
        {
            helperStatus = new HttpHelper();
            helperStatus.setOnCallBackListener(new HttpHelper.CallBackListener()
            {
                @Override
                public void onSuccess(String info)
                {
                    L.e(info);
                    isNetWorking = true;
                    String status = JsonUtils.getJsonString(info, "status");
                    mDirection = JsonUtils.getJsonString(info, "direction");
                    mType = JsonUtils.getJsonString(info, "type");
                    // isGetOn is true only when status is "ok" and type is "1". For example,
                    // status "ok" with type "0" gives false, and the stops are not redrawn here.
                    AppLocation.isGetOn=("ok".equals(status)&&"1".equals(mType));
                    if (AppLocation.isGetOn)
                        showOverlay();
                    AppLocation.isNetWorkDone=true;
                    if ("ok".equals(status))
                    {
                        if ("0".equals(mType))
                        {
                            // Ready to depart, so the next click opens the direction dialog.
                            btn_start.setTag(true);
                            btn_start.setText(R.string.go);
                            btn_start.setBackgroundResource(R.drawable.boss);
                        } else if ("1".equals(mType))
                        {
                            // En route: the wave animation stops and the next click opens the
                            // arrival dialog.
                            btn_start.setTag(false);
                            seismicWaveView.stop();
                            btn_start.setText(R.string.going);
                            btn_start.setBackgroundResource(R.drawable.btn_gray);
                            btn_start.getBackground().setAlpha(240);
                        }
                    }
                    else
                    {
                        // A "no_exist" status logs the driver out, while any other status other
                        // than "ok" only shows a network error toast.
                        if ("no_exist".equals(status))
                        {
                            exit();
                        } else
                        {
                            Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s)
                {
                    e.printStackTrace();
                    LogUtils.ee(e.toString());
                    isNetWorking = true;
                }
            });
        }
        RequestParams params = new RequestParams();
        try
        {
            // If reading the stored user or starting the request throws (for example, when no user
            // info is stored), the driver is told to log in again and is logged out.
            String cp = GlobalInfo.getUserInfo(getActivity()).getCar();
            params.addBodyParameter("cp", cp);

            LogUtils.ee(URL.startOut + "?cp=" + cp);
            helperStatus.startNetWork(HttpRequest.HttpMethod.POST, URL.startOut, params, getActivity(), null, false);
        } catch (Exception e)
        {
            Toast.makeText(getActivity(), R.string.login_again, Toast.LENGTH_SHORT).show();
            exit();
            e.printStackTrace();
        }


    }

    /**
     * Marks the stored driver as logged out and saves that. If the database update fails, the
     * Driver table is dropped instead. It then opens LoginActivity and finishes every activity.
     * Any exception, such as getActivity() returning null after detach, is only printed.
     */
    private void exit()
    {
        try
        {
            GlobalInfo.getUserInfo(getActivity()).setIsLogin(false);
            try
            {
                Dao.getInstance(getActivity().getApplicationContext()).update(GlobalInfo.getUserInfo(getActivity()));

            } catch (DbException e)
            {
                Dao.getInstance(getActivity().getApplicationContext()).dropTable(Driver.class);
                e.printStackTrace();
            }
            startActivity(new Intent(getActivity().getApplicationContext(), LoginActivity.class));
            MyApplication.finishAllActivity();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 需要获取当前每个学生的附近位置，根据学生姓名和位置在地图上显示出
     */
    private List<Marker> passengerPositionMarkerList;
    HttpHelper helperPosition;

    /**
     * Posts the car plate to URL.otherPosition. The reply's "datas" is an array of stops, each
     * with a "passengers" array, and it is flattened into one list in which every passenger
     * carries its stop's stopId. For example,
     * [{stopId:"s1",passengers:[a,b]},{stopId:"s2",passengers:[]}] yields two beans, both with
     * stopId "s1".
     */
    private void getPassengerPosition()
    {

        if (helperPosition == null)
        {
            helperPosition = new HttpHelper();
            helperPosition.setOnCallBackListener(new HttpHelper.CallBackListener()
            {
                @Override
                public void onSuccess(String info)
                {
                    L.e(info);
                    try
                    {
                        String datas = JsonUtils.getJsonString(info, "datas");
                        if (datas != null)
                        {
                            JSONArray array = new JSONArray(datas);
                            // Each reply builds a new list that replaces the previous one. If a
                            // JSONException occurs partway through, the partial list remains and
                            // the markers are not redrawn.
                            positionBeanList = new ArrayList<PassengerPositionBean>();
                            for (int i = 0, len = array.length(); i < len; i++)
                            {
                                JSONObject object = array.getJSONObject(i);
                                JSONArray jsonArray = object.getJSONArray("passengers");

                                for (int k = 0, l = jsonArray.length(); k < l; k++)
                                {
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
                            // Redraws using the current zoom, so the passengers only appear when
                            // the map is zoomed in to 16 or more.
                            showPassengerOverlay(mBaiduMap.getMapStatus().zoom);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s)
                {

                }
            });
        }
        RequestParams params = new RequestParams();
        String cp = GlobalInfo.getUserInfo(getActivity()).getCar();
        params.addBodyParameter("cp", cp);
        L.e(URL.otherPosition + "?cp=" + cp);
        helperPosition.startNetWork(HttpRequest.HttpMethod.POST, URL.otherPosition, params, getActivity(), null, false);
    }

    /**
     * Latest passenger positions from getPassengerPosition, read by showPassengerOverlay whenever
     * it redraws.
     */
    List<PassengerPositionBean> positionBeanList;

    /**
     * 初始化地图
     */
    private void initView()
    {
        // The MapView and BaiduMap are looked up only once. The animation to zoom 17 moves curZoom
        // from 0 across the threshold of 16, which draws the passenger markers on the first status
        // change.
        if (mMapView == null)
        {
            mMapView = (MapView) view.findViewById(R.id.mapView);
            mMapView.showZoomControls(false);
            mBaiduMap = mMapView.getMap();
        }
        if (mBaiduMap != null)
        {
            mBaiduMap.setMyLocationEnabled(true);
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(17);
            mBaiduMap.animateMapStatus(mapStatusUpdate);
            mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_cellphone);
            // NORMAL mode keeps the map from following or rotating with the fix by itself. The
            // true argument enables the direction arrow, and the cellphone icon is used as the "my
            // location" marker.
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true,
                    mCurrentMarker);
            mBaiduMap.setMyLocationConfigeration(config);
            mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
        }

            AppLocation.getInstance().checkIsLive(getActivity());

            AppLocation.getInstance().startLocation();
            AppLocation.getInstance().setOnLocationListener(new AppLocation.LocationListener()
            {
                @Override
                public void onMyReceiveLocation(BDLocation location)
                {
                    if (location != null)
                    {
                        {
                            // Fixes are applied only while the fragment is visible and the map
                            // exists, so a fix that arrives in the background does not recenter
                            // the map.
                            if (location != null && mMapView != null && isVisible())
                            {
                                setMyPoint(location);
                            }
                        }
                    }
                }
            });

        // Applies the last known fix right away, so the map does not stay at its default position
        // until the next location update.
        if (AppLocation.location != null)
        {
            setMyPoint(AppLocation.location);
        }


    }

    /**
     * Zoom threshold: passenger markers are shown only at this zoom level or higher.
     */
    private float mZoom = 16;

    /**
     * Starts at 0, so the first zoom change to 16 or more counts as crossing the threshold.
     */
    private float curZoom = 0;
    /**
     * 地图状态改变相关监听
     */
    private BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener()
    {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus)
        {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus)
        {
            // Redraws only when the zoom crosses 16, in either direction. For example, going from
            // 15.5 to 16.2 draws the passengers, from 16.2 to 17 changes nothing, and from 17 to
            // 15 removes them. Any map change also closes an open info window.
            if ((curZoom >= mZoom && mapStatus.zoom < mZoom) || (curZoom < mZoom && mapStatus.zoom >= mZoom))
            {
                showPassengerOverlay(mapStatus.zoom);
            }
            curZoom = mapStatus.zoom;
            mBaiduMap.hideInfoWindow();
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus)
        {

        }
    };
    /**
     * 地图覆盖物 点击监听
     */
    private BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener()
    {
        @Override
        public boolean onMarkerClick(Marker marker)
        {

            // Renders the marker's title (a stop or passenger name) as a white-text bubble, which
            // InfoWindow then shows as a bitmap at the marker, offset -47 on the y axis.
            TextView location = new TextView(getActivity());
            location.setBackgroundResource(R.drawable.location_tips);
            location.setPadding(30, 20, 30, 50);
            location.setTextColor(Color.WHITE);
            location.setText(marker.getTitle());
            final LatLng ll = marker.getPosition();
            InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(location), ll, -47,
                    new InfoWindow.OnInfoWindowClickListener()
                    {
                        //点击InfoWindow后隐藏InfoWindow
                        public void onInfoWindowClick()
                        {
                            mBaiduMap.hideInfoWindow();
                        }
                    });
            mBaiduMap.showInfoWindow(mInfoWindow);
            return false;
        }
    };

    boolean isNetWorking = false;

    /**
     * 发车按钮监听
     *
     * @param view
     */
    @OnClick({R.id.btn_start, R.id.btn_end, R.id.btn_test})
    public void click(View view)
    {
        // Only btn_start has behavior; btn_end and btn_test fall through to default. A departure
        // needs at least two stops (a start and an end), so with fewer stops the driver is asked
        // to set up the route first. Otherwise the button tag chooses the dialog, and the wave
        // animation starts even if the dialog is later cancelled.
        switch (view.getId())
        {
            case R.id.btn_start:
                if (CommonUtils.IsEmptyList(MyApplication.list_driver)||MyApplication.list_driver.size()<2)
                {
                    showCompleteLineDialog();
                } else
                {
                    Boolean isGo = (Boolean) btn_start.getTag();
                    if (isGo != null)
                    {
                        if (isGo)
                        {
                            showDialog();
                        } else
                        {
                            showEndDialog();
                        }
                    } else
                    {
                        showDialog();
                    }
                    seismicWaveView.start();
                }
                break;
            default:
                break;
        }


    }

    /**
     * Labels each direction button with a terminal stop. With stops A, B and C, "去往A方向" sends
     * schoolStatus "0" and "去往C方向" sends "1". The dialog is kept in a field so that the button
     * listeners can dismiss it.
     */
    private void showDialog()
    {
        builder = new AlertDialog.Builder(getActivity());

        View window_view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_icon, null);
        builder.setView(window_view);
        Button btn_go_school = (Button) window_view.findViewById(R.id.btn_go_school);
        Button btn_leave_school = (Button) window_view.findViewById(R.id.btn_leave_school);
        Button button_cancel = (Button) window_view.findViewById(R.id.btn_cancel);
        // When the stop list is empty or a title is blank, the button keeps its label from the
        // layout.
        if (MyApplication.list_driver != null && MyApplication.list_driver.size() > 0)
        {
            final String firstTitle = MyApplication.list_driver.get(0).getTitle();

            if (!TextUtils.isEmpty(firstTitle))
            {
                btn_go_school.setText("去往" + firstTitle + "方向");
            }
            final String lastTitle = MyApplication.list_driver.get(MyApplication.list_driver.size() - 1).getTitle();
            if (!TextUtils.isEmpty(lastTitle))
            {
                btn_leave_school.setText("去往" + lastTitle + "方向");
            }
        }

        btn_go_school.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                departFromNet("0", false);

                if (dialog != null)
                {
                    dialog.dismiss();
                }

            }
        });

        btn_leave_school.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                departFromNet("1", false);
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }

            }
        });
        dialog = builder.show();
    }

    /**
     * 结束旅程提示
     */
    private void showEndDialog()
    {
        // Confirming calls toEndLocation, and cancelling does nothing, so the button stays en
        // route.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示").setMessage("确认到达终点,恢复可发车状态？");
        builder.setPositiveButton("到达终点", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                toEndLocation();

            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 提示完善站点
     */
    private void showCompleteLineDialog()
    {

        // Kept in alertDialog so that linesFromNet can dismiss it once a reply with two or more
        // stops arrives. It has only a positive button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示").setMessage("设置站点后才能正常使用应用").setPositiveButton("现在设置", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                startActivityForResult(new Intent(getActivity(), LineActivity.class), code_line);
            }
        });
        alertDialog = builder.show();
    }

    /**
     * Any exception while dismissing, for example from a window that is already gone, is ignored.
     */
    private void dismissDialog()
    {
        try
        {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        } catch (Exception e)
        {
        }
    }

    /**
     * 发起网络请求 选择发车类型，开始发车
     */
    public void departFromNet(final String schoolStatus, final boolean isForceGo)
    {
        // Sends a departure with type "1", the chosen direction, the car plate, device details and
        // the current fix. If the server answers goCar "no" (the car is outside the departure
        // area), the driver can confirm, and the request is sent again with the server's
        // schoolStatus and "isForceGo=yes". A status of "no" resets the button to "go". Any other
        // status shows msg, and msg "已发车" also marks the car en route.
        if (helperDepart == null)
        {
            helperDepart = new HttpHelper();
            helperDepart.setOnCallBackListener(new HttpHelper.CallBackListener()
            {
                @Override
                public void onSuccess(String info)
                {
                    L.e(info);
                    String status = JsonUtils.getJsonString(info, "status");
                    String msg = JsonUtils.getJsonString(info, "msg");
                    AppLocation.isNetWorkDone=true;
                    if ("ok".equals(status))
                    {
                        String goCar = JsonUtils.getJsonString(info, "goCar");
                        mType = JsonUtils.getJsonString(info, "type");
                        // isGetOn changes only when the reply includes a type, so a reply without
                        // type leaves the previous value.
                        if (mType != null)
                            AppLocation.isGetOn = "1".equals(mType);
                        if ("ok".equals(goCar))
                        {
                            // 允许发车
                            btn_start.setTag(false);
                            btn_start.setBackgroundResource(R.drawable.btn_gray);
                            btn_start.setText(R.string.going);
                            mDirection = JsonUtils.getJsonString(info, "direction");
                            showOverlay();
                        } else if ("no".equals(goCar))
                        {
                            // 不在发车范围内，询问是否强制发车
                            final String schoolStatus = JsonUtils.getJsonString(info, "schoolStatus");
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("提示").setMessage("您不在" + msg + "发车范围内，是否发车？");
                            builder.setPositiveButton("发车", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    departFromNet(schoolStatus, true);
                                }
                            }).setNegativeButton("取消", null).show();
                        }
                    } else if ("no".equals(status))
                    {
                        Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                        btn_start.setTag(true);
                        btn_start.setText(R.string.go);
                    } else
                    {
                        // 其他异常
                        if (msg != null)
                        {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            if ("已发车".equals(msg))
                            {
                                btn_start.setTag(false);
                                btn_start.setText(R.string.going);
                                btn_start.setBackgroundResource(R.drawable.btn_gray);
                                btn_start.getBackground().setAlpha(240);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s)
                {
                    e.printStackTrace();
                    LogUtils.ee(e.toString());
                }
            });
        }
        RequestParams params = new RequestParams();
        String cp = GlobalInfo.getUserInfo(getActivity()).getCar();
        params.addBodyParameter("type", "1");
        params.addBodyParameter("SCHOOLSTATUS", schoolStatus);
        params.addBodyParameter("cp", cp);
        if (isForceGo)
        {
            params.addBodyParameter("isForceGo", "yes");
        }
        // These start as empty strings so that the log line below still works when a lookup
        // throws. A failed lookup just leaves that parameter out of the request.
        String imei = "";
        String versionCode = "";
        try
        {
            imei = CommonUtils.getImei(getActivity());
            params.addBodyParameter("imei", imei);
            L.e("------imei=" + imei);
        } catch (Exception e)
        {
        }
        try
        {
            versionCode = CommonUtils.getVersionCode(getActivity()) + "";
            params.addBodyParameter("versionCode", versionCode);
            L.e("------versionCode=" + versionCode);
        } catch (Exception e)
        {
        }
        params.addBodyParameter("model", Build.MODEL);
        params.addBodyParameter("brand", Build.BRAND);
        // Before the first fix there is no position to depart from, so nothing is sent.
        if (AppLocation.location == null)
        {
            Toast.makeText(getActivity(), R.string.locating, Toast.LENGTH_SHORT).show();
            return;
        }
        // wd carries latitude and jd carries longitude, the same naming used by stops and
        // passengers.
        params.addBodyParameter("wd", AppLocation.location.getLatitude() + "");
        params.addBodyParameter("jd", AppLocation.location.getLongitude() + "");
        LogUtils.ee(URL.startOut + "?cp=" + cp + "&wd=" + AppLocation.location.getLatitude() + "&jd=" + AppLocation.location.getLongitude() + "&type=1&SCHOOLSTATUS=" + schoolStatus + "&imei=" + imei + "&versionCode=" + versionCode);
        helperDepart.startNetWork(HttpRequest.HttpMethod.POST, URL.startOut, params, getActivity(), null, true);
    }

    /**
     * helper serves only this request; linesFromNet has helperLine, so each reply reaches its own
     * listener.
     */
    public void toEndLocation()
    {
        // On "ok", this re-reads the car status, which resets the button from the server's type
        // instead of setting it locally. A reply that does not parse as a map shows "网络错误"
        // (network error).
        helper.setOnCallBackListener(new HttpHelper.CallBackListener()
        {
            @Override
            public void onSuccess(String info)
            {
                L.e(info);
                Map<String, String> map = JsonUtils.fromJsonToMap(info);
                if (map != null)
                {
                    if ("ok".equals(map.get("status")))
                    {
                        //结束成功
                        //读取当前发车状态
                        carStatusFromNet();
                    } else
                    {
                        String msg = map.get("msg");

                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(HttpException e, String s)
            {

            }
        });
        RequestParams params = new RequestParams();
        String cp = GlobalInfo.getUserInfo(getActivity()).getCar();
        params.addBodyParameter("cp", cp);
        L.e(URL.toEndPoint + "?cp=" + cp);
        helper.startNetWork(HttpRequest.HttpMethod.POST, URL.toEndPoint, params, getActivity(), null, true);
    }

    /**
     * 设置我位置
     *
     * @param location
     */
    private void setMyPoint(BDLocation location)
    {
        // Sets the "my location" dot with a fixed accuracy of 300 and direction 0, then pans the
        // map to the fix. Each new fix therefore pulls the map back to the driver, even after the
        // user has panned away.
        if (mBaiduMap != null && location != null)
        {
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(300)
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(0)
                    .latitude(location.getLatitude())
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
     * Posts the car plate with type "0" to URL.carStation and reads the reply as a JSON array of
     * Driver stops. The array is stored app-wide in MyApplication.list_driver, where click,
     * showDialog and showOverlay read it.
     */
    public void linesFromNet()
    {
        helperLine.setOnCallBackListener(new HttpHelper.CallBackListener()
        {
            @Override
            public void onSuccess(String info)
            {
                L.e(info);
                Type type = new TypeToken<ArrayList<Driver>>()
                {
                }.getType();
                // A null or empty result, or a list of fewer than two stops, counts as an
                // incomplete route and shows the setup prompt. Otherwise any open prompt is
                // closed.
                MyApplication.list_driver = new Gson().fromJson(info, type);
                if (CommonUtils.IsEmptyList(MyApplication.list_driver)||MyApplication.list_driver.size()<2)
                {
                    showCompleteLineDialog();
                    L.e("获取路线后，站点没变化" + CommonUtils.IsEmptyList(MyApplication.list_driver)
                            + (MyApplication.list_driver == null ? 0 : MyApplication.list_driver.size()));
                } else
                {
                    dismissDialog();
                }
                try
                {
                    // Drawing errors, such as a stop coordinate that Double.parseDouble rejects,
                    // are caught so the reply handler still finishes after the stop list is
                    // stored.
                    showOverlay();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s)
            {

            }
        });
        RequestParams params = new RequestParams();
        String cp = GlobalInfo.getUserInfo(getActivity()).getCar();
        params.addBodyParameter("cp", cp);

        params.addBodyParameter("type", "0");
        LogUtils.ee(URL.carStation + "?cp=" + cp + "&type=0");
        helperLine.startNetWork(HttpRequest.HttpMethod.POST, URL.carStation, params, getActivity(), "加载中", false);


    }

    /**
     * Removes the previous stop markers, then gives the first stop the start icon, the last stop
     * the end icon and every stop in between the waypoint icon. When mDirection is "0", the start
     * and end icons swap: with three stops, stop 0 gets the end icon and stop 2 the start icon. A
     * single stop gets only the first icon.
     */
    private void showOverlay()
    {
        if (MyApplication.list_driver == null || MyApplication.list_driver.size() == 0)
            return;
        if (stopMarkerList == null)
        {
            stopMarkerList = new ArrayList<>();
        } else
        {
            for (Marker marker : stopMarkerList)
            {
                if (marker != null)
                    marker.remove();
            }
            stopMarkerList.clear();
        }
        //define BitmapDescriptor for FirstPoint
        BitmapDescriptor FirstBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.start);
        //define BitmapDescriptor for MiddlePoint
        BitmapDescriptor middleBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.waypoint);
        //define BitmapDescriptor for EndPoint
        BitmapDescriptor EndBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.end);

        // A missing direction defaults to "1", which keeps the icons in list order. The default is
        // also stored in the field.
        if (mDirection == null)
        {
            mDirection = "1";
        }
        if ("0".equals(mDirection))
        {
            BitmapDescriptor bitmapTemp = FirstBitmap;
            FirstBitmap = EndBitmap;
            EndBitmap = bitmapTemp;
        }
        int length = MyApplication.list_driver.size();
        for (int i = 0; i < length; i++)
        {
            Driver stop = MyApplication.list_driver.get(i);
            String title = stop.getTitle();
            stop.getSubTitle();
            // Wd is the latitude string and Jd the longitude string. A non-numeric value throws
            // NumberFormatException out of this method.
            double dwd = Double
                    .parseDouble(stop.getWd());
            double djd = Double
                    .parseDouble(stop.getJd());
            LatLng point = new LatLng((dwd), djd);
            MarkerOptions option;
            if (i == 0)
            {
                option = new MarkerOptions().position(point).icon(FirstBitmap);
            } else if (i != length - 1)
            {
                option = new MarkerOptions().position(point).icon(middleBitmap);
            } else
            {
                option = new MarkerOptions().position(point).icon(EndBitmap);
            }
            // The stop title is stored on the marker so that onMarkerClickListener can show it in
            // the info window.
            Marker csMarker = (Marker) mBaiduMap.addOverlay(option);
            csMarker.setTitle(title);
            stopMarkerList.add(csMarker);
        }

    }

    /**
     * Always clears the old passenger markers first, then redraws from positionBeanList only at
     * zoom 16 or more. Calling it with a lower zoom therefore just hides the passengers.
     */
    private void showPassengerOverlay(float zoom)
    {
        if (passengerPositionMarkerList == null)
        {
            passengerPositionMarkerList = new ArrayList<Marker>();
        } else
        {
            for (Marker marker : passengerPositionMarkerList)
            {
                if (marker != null)

                    marker.remove();
            }
            passengerPositionMarkerList.clear();
        }
        if (zoom >= mZoom)
        {

            //define BitmapDescriptor for FirstPoint
            BitmapDescriptor passengerBitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_position_start);
            if (positionBeanList != null && positionBeanList.size() != 0)
            {
                int length = positionBeanList.size();
                for (int i = 0; i < length; i++)
                {
                    PassengerPositionBean bean = positionBeanList.get(i);
                    LatLng point = new LatLng((bean.getWd()), bean.getJd());
                    MarkerOptions option;
                    // zIndex 0 places the passenger markers at the lowest overlay level.
                    option = new MarkerOptions().zIndex(0).position(point).icon(passengerBitmap);
                    Marker csMarker = (Marker) mBaiduMap.addOverlay(option);
                    csMarker.setTitle(bean.getName());
                    passengerPositionMarkerList.add(csMarker);
                }
            }
        }
    }

    /**
     * sendEmptyMessage only queues the message. It is handled on this same main thread after
     * onResume returns, so isRun is already true when the first poll runs. Polling starts only
     * once the map exists.
     */
    @Override
    public void onResume()
    {
        //必须先恢复mMapView
        if (mMapView != null)
        {
            mMapView.setVisibility(View.VISIBLE);
            mMapView.onResume();
            handler.sendEmptyMessage(0);
            isRun=true;
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {

        // Removing the queued message stops the loop at once, instead of waiting for the next
        // delayed message to see isRun as false.
        if (mMapView != null)
        {
            mMapView.setVisibility(View.INVISIBLE);
            mMapView.onPause();
            isRun=false;
            handler.removeMessages(0);
        }

        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so that failure is only logged.
            getActivity().unregisterReceiver(mMessageReceiver);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        MyApplication.getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // The map is destroyed here and not in onDestroyView, because the cached view and its
        // MapView outlive view recreation and are only dropped with the fragment.
        AppLocation.getInstance().stop();

        LogUtils.ee("CarFragment onDestroy");
        if (mMapView != null)
            mMapView.onDestroy();
        super.onDestroy();
    }

    public void registerMessageReceiver()
    {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // This priority puts the receiver early among receivers of an ordered broadcast for this
        // action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // The receiver is registered on the host activity, so the activity must still be attached
        // when this runs.
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Inner (non-static) receiver, so it holds this fragment and can call carStatusFromNet
     * directly.
     */
    public class MessageReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction()))
            {
                intent.getStringExtra(KEY_MESSAGE);
                // Only a "type" extra of "0" acts, by refreshing the car status. Every other value
                // is ignored.
                String type = intent.getStringExtra("type");// 0 表示车辆状态更新
                if ("0".equals(type))
                    carStatusFromNet();
            }
        }
    }
}
