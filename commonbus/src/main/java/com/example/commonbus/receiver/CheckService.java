/*
 * Keeps a foreground service that checks every five seconds, after a first delay of fifteen,
 * whether a task from this app's package is running. A TimerTask on the timer's thread only posts
 * a message. The check itself runs in handlerMail on the thread that built the service. When no
 * such task is found and the package is installed, it broadcasts RESTART_RECEIVED_ACTION for
 * ReStartReceiver. onDestroy either stops the timer and leaves the foreground, or restarts the
 * service, depending on MyApplication.isRunServer.
 */
package com.example.commonbus.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.example.commonbus.R;
import com.example.commonbus.tool.MyApplication;
import com.example.commonbus.utils.L;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckService extends Service {

	// 程序包名
	private static final String ProcessName = "com.example.commonbus";
	/**
	 * One timer per service instance; once cancelled it cannot schedule again, so a restarted
	 * instance builds its own in onCreate.
	 */
	private final Timer timerMail = new Timer();
	private TimerTask taskMail;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		L.e("CheckService is onCreate---->>>> ");
		taskMail = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerMail.sendMessage(message);
			}

		};
		// First run after 15000 ms, then every 5000 ms.
		timerMail.schedule(taskMail, 15000, 5000);
		super.onCreate();
	}

	@SuppressLint("HandlerLeak")
	Handler handlerMail = new Handler(){
		public void handleMessage(Message msg) {
			try {
				boolean isRunning = isBackgroundRunning();
				L.e(ProcessName+" is "+isRunning);
				// Both conditions must hold: no task from the package is found, and the package is
				// installed.
				if(!isRunning){
					if(checkPackage()){
						Intent myIntent = new Intent(ReStartReceiver.RESTART_RECEIVED_ACTION);
						sendBroadcast(myIntent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
				.setTicker("司机端").setWhen(System.currentTimeMillis());
		// A sticky service restarted by the system gets a null intent.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent != null ? intent : new Intent(this, CheckService.class),
				0);
		Notification notification = builder.setContentTitle("司机端").setContentText("正在运行").setContentIntent(pendingIntent).build();
		// The service runs in the foreground with notification id 100 for as long as the process
		// keeps it.
		startForeground(100, notification);
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	public boolean checkPackage() {
		packageManager = getPackageManager();
		boolean flag = false;
		try {
			pi = packageManager.getPackageInfo(ProcessName, 0);
			if (pi != null) {
				flag = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			flag = false;
			L.e(e+"");
		}
		return flag;
	}
	
	private boolean isBackgroundRunning() {
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (activityManager != null) {
			// Looks at up to 100 running tasks; a task counts when its top activity's package
			// starts with ProcessName, so "com.example.commonbus.x" would also match.
			List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
			for (ActivityManager.RunningTaskInfo task : taskList) {
				if (task.topActivity.getPackageName().startsWith(
						ProcessName)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Cached as fields but fetched again on each call.
	 */
	ActivityManager activityManager = null;
	PackageManager packageManager = null;
	PackageInfo pi = null;

	@Override
	public void onDestroy() {
		// While MyApplication.isRunServer is true, the service restarts itself instead of leaving the
		// foreground; its timer stops either way, as the restarted service schedules its own.
		if(!MyApplication.isRunServer){
			try {
				if(taskMail!=null){
					taskMail.cancel();
				}
				if(timerMail!=null){
					timerMail.cancel();
				}
			} catch (Exception e) {
				L.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3"+e);
			}
			try {
				stopForeground(true);
			} catch (Exception e) {
			}
		}else{
			timerMail.cancel();
			Intent localIntent = new Intent();
			localIntent.setClass(this, CheckService.class); // 销毁时重新启动Service
			this.startService(localIntent);
		}
		super.onDestroy();
	}
	
}
