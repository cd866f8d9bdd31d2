/*
 * Receives the restart broadcast sent by CheckService and, for that action only, passes this app's
 * own package name and the context to CommonUtils.openCLD.
 */
package com.example.commonbuss.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.commonbuss.utils.CommonUtils;
import com.example.commonbuss.utils.L;

public class ReStartReceiver extends BroadcastReceiver {
    public static final String RESTART_RECEIVED_ACTION = "com.example.RESTART_RECEIVED_ACTION";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (RESTART_RECEIVED_ACTION.equals(intent.getAction())){
            L.e("启动应用");
            CommonUtils.openCLD(context.getPackageName() , context);
        }
    }
}
