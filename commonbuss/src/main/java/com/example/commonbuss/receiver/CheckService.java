/*
 * Keeps a foreground service alive that checks, 15 seconds after creation and then every 5
 * seconds, whether any running task has an activity of the com.example.commonbuss package on top.
 * When none does and the package is installed, it broadcasts the restart action handled by
 * ReStartReceiver. The timer thread only posts a message, so the check itself runs in handlerMail
 * on the thread that created the service. onStartCommand promotes the service to the foreground
 * with a notification. onDestroy either shuts the timer down or, while MyApplication.isRunServer
 * is true, starts a fresh instance.
 */
package com.example.commonbuss.receiver;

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

import com.example.commonbuss.R;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.L;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：定时检查应用是否在前台，不在时发送重启广播
 */
public class CheckService extends Service {

    /**
     * Package name used both as the prefix matched against top activities and as the package
     * looked up in checkPackage.
     */
    private static final String ProcessName = "com.example.commonbuss";
    /**
     * A single timer per service instance; it is cancelled in onDestroy.
     */
    private final Timer timerMail = new Timer();
    private TimerTask taskMail;

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public void onCreate(){
        L.e("CheckService is onCreate---->>>> ");
        //定义计时器timerMail，每5秒发送一个消息到handlerMail
        taskMail = new TimerTask() {
            // Runs on the Timer's own thread, so it hands the work to handlerMail instead of doing
            // the check here; the handler never reads the what value.
            public void run() {
                //设置handlerMail的消息标志
                Message message = new Message();
                message.what = 1;
                //发送消息
                handlerMail.sendMessage(message);
            }
        };
        //参数：1、task，2、多长时间后开始任务，单位：毫秒；3、执行频率，单位：毫秒
        timerMail.schedule(taskMail, 15 * 1000, 5 * 1000);
        super.onCreate();
    }

    //检查应用是否在前台，不在则发送重启广播
    @SuppressLint("HandlerLeak")
    Handler handlerMail = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A restart is requested only when no running task shows this package's activity
                // on top and the package is still installed.
                boolean isRunning = isBackgroundRunning();
                L.e(ProcessName + " is " + isRunning);
                if (!isRunning){
                    if (checkPackage()){
                        Intent myIntent = new Intent(ReStartReceiver.RESTART_RECEIVED_ACTION);
                        sendBroadcast(myIntent);
                    }
                }
            } catch (Exception e) {
                // Any exception is caught and printed, so one failed check does not crash the
                // handler's thread and later ticks still run.
                e.printStackTrace();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // A sticky service restarted by the system gets a null intent.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent != null ? intent : new Intent(this, CheckService.class), 0);
        Notification notification = new Notification.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setTicker("司机端")
                .setContentTitle("司机端").setContentText("正在运行").setContentIntent(pendingIntent).build();
        // The id is fixed at 100, so repeated start commands replace the same notification instead
        // of adding new ones.
        startForeground(100, notification);

        // The base Service implementation returns a sticky start mode, so the system recreates the
        // service after killing its process.
        return super.onStartCommand(intent, Service.START_STICKY , startId);
    }

    ActivityManager activityManager = null;
    PackageManager packageManager = null;
    PackageInfo pi = null;

    /**
     * Returns true when the package manager knows the package and false when the lookup throws
     * NameNotFoundException; the looked-up info is also kept in the pi field.
     */
    public boolean checkPackage(){
        boolean flag = false;

        packageManager = this.getPackageManager();
        try {
            pi = packageManager.getPackageInfo(ProcessName, 0);
            if (pi != null) {
                flag = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            flag = false;
            L.e(""+e);
        }
        return flag;
    }

    /**
     * Scans up to 100 running tasks and returns true on the first whose top activity's package
     * starts with the prefix; returns false if none matches or no ActivityManager is returned.
     */
    private boolean isBackgroundRunning(){
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null){
        //判断当前栈顶的Activity是否为程序的Activity
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo task : taskList){
                if (task.topActivity.getPackageName().startsWith(ProcessName)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // isRunServer becomes false only through MyApplication.exit. Otherwise the service starts
        // itself again, and the new instance runs its own timer.
        if (!MyApplication.isRunServer) {
            try {
                if (taskMail != null) {
                    taskMail.cancel();
                }
                if (timerMail != null) {
                    timerMail.cancel();
                }
            } catch (Exception e) {
                L.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3" + e);
            }
            try {
                stopForeground(true);
            } catch (Exception e1) {
            }
        }else {
            // This instance's timer is cancelled, so only the restarted instance keeps running
            // checks.
            timerMail.cancel();
            Intent localIntent = new Intent();
            localIntent.setClass(this, CheckService.class);
            startService(localIntent);
        }
        super.onDestroy();
    }
}
