/*
 * Reacts only to the push library's custom-message action; every other action returns at once. The
 * message is stored before the reload broadcast is sent, and the car screen gets the message, the
 * raw extras and the parsed type in a single intent.
 */
package com.example.commonbuss.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.example.commonbuss.activity.MessageActivity;
import com.example.commonbuss.fragment.CarFragment;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.JsonUtils;

/**
 * A pushed message: stored for the message list, which is told to reload; its type (from the
 * extras' "type") goes to the car screen ("0": the car's status changed) and onto the bus (a type
 * with "isLeave" reloads the leave list).
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        // With no extras, type stays null: the car intent then carries a null type and nothing is
        // posted on the bus.
        String type = extras == null ? null : JsonUtils.getJsonString(extras, "type");
        MyApplication.addMessage(message, context);
        context.sendBroadcast(new Intent(MessageActivity.message_received));
        Intent carIntent = new Intent(CarFragment.MESSAGE_RECEIVED_ACTION);
        carIntent.putExtra(CarFragment.KEY_MESSAGE, message);
        carIntent.putExtra(CarFragment.KEY_EXTRAS, extras);
        carIntent.putExtra("type", type);
        context.sendBroadcast(carIntent);
        // Null types are never posted.
        if (type != null) {
            MyApplication.getBus().post(type);
        }
    }
}
