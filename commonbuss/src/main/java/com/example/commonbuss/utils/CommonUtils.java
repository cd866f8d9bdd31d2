/*
 * Static helpers with no shared state: phone number checks and masking, saving and loading an
 * object in the app's files folder through CommonConfig.CONTEXT, device and package information
 * from system services, opening another app, vibrating, and tests for empty strings and lists. ser
 * and dser need CommonConfig.CONTEXT to be set first. No method here calls another.
 */
package com.example.commonbuss.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtils {
	
	
	/**
	 * Reads one object from the file my in the app's files folder, and the caller casts it; a
	 * missing file throws FileNotFoundException before the try. Closing ois also closes ipt, and
	 * the finally still closes ipt when readObject throws.
	 */
	public static Object dser() throws Exception{
		System.out.println("----------反序列化");
		File f=new File(CommonConfig.CONTEXT.getFilesDir(), "my");
		InputStream ipt=new FileInputStream(f);
		try {
			ObjectInputStream ois=new ObjectInputStream(ipt);
			Object  obj= ois.readObject();
			ois.close();
			return obj;
		} finally {
			ipt.close();
		}
	}
	
	/**
	 * 验证手机号码的规范性 
	 */
	public static boolean phoneValidation(String phoneNo) {
		// Exactly eleven digits with a leading 1: 12345678901 matches, 1234567890 (ten digits)
		// does not; a null phoneNo throws NullPointerException from matcher.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(phoneNo);
		return  m.matches();
	}
	
	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return 为空返回TRUE 不为空返回FALSE
	 */
	public static boolean isEmpty(String str) {
		// The four-letter text "null" also counts as empty, so a null that was turned into text is
		// caught.
		return (str == null) || ("".equals(str)) || ("null".equals(str));
	}
	
	
	public static void ser(Object obj) throws Exception{
		System.out.println("----------序列化");
		// Writes to com_school_driver in the files folder, replacing any earlier contents; an
		// object that is not Serializable throws NotSerializableException.
		File f=new File(CommonConfig.CONTEXT.getFilesDir(), "com_school_driver");

		OutputStream out=new FileOutputStream(f);
		try {
			ObjectOutputStream oos=new ObjectOutputStream(out);
			oos.writeObject(obj);
			oos.close();
		} finally {
			out.close();
		}
	}
		
	
	/**
	 * Moves to the front the first of up to 100 running tasks whose base activity belongs to this
	 * app's package, logging each package pair as it checks, and returns whether such a task was
	 * found.
	 */
	public static boolean moveActivityTop(Context context) {
		boolean mResult =  false;
		ActivityManager mAm = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(100);
		for(ActivityManager.RunningTaskInfo ti : taskList) {
			LogUtils.ee(ti.baseActivity.getPackageName() + "-" + context.getPackageName());
			if(ti.baseActivity.getPackageName().equals(context.getPackageName())) {
				mAm.moveTaskToFront(ti.id, 0);
				mResult = true;
				break;
			}
		}
		return mResult;
	}
	
	/**
	 * 电话隐藏原则 前3后4中间用*代替
	 * @param phone
	 * @return
	 */
	public static String phoneHide(String phone){
		// null or "" returns null, not an empty string.
		if (TextUtils.isEmpty(phone)) {
			return null;
		} else {
			String result = "";
			// Keeps positions 0 to 2 and 7 onwards and puts a star at 3 to 6: 12345678901 becomes
			// 123****8901, 12345 becomes 123**, and a three-character input comes back unchanged.
			for (int i = 0; i < phone.length(); i++) {
				if (i < 3) {
					result += phone.charAt(i);
				}
				if (i >= 3 && i < 7) {
					result += "*";
				}
				if (i >= 7) {
					result += phone.charAt(i);
				}
			}
			return result;
		}
	}
	
	public static String Bitmap2StrByBase64(Bitmap bit){
		if (bit == null) 
			return null;
		
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG at quality 40; Base64.DEFAULT adds line breaks to the encoded text.
        bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);//JPEG质量40
        byte[] bytes=bos.toByteArray();  
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
	
	
	/**
	 * 获取设备Json信息， 设备mac和设备号
	 * @param context
	 * @return
	 */
	public static String getDeviceInfo(Context context) {
		// The device id falls back from the telephony id to the MAC and then to ANDROID_ID; any
		// exception, such as a SecurityException without phone permission, is logged and null is
		// returned.
		try{
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        String device_id = tm.getDeviceId();
	         WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        String mac = wifi.getConnectionInfo().getMacAddress();
	        // A null MAC leaves the key out, because JSONObject.put with a null value removes the
	        // key.
	        json.put("mac", mac);
	         if(TextUtils.isEmpty(device_id)){
	             device_id = mac;
	         }
	
	        if(TextUtils.isEmpty(device_id)){
	            device_id = android.provider.Settings.Secure.getString(
	            		context.getContentResolver(),
	                    android.provider.Settings.Secure.ANDROID_ID
	            );
	        }
	        json.put("device_id", device_id);
	         return  json.toString();
		}catch (Exception e){
			e.printStackTrace();
			LogUtils.ee(e.toString());
		}
		return null;
	}
	
	
	/**
	 * 获取当前版本号
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 if the app's own package lookup fails.
		int versionCode = 0;
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	
	/*
	 * 取得手机的相关信息
	 */
	public static void getInfo(Context context) {	
		// Only logs the values and returns nothing.
		TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTm.getDeviceId();
		String imsi = mTm.getSubscriberId();
		String mtype = android.os.Build.MODEL; // 手机型号
		String mtyb = android.os.Build.BRAND;// 手机品牌
		String numer = mTm.getLine1Number(); // 手机号码,有的可得，有的不可得
		Log.e("text", "手机IMEI号：" + imei + "手机IESI号：" + imsi + "手机型号："+ mtype + "手机品牌：" + mtyb+ "手机号码" + numer);
	}
	
	/**
	 * 获取设备号
	 * @param context
	 * @return
	 */
	public static String getImei(Context context) {	 
		TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return mTm.getDeviceId();
	}
	
	/**
	 * 获取手机型号
	 * @return
	 */
	public static String getmtype() {	
		return android.os.Build.MODEL;
	}
	
	/**
	 * * 获取手机品牌
	 * @return
	 */
	private static String getmtyb() {	
		return android.os.Build.BRAND;
	}


	/**
	 * 根据包名打开应用程序
	 */
	public static void openCLD(String packageName, Context context) {

		// Does nothing if the package is not installed or has no launcher activity; otherwise it
		// starts the first launcher activity found.
		PackageManager packageManager = context.getPackageManager();

		/* 根据包名取得PackageInfo */
		PackageInfo pi = null;
		try {
			pi = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			L.e("出现异常" + e);
		}
		if (pi == null) {
			return;
		}

		/* 根据PackageInfo取得该应用程序的入口 */
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		    List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

		    ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		    
		    if (ri != null) {
				String className = ri.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName cn = new ComponentName(packageName, className);
 
				// NEW_TASK is needed to start an activity from a context that is not an activity;
				// RESET_TASK_IF_NEEDED brings an existing task back the way a launcher would.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				intent.setComponent(cn);
				context.startActivity(intent);
			}
		}
	
	@SuppressWarnings("static-access")
	public static void Vibrate(Context activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The length is in milliseconds, and the app needs the VIBRATE permission.
		vib.vibrate(milliseconds);
	}
	
	/**
	 * 判空集合
	 * @param list
	 * @return
	 */
	public static boolean IsEmptyList(List<?> list){
		// A null list and an empty list both count as empty.
		if (list == null || list.size() < 1)
			return true;
		return false;
	}
}
