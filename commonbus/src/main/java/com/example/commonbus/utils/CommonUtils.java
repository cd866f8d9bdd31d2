/*
 * Static helpers with no shared state except CommonConfig.CONTEXT, which the two serialization
 * methods use to find the app's private files folder. The rest are text helpers (phone check and
 * masking, empty test, bitmap to Base64), device queries through system services (telephony,
 * Wi-Fi, package manager, activity manager) and actions (bring this app's task forward, launch
 * another installed app, vibrate). Each method stands alone, so callers may use them in any order.
 */
package com.example.commonbus.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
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
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtils {
	public static void ser(Object obj) throws Exception {
		/*
		 * 序列化操作 1、创建一个对象输出流，它可以包装一个其他类型的目标输出流，如文件输出流； 2、通过对象输出流的writeObject()方法写对象。
		 */
		System.out.println("----------序列化");
		// Writes to a fixed file name under the app's files folder, replacing what was there;
		// relies on CommonConfig.CONTEXT being non-null.
		File f = new File(CommonConfig.CONTEXT.getFilesDir(), "com_school_driver");
		OutputStream out = new FileOutputStream(f);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(obj);
			// Closing the object stream flushes its buffer; the finally still closes the file
			// stream if writeObject throws.
			oos.close();
		} finally {
			out.close();
		}
	}

	/**
	 * 验证手机号码
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean phoneValidation(String phone) {
		// Exactly eleven digits starting with 1 match; ten or twelve digits, spaces or a leading
		// +86 do not. A null phone throws NullPointerException from matcher.
		Pattern pattern = Pattern.compile("^1\\d{10}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	public static Object dser() throws Exception {
		/*
		 * 反序列化 1、创建一个对象输入流，它可以包装一个其他类型的源输入流，如文件输入流； 2、通过对象输入流的readObject()方法读取对象。
		 */
		System.out.println("----------反序列化");
		// Reads one object from a fixed file name in the files folder; a missing file throws
		// FileNotFoundException and the caller must cast the result.
		File f = new File(CommonConfig.CONTEXT.getFilesDir(), "my");
		InputStream ipt = new FileInputStream(f);
		try {
			ObjectInputStream ois = new ObjectInputStream(ipt);
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} finally {
			ipt.close();
		}
	}

	/**
	 *
	 * @param str
	 * @return true代表为空，false代表不为空
	 */
	public static boolean isEmpty(String str) {
		// The literal text "null" also counts as empty, which covers a null that was concatenated
		// into a string.
		return str == null || "".equals(str) || "null".equals(str);
	}



	/**
	 * 将Bitmap转换为base64的编码
	 * 
	 * @param bit
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String Bitmap2StrByBase64(Bitmap bit) {
		if (bit == null)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG at quality 40 of 100 keeps the encoded string short.
		bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);// 参数100表示不压缩
		byte[] bytes = bos.toByteArray();
		// Base64.DEFAULT inserts line breaks every 76 characters, so long results span several
		// lines.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * 手机号码中间以*隐藏
	 * 
	 * @param phone
	 * @return
	 */
	public static String phoneHide(String phone) {
		String result = null;
		// Null or empty input gives null rather than an empty string.
		if (TextUtils.isEmpty(phone)) {
			result = null;
		} else {
			result = "";
			// Keeps indexes 0 to 2, turns 3 to 6 into stars and keeps the rest, so an eleven-digit
			// number shows its first three and last four digits; shorter input gets fewer stars,
			// e.g. 12345 becomes 123**.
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
		}
		return result;
	}

	/**
	 * 将本应用所在的任务移到前台
	 * 
	 * @param context
	 * @return 找到并移动了任务返回true
	 */
	public static boolean moveActivityTop(Context context) {
		boolean moved = false;
		ActivityManager mAm = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 running tasks and stops at the first whose base activity belongs to
		// this package.
		List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(100);
		for (Iterator<ActivityManager.RunningTaskInfo> iterator = taskList.iterator(); iterator.hasNext();) {
			ActivityManager.RunningTaskInfo running = iterator.next();
			LogUtils.ee(running.baseActivity.getPackageName() + "-" + context.getPackageName());
			if (running.baseActivity.getPackageName().equals(context.getPackageName())) {
				// moveTaskToFront needs the REORDER_TASKS permission and throws SecurityException
				// without it.
				mAm.moveTaskToFront(running.id, 0);
				moved = true;
				break;
			}
		}
		return moved;
	}

	public static String getDeviceInfo(Context context) {
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			// mac is put even when null; JSONObject.put with a null value removes the key, so
			// "mac" can be absent from the result.
			json.put("mac", mac);

			// device_id falls back from the telephony id to the MAC and then to
			// Settings.Secure.ANDROID_ID, each tried only when the previous one is null or empty.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.ee(e.toString());
		}
		return null;
	}

	/**
	 * 获取版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {// 获取版本号
		// Returns 0 when the lookup throws NameNotFoundException.
		int versionCode = 0;
		try {
			// 获取软件版本
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Only writes the IMEI, IMSI, model, brand and line number to the log under the tag "text"; it
	 * returns nothing and needs phone-state permission.
	 */
	public static void getInfo(Context context) {
		/** 获取手机IMEI和IESI号 */
		// 获取 TelephonyManager对象
		TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		//获取手机IMEI号
		String imei = mTm.getDeviceId();
		//获取手机IESI号
		String imsi = mTm.getSubscriberId();
		//获取设置手机型号
		String mtype = android.os.Build.MODEL;//手机型号
		// 手机品牌 
		String mtyb = Build.BRAND;
		// 手机号码
		String numer = mTm.getLine1Number();

		Log.e("text", "手机IMEI号：" + imei + "手机IESI号：" + imsi + "手机型号：" + mtype + "手机品牌：" + mtyb + "手机号码" + numer);
	}

	public static String getImei(Context context) {
		/** 获取手机IMEI号 */
		// 获取 TelephonyManager对象
		TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		//获取手机IMEI号
		String imei = mTm.getDeviceId();
		// Null when the device reports no id.
		return imei;

	}

	public static String getmtype() {
		//获取设置手机型号
		String mtype = android.os.Build.MODEL;//手机型号
		return mtype;

	}

	private static String getmtyb() {
		// 手机品牌
		String mtyb = Build.BRAND;
		return mtyb;
	}

	public static void openCLD(final String packageName, final Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo pi = null;
		try {
			// A missing package is logged and then treated as not installed by the null check
			// below.
			pi = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			L.e("出现异常" + e);
		}
		// 未安装该应用
		if (pi == null) {
			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		// Asks for the package's launcher activities; the first one is started, and nothing
		// happens when the package has none.
		List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String className = ri.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, className);
			// NEW_TASK lets a context that is not an activity start it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(cn);
			context.startActivity(intent);
		}
	}
	public static void Vibrate(Context activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Needs the VIBRATE permission; milliseconds is the length of one pulse.
		vib.vibrate(milliseconds);
	}
}
