/*
 * Application object that, on process start, initialises the map SDK, the push service,
 * preferences, the shared context and the location client. It also holds static state that other
 * code reaches without a reference: a list of open activities, one event bus, and a cached list of
 * received messages, newest first, kept alongside the database table. exit finishes the
 * activities, stops the guard service and ends the process.
 */
package com.example.commonbus.tool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.example.commonbus.bean.MessBean;
import com.example.commonbus.receiver.CheckService;
import com.example.commonbus.utils.CommonConfig;
import com.example.commonbus.utils.Dao;
import com.example.commonbus.utils.L;
import com.example.commonbus.utils.LogUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.socks.library.KLog;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Shared list that the finish, lookup and exit methods walk in insertion order.
     */
    public static ArrayList<Activity> allActivity = new ArrayList<Activity>();

    public static ArrayList<Activity> getAllActivity() {
        return allActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.ee("MyApplication onCreate"+createCount++);
        instance = this;
        SDKInitializer.initialize(getApplicationContext());
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplicationContext());
        MySharedPreferences.init(this);
        // Set here so that GlobalInfo.destroy can reach the files directory through it.
        CommonConfig.CONTEXT = getApplicationContext();
        // Only creates the location client; locating begins when startLocation or checkIsLive is
        // called.
        AppLocation.init(getApplicationContext());
        KLog.init(true);
    }

    public static int createCount = 0;
    private static MyApplication instance;

    private static Bus bus;

    /**
     * Lazily created single Otto bus shared by AppLocation and others; a Bus built with the
     * default constructor accepts calls only from the main thread.
     */
    public static Bus getBus() {
        if (bus == null)
            bus = new Bus();
        return bus;
    }

    public static void finishAllActivity() {
        for (Activity act : allActivity) {
            act.finish();
        }
    }

    /**
     * Returns the first activity whose fully qualified class name contains the given text, so a
     * short fragment can match several classes; returns null if none match.
     */
    public static Activity getActivityByName(String classname) {
        for (Activity act : allActivity) {
            String name = act.getClass().getName();
            if (name.indexOf(classname) >= 0)
                return act;
        }
        return null;
    }

    /**
     * Finishes the activities, stops CheckService and clears isRunServer before System.exit(0)
     * ends the process, so the call does not return normally.
     */
    public static void exit(Context context) {
        for (Activity act : allActivity) {
            act.finish();
        }
        context.stopService(new Intent(context, CheckService.class)); // 停止守卫服务
        isRunServer = false;
        System.exit(0);
    }

    public static boolean isRunServer = true;

    public static MyApplication getInstance() {
        return instance;
    }

    public static void setInstance(MyApplication instance) {
        MyApplication.instance = instance;
    }

    // ---------------------------------------------------------保存消息--------------------------------------
    private static List<MessBean> messageList = null;

    /**
     * Loads once per process, newest first by descending _id, then trims the table to 20 rows;
     * later calls return the same cached list.
     */
    public static List<MessBean> getMessageList(Context ctx) {
        if (messageList == null) {
            try {
                messageList = Dao.getInstance(ctx).findAll(
                        Selector.from(MessBean.class).orderBy("_id", true));
                if (messageList != null) {
                    L.e("消息数据长度：" + messageList.size());
                    for (MessBean mess : messageList)
                        L.e("content = " + mess.getContent());
                } else {
                    L.e("消息为空");
                }
                // 只保留最新的20条消息
                if (messageList != null && messageList.size() > 20) {
                    int count = messageList.size();
                    int extra = count - 20;
                    // Deletes from the tail, which holds the oldest entries, so lower indices stay
                    // valid during removal; with 25 rows, indices 24 to 20 are removed and 20
                    // remain.
                    for (int i = count - 1; i > 19; i--) {
                        Dao.getInstance(ctx).delete(messageList.get(i));
                        messageList.remove(i);
                        L.e("消息数太多，删除"+i);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // A failed query leaves an empty list, so callers never receive null.
            if (messageList == null)
                messageList = new ArrayList<>();
        }
        return messageList;
    }

    /**
     * Inserts at index 0 to keep the cached list newest first, then saves the row; the 20-message
     * limit is applied only on the next fresh load.
     */
    public static void addMessage(String mess, Context ctx) {
        MessBean messBean = new MessBean(mess);
        getMessageList(ctx).add(0, messBean);
        L.e("要保存的消息为 " + messBean.getContent());
        try {
            Dao.getInstance(ctx).saveBindingId(messBean);
            L.e("保存接受到的消息到数据库成功");
        } catch (DbException e) {
            e.printStackTrace();
            L.e("保存接受到的消息到数据库失败");
            try {
                // If saving fails, the MessBean table is dropped, discarding every stored message,
                // and the save is tried once more; the in-memory list still holds the earlier
                // messages.
                Dao.getInstance(ctx).dropTable(MessBean.class);
                Dao.getInstance(ctx).saveBindingId(messBean);
                L.e("删除表保存接受到的消息到数据库成功");
            } catch (DbException e1) {
                e1.printStackTrace();
                L.e("删除表保存接受到的消息到数据库失败");
            }
        }
    }
    public static String yzCode;
}
