/*
 * Relaunches the app on CheckService's restart broadcast, passing its own package name to
 * CommonUtils.openCLD.
 */
package com.example.commonbus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.commonbus.utils.CommonUtils;
import com.example.commonbus.utils.L;

public class ReStartReceiver extends BroadcastReceiver {

	/**
	 * The sender and the receiver must use this same action string.
	 */
	public static final String RESTART_RECEIVED_ACTION = "com.example.RESTART_RECEIVED_ACTION";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if(RESTART_RECEIVED_ACTION.equals(intent.getAction())){
			L.e("启动应用");
			CommonUtils.openCLD(context.getPackageName() , context);
		}
	}
	
}
