/*
 * Initialises the map SDK, push service, shared preferences, the shared context in CommonConfig
 * and the location client when the process starts. It then serves as a static hub: a list of open
 * activities, a lazily created event bus that AppLocation posts status strings to, and a
 * database-backed message list cached after first load. exit finishes the activities, stops
 * CheckService and clears isRunServer so that service does not restart itself, then ends the
 * process.
 */
package com.example.commonbuss.tool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.example.commonbuss.bean.Driver;
import com.example.commonbuss.bean.MessBean;
import com.example.commonbuss.receiver.CheckService;
import com.example.commonbuss.utils.CommonConfig;
import com.example.commonbuss.utils.Dao;
import com.example.commonbuss.utils.L;
import com.example.commonbuss.utils.LogUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.socks.library.KLog;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application{
	public static List<Driver> list_driver;
	private static Bus bus;
	public static String yzCode;
	private static List<MessBean> messageList;
	public static ArrayList<Activity> allActivity = new ArrayList<Activity>();
	public static int createCount = 0; // Application onCreate 被调用次数
	public static boolean isRunServer = true;

	public static ArrayList<Activity> getAllActivity() {
		return allActivity;
	}
	private static MyApplication instance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.ee("MyApplication onCreate"+createCount++);
		instance = this;
		SDKInitializer.initialize(getApplicationContext());
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(getApplicationContext());     		// 初始化 JPush
		MySharedPreferences.init(this);
		CommonConfig.CONTEXT = getApplicationContext();
		AppLocation.init(getApplicationContext()); // 实例化定位SDK
		KLog.init(true);
	}

	public static Bus getBus() {
		if (bus == null) {
			bus = new Bus();
		}
		return bus;
	}
	
	public static void finishAllActivity(){
		for(Activity a : allActivity){
			a.finish();
		}
	}

	public static Activity getActivityByName(String mNameActivity) {
		Activity tem = null;
		for (Activity a : allActivity) {
			// Matches on any substring of the fully qualified class name and returns the first
			// match in list order, or null.
			if (a.getClass().getName().indexOf(mNameActivity) >= 0) {
				tem = a;
				break;
			}
		}
		return tem;
	}

	public static void exit(Context context){
		for (Activity baseAct: allActivity) {
			baseAct.finish();
		}
		context.stopService(new Intent(context, CheckService.class));
		isRunServer = false;
		System.exit(0);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static void setInstance(MyApplication instance) {
		MyApplication.instance = instance;
	}

	public static List<MessBean> getMessageList(Context context) {
		if (messageList == null) {
			try {
				// With true, orderBy sorts by _id descending, so the newest rows come first and
				// the trim below keeps the 20 newest.
				messageList = Dao.getInstance(context).findAll(Selector.from(MessBean.class).orderBy("_id", true));
				if(messageList != null){
					L.e("消息数据长度：" + messageList.size());
					for(MessBean bean : messageList){
						L.e("content = "+ bean.getContent());
					}
				}else{
					L.e("消息为空");
				}
				if(messageList != null){
					int size = messageList.size();
					int max = 20;
					if(messageList != null && messageList.size() > max){
						// Trace with 25 rows: i runs from 24 down to 20, deleting five rows from
						// the database and the list and leaving indices 0 to 19; going backwards
						// keeps lower indices valid.
						for(int i = size-1;i>max-1;i--){
							Dao.getInstance(context).delete(messageList.get(i));
							messageList.remove(i);
							L.e("消息数太多，删除"+i);
						}
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// A failed or empty query leaves an empty list that is cached like a loaded one, so
			// later calls never query again.
			if (messageList == null) {
				messageList = new ArrayList<MessBean>();
			}
		}
		return messageList;
	}

	public static void addMessage(String mess,Context context) {
		MessBean bean = new MessBean(mess);
		// The message goes to the front of the cached list to keep the newest-first order.
		getMessageList(context).add(0,bean);
		L.e("要保存的消息为 "+ bean.getContent());
		try {
			Dao.getInstance(context).saveBindingId(bean);
			L.e("保存接受到的消息到数据库成功");
		} catch (DbException e) {
			e.printStackTrace();
			L.e("保存接受到的消息到数据库失败");
			try {
				// If saving fails, the whole MessBean table is dropped and the save retried, so
				// earlier messages leave the database while the cached list still holds them.
				Dao.getInstance(context).dropTable(MessBean.class);
				Dao.getInstance(context).saveBindingId(bean);
				L.e("删除表保存接受到的消息到数据库成功");
			} catch (DbException e1) {
				e1.printStackTrace();
				L.e("删除表保存接受到的消息到数据库失败");
			}
		}
	}

}
