/*
 * Reacts only to JPush's custom-message broadcast and fans the payload out in a fixed order: it
 * stores the text through MyApplication.addMessage, broadcasts MessageActivity.message_received,
 * broadcasts CarFragment.MESSAGE_RECEIVED_ACTION carrying the text and the type, and last posts
 * the type on the application bus. The type is read from the "type" key of the extra JSON and is
 * null when the intent has no extra.
 */
package com.example.commonbus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.example.commonbus.activity.MessageActivity;
import com.example.commonbus.fragment.CarFragment;
import com.example.commonbus.tool.MyApplication;
import com.example.commonbus.utils.JsonUtils;
import com.example.commonbus.utils.L;

/**
 * Takes the push service's messages: stores the text in the message list, tells an open
 * MessageActivity, and hands the message's type (the "type" of its JSON extra) to CarFragment
 * ("0": the car status changed) and to the bus (a type with "isLeave" reloads the leave list).
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        String type = extra == null ? null : JsonUtils.getJsonString(extra, "type");
        L.e("推送消息 " + message + " type=" + type);
        MyApplication.addMessage(message, context);
        context.sendBroadcast(new Intent(MessageActivity.message_received));
        Intent car = new Intent(CarFragment.MESSAGE_RECEIVED_ACTION);
        car.putExtra(CarFragment.KEY_MESSAGE, message);
        car.putExtra("type", type);
        context.sendBroadcast(car);
        // A null type still reaches CarFragment in the broadcast but is never posted on the bus.
        if (type != null) {
            MyApplication.getBus().post(type);
        }
    }
}
