/*
 * Keeps one process-wide location client that, once started, delivers a fix about every five
 * seconds, and passes each fix to a server upload and to one optional listener. Most state is
 * static: init builds the client and registers the static callback, and getInstance lazily creates
 * the object that holds the HTTP helper and counters. The callback retries on empty results,
 * stores the latest fix in location, then calls uploadLocationToService. That method POSTs the car
 * value and coordinates only when isGetOn is set and the car value could be read; otherwise it
 * posts a status string to the bus. Nothing locates until startLocation or checkIsLive runs after
 * init, and checkIsLive reruns init when stop has cleared the client.
 */
package com.example.commonbus.tool;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.example.commonbus.bean.Driver;
import com.example.commonbus.fragment.CarFragment;
import com.example.commonbus.utils.HttpHelper;
import com.example.commonbus.utils.JsonUtils;
import com.example.commonbus.utils.LogUtils;
import com.example.commonbus.utils.URL;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class AppLocation {
    /**
     * Application context saved by init and cleared by stop and stopListener; while it is null,
     * onSuccess sends no broadcast.
     */
    private static Context mContext;
    /**
     * Number of empty callbacks retried since the last init or stopListener; retrying ends once it
     * reaches 10.
     */
    public static int count = 0;
    public static LocationClient mLocClient;
    public static LocationListener locationListener;
    /**
     * Most recent non-null fix; uploadLocationToService reads this field, so the callback stores
     * it before calling the upload.
     */
    public static BDLocation location;
    public Driver userInfo = null;
    /**
     * Must be true for a fix to be uploaded; while it is false, each fix only raises carAliveCount
     * and posts a status.
     */
    public static boolean isGetOn = false;
    public static boolean isNetWorkDone = false;
    private static AppLocation instance;
    /**
     * Counts skipped uploads and is not reset by a successful upload, so every 21st skip posts
     * isAlive.
     */
    private int carAliveCount = 0;

    /**
     * Builds the client with a five-second scan span and registers the shared callback, but does
     * not start it; startLocation or checkIsLive does that later.
     */
    public static void init(Context context) {
        mContext = context;
        count = 0;
        mLocClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        // 设置定位条件
        option.setOpenGps(true); // 是否打开GPS
        option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
        option.setScanSpan(5000); // 设置发起定位请求的间隔时间
        // 为0的时候代表只定位一次
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        option.setNeedDeviceDirect(true);
        // LocationMode.Hight_Accurac:高精度；
        // LocationMode. Battery_Saving:低功耗；
        // LocationMode. Device_Sensors:仅使用设备；
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(listener); // 注册监听函数
    }

    /**
     * Unregisters, stops and drops the client, the context and the singleton, so the next
     * getInstance builds a fresh object with a new HttpHelper and zeroed counters; unlike
     * stopListener, it leaves count unchanged and acts even if the client was never started.
     */
    public void stop() {
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(listener);
            mLocClient.stop();
            mLocClient = null;
            mContext = null;
            instance = null;
        }

    }

    /**
     * Starts periodic locating, or asks for an immediate fix if already running; does nothing when
     * the client is null, as before init or after stop.
     */
    public void startLocation() {
        updateListener();
    }

    /**
     * Static callback shared by the whole process; it reaches the object through getInstance, so
     * it still works after stop has replaced the singleton.
     */
    private static BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation == null) {
                // 定位结果为空时重试，最多10次
                if (count < 10) {
                    // With count starting at 0, the first ten empty results (count 0 to 9) trigger
                    // a retry; from the eleventh on they are ignored until count is reset.
                    AppLocation.getInstance().updateListener();
                    count++;
                }
            } else {
                // Stored first because uploadLocationToService reads the static field, not this
                // argument.
                location = bdLocation;
                AppLocation.getInstance().uploadLocationToService();
                if (locationListener != null) {
                    locationListener.onMyReceiveLocation(location);
                }
            }
        }

    };
    /**
     * Created on the first upload and then reused, so the callbacks below are registered once per
     * instance.
     */
    HttpHelper httpHelper;
    String mCp;
    /**
     * Sequence number appended to each success broadcast; it rises by one per successful response.
     */
    int mCount = 0;

    /**
     * Sends the driver's car value as cp, latitude as wd and longitude as jd, plus speed for GPS
     * fixes.
     */
    private void uploadLocationToService() {
        if (httpHelper == null) {
            httpHelper = new HttpHelper();
            httpHelper.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String json) {

                    // The response's type field is passed on in the broadcast for CarFragment.
                    String type = JsonUtils.getJsonString(json, "type");
                    // After stop the context is null, so no broadcast goes out, but the bus still
                    // receives the status.
                    if (mContext != null) {
                        Intent intent = new Intent(CarFragment.MESSAGE_RECEIVED_ACTION);
                        // For example, with car value X and mCount 3, the message reads 车牌:X 3 and
                        // mCount becomes 4.
                        intent.putExtra(CarFragment.KEY_MESSAGE, "车牌:" + mCp + " " + mCount++);
                        intent.putExtra("type", type);
                        mContext.sendBroadcast(intent);
                    }
                    MyApplication.getBus().post("#31C21B");
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyApplication.getBus().post("#E64911");
                }
            });
        }
        RequestParams params = new RequestParams();
        // Cleared when the car value can't be read, which blocks the upload below even if isGetOn
        // is true.
        boolean isLogin = true;
        // Any exception here, including a NullPointerException when getUserInfo returns null,
        // shows a toast asking for a new login.
        try {
            mCp = GlobalInfo.getUserInfo(mContext).getCar();
            params.addBodyParameter("cp", mCp);
        } catch (Exception e) {
            Toast.makeText(mContext, "信息有误，请重新登录", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            isLogin = false;
            LogUtils.ee(e.toString());
        }
        // Coordinates are in the bd09ll type chosen in init and are sent as decimal strings.
        params.addBodyParameter("wd", location.getLatitude() + "");
        params.addBodyParameter("jd", location.getLongitude() + "");
        try {
            // Speed is sent only for GPS fixes; network and offline fixes leave it out of the
            // body.
            if (location.getLocType() == BDLocation.TypeGpsLocation)
                params.addBodyParameter("speed", location.getSpeed() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both conditions must hold; the response then comes back through the onSuccess or
        // onFailure callbacks set above.
        if (isLogin && isGetOn) {
            LogUtils.ee(URL.updateRoute + "?cp=" + mCp + "&wd=" + location.getLatitude() + "&jd=" + location.getLongitude());
            httpHelper.startNetWork(HttpRequest.HttpMethod.POST, URL.updateRoute, params, mContext, null, false);
        } else {
            LogUtils.ee("上传位置条件不符合" + isLogin + "-" + isGetOn+" "+ location.getLatitude()+" "+ location.getLongitude());
            // Trace: the 21st skipped fix raises carAliveCount to 21, which exceeds 20, so it
            // resets to 0 and posts isAlive instead of the usual status; skips 1 to 20 post the
            // status string.
            carAliveCount++;
            if (carAliveCount > 20) {
                carAliveCount = 0;
                MyApplication.getBus().post("isAlive");
            } else {
                MyApplication.getBus().post("#E7BE05");
            }
        }
    }

    // 开始监听
    private void updateListener() {
        // start begins the periodic scans set by setScanSpan; if the client is already started,
        // requestLocation asks for one extra fix, which arrives in the same callback.
        if (mLocClient != null) {
            if (!mLocClient.isStarted()) {
                mLocClient.start();
            } else {
                mLocClient.requestLocation();
            }
        }
    }

    // 定位关闭
    private void stopListener() {
        // Acts only on a started client; besides clearing the client, context and singleton as
        // stop does, it also resets the retry count.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.unRegisterLocationListener(listener);
            mLocClient.stop();
            mLocClient = null;
            mContext = null;
            count = 0;
            instance = null;
        }
    }

    /**
     * Lazily created singleton; stop and stopListener set it to null, so callers after a stop get
     * a new object.
     */
    public static AppLocation getInstance() {
        if (instance == null) {
            instance = new AppLocation();
        }
        return instance;

    }

    /**
     * Rebuilds the client when stop has cleared it, then starts it or requests a fix, so it can be
     * called repeatedly to keep locating running.
     */
    public void checkIsLive(Context context) {
        if (mLocClient == null || mContext == null) {
            init(context);
            LogUtils.ee("checkIsLive AppLocation init is null");
        }
        int t = mLocClient.getLocOption().getScanSpan();
        updateListener();

    }

    /**
     * Implemented by code that wants each non-null fix, which it receives after the fix has been
     * handed to the upload step.
     */
    public interface LocationListener {
        // 获取到位置信息后
        void onMyReceiveLocation(BDLocation location);
    }

    /**
     * Replaces any earlier listener, since a single static field holds one listener for the whole
     * process.
     */
    public void setOnLocationListener(LocationListener l) {
        AppLocation.getInstance().locationListener = l;
    }

    /**
     * Assembles a multi-line text of the fix's fields; extra lines depend on the fix type: GPS
     * adds speed, satellites and altitude, network adds address and operators, and each error type
     * adds a description.
     */
    public static void log(BDLocation location) {
        if (location != null) {
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            sb.append("\ndirection : ");
            sb.append(location.getDirection()); // 方向
            sb.append("\nlocationWhere : ");
            sb.append(location.getLocationWhere());
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\nheight : ");
                sb.append(location.getAltitude());
                sb.append("\ndirection : ");
                sb.append(location.getDirection()); // 方向
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe()); // 位置语义化信息
            // The POI list may be null, in which case the POI section is left out.
            List<Poi> list = location.getPoiList(); // POI信息
            if (list != null) {
                sb.append("\npoilist size = : ");
                sb.append(list.size());
                for (Poi p : list) {
                    sb.append("\npoi= : ");
                    sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                }
            }

        }
    }
}
