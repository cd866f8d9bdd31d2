/*
 * Holds location state in static fields and drives the Baidu LocationClient. init configures the
 * client to report a fix every 5 seconds, and startLocation or checkIsLive start it or request
 * another fix. Each fix reaches the static listener, which stores it in location, uploads it
 * through the lazily created singleton and hands it to the single registered LocationListener.
 * Uploads go out only when the driver's car plate can be read and isGetOn is true, and every
 * outcome posts a status string on the application bus. stop and stopListener clear the client,
 * context and singleton, so init must run again before locating.
 */
package com.example.commonbuss.tool;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.fragment.CarFragment;
import com.example.commonbuss.utils.HttpHelper;
import com.example.commonbuss.utils.JsonUtils;
import com.example.commonbuss.utils.LogUtils;
import com.example.commonbuss.utils.URL;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 全局存储，定位总控服务
 *
 */
public class AppLocation {
	public static BDLocation location = null; // 位置信息
	public static boolean isGetOn = false; // 是否上车
	public static boolean isNetWorkDone = false; // 请求是否完成
	public static LocationClient mLocClient;
	public static LocationListener locationListener;
	private static Context mContext; // 当前显示的Context
	/**
	 * Counts null fixes; once it reaches 10 the listener stops requesting retries, and only init
	 * or stopListener set it back to 0.
	 */
	public static int count = 0;

	/**
	 * 定位完成的方法
	 */
	private static BDLocationListener listener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if (bdLocation == null) {
				if (count < 10) {
					AppLocation.getInstance().updateListener();
					count++;
				}
			} else {
				log(bdLocation);
				AppLocation.getInstance();
				// The fix is stored first because uploadLocationToService reads the static
				// location field, not the argument.
				location = bdLocation;

				AppLocation.getInstance().uploadLocationToService();
				if (locationListener != null) {
					locationListener.onMyReceiveLocation(bdLocation);
				}
			}
		}
	};

	public Driver userInfo = null;
	/**
	 * Counts skipped uploads since the last "isAlive" post; it lives on the instance, so clearing
	 * the singleton resets it.
	 */
	private int carAliveCount = 0; // 活着临时记数
	/**
	 * 初始化LocationClient
	 *
	 * @param context
	 *
	 */
	public static void init(Context context) {
		mContext = context;
		count = 0;
		mLocClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// bd09ll is Baidu's latitude/longitude system, so the uploaded wd and jd are in it; a 5000
		// ms span gives a new fix about every 5 seconds.
		option.setScanSpan(5000);

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);

		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(listener);
	}

	/**
	 * 停止定位
	 */
	public void stop() {
		// Unlike stopListener, this clears the client even if it never started and leaves count
		// unchanged; the next getInstance builds a fresh instance with new counters and HTTP
		// helper.
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(listener);
			mLocClient.stop();
			mLocClient = null;
			mContext = null;
			instance = null;
		}
	}

	public void startLocation() {
		updateListener();
	}

	/**
	 * 上传定位信息到服务器
	 */
	HttpHelper httpHelper;
	String mCp;
	private void uploadLocationToService() {
		if (httpHelper == null) {
			httpHelper = new HttpHelper();
			httpHelper.setOnCallBackListener(new HttpHelper.CallBackListener() {

				@Override
				public void onSuccess(String info) {
					String type = JsonUtils.getJsonString(info , "type");
					if (mContext != null){
						Intent msgIntent = new Intent(CarFragment.MESSAGE_RECEIVED_ACTION);
						// mCount rises by one per successful response, so the third success on a
						// plate shows the count 2.
						msgIntent.putExtra(CarFragment.KEY_MESSAGE, "车牌:" + mCp + " " + mCount++);
						msgIntent.putExtra("type" , type);
						mContext.sendBroadcast(msgIntent);
					}

					// Success, failure and skipped uploads each post a different fixed string,
					// letting bus subscribers tell them apart.
					MyApplication.getBus().post("#31C21B");
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyApplication.getBus().post("#E64911");

				}
			});
		}
		RequestParams params = new RequestParams();
		boolean isLogin = true;
		try {
			// With no stored driver, getUserInfo returns null and getCar throws, which lands in
			// the catch and blocks the upload.
			mCp = GlobalInfo.getUserInfo(mContext).getCar();
			params.addBodyParameter("cp", mCp);
		} catch (Exception e) {
			Toast.makeText(mContext, "信息有误，请重新登录", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			isLogin = false;
			LogUtils.ee(e.toString());
		}
		params.addBodyParameter("wd", location.getLatitude() + "");
		params.addBodyParameter("jd", location.getLongitude() + "");
		try {
			if(location.getLocType() == BDLocation.TypeGpsLocation ){
				params.addBodyParameter("speed" , location.getSpeed()+"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isLogin && isGetOn) {
			LogUtils.ee(URL.updateRoute+"?cp="+ mCp +"&wd="+location.getLatitude()+"&jd="+location.getLongitude());
			httpHelper.startNetWork(HttpRequest.HttpMethod.POST, URL.updateRoute, params, mContext, null, false);
		} else {
			LogUtils.ee("上传位置条件不符合" + isLogin + "-" + isGetOn + " " + location.getLatitude() + " " + location.getLongitude());
			// Trace: skips 1 to 20 post "#E7BE05"; the 21st makes the counter 21, resets it to 0
			// and posts "isAlive". Successful uploads do not reset the counter.
			if (++carAliveCount > 20){
				carAliveCount = 0 ;
				MyApplication.getBus().post("isAlive"); //检查程序是否活着
			} else {
				MyApplication.getBus().post("#E7BE05");
			}
		}
	}

	/**
	 * 启动定位
	 */
	private void updateListener() {
		// Starts the client the first time and afterwards asks for an extra fix; does nothing
		// after stop or stopListener until init runs again.
		if (mLocClient != null) {
			if (!mLocClient.isStarted())
				mLocClient.start();
			else {
				mLocClient.requestLocation();
			}
		}
	}

	/**
	 * 停止定位
	 */
	private void stopListener() {
		if (mLocClient != null)
			if (mLocClient.isStarted()) {
				mLocClient.unRegisterLocationListener(listener);
				mLocClient.stop();
				mLocClient = null;
				mContext = null;
				count = 0;
				instance = null;
			}
	}

	int mCount = 0;
	/**
	 * 单例模式中获取唯一的实例
	 *
	 * @return
	 */
	public static AppLocation getInstance() {
		// Created lazily and cleared by stop and stopListener, so an instance held across those
		// calls is no longer the one the listener uses.
		if (null == instance) {
			instance = new AppLocation();
		}
		return instance;

	}
	@SuppressWarnings("static-access")
	public void checkIsLive(Context context) {
		// Re-runs init with the given context when the client or context was cleared, then starts
		// the client or requests a fix.
		if (mLocClient == null || mContext == null) {
			init(context);
			LogUtils.ee("checkIsLive AppLocation init is null");
		}
		int scanSpan = mLocClient.getLocOption().getScanSpan();
		updateListener();
	}

	private static AppLocation instance;

	/**
	 * 定位接口
	 *
	 *
	 */
	public interface LocationListener {
		/**
		 * 定位的回调函数
		 *
		 * @param location
		 */
		void onMyReceiveLocation(BDLocation location);
	}
	
	public void setOnLocationListener(LocationListener listener){
		getInstance();
		// Only one listener is kept; a later call replaces it, and the static field keeps it
		// across stop.
		locationListener =listener;
	}

	/**
	 * 显示定位的信息
	 *
	 * @param location
	 */
	public static void log(BDLocation location) {
		if (location == null)
			return;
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
		sb.append(location.getDirection());
		sb.append("\nlocationWhere : ");
		sb.append(location.getLocationWhere());
		// Extra fields depend on the fix type: GPS adds speed, satellites, altitude and address,
		// network adds address and operator, and failure types add only a description.
		if (location.getLocType() == BDLocation.TypeGpsLocation) {
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());
			sb.append("\nheight : ");
			sb.append(location.getAltitude());
			sb.append("\ndirection : ");
			sb.append(location.getDirection());
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			sb.append("\ndescribe : ");
			sb.append("gps定位成功");

		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			// 运营商信息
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
		sb.append(location.getLocationDescribe());// 位置语义化信息
		List<Poi> list = location.getPoiList();// POI数据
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
