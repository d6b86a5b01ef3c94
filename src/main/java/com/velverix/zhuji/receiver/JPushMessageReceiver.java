/*
 * Relays JPush custom messages as a "com.jpushMessage" broadcast that carries the "types" value
 * taken from the message's extra JSON; broadcasts with any other action are ignored.
 */
package com.velverix.zhuji.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

/**
 * 极光推送的自定义消息：取出附加字段里的 types，转成广播 com.jpushMessage（首页和我的页面据此显示红点）
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            Log.i("jpush", "extras-->" + extras);
            try {
                // Missing or malformed extras, or JSON without a "types" key, throw an exception
                // here; it is only logged, so no broadcast is sent.
                String types = new JSONObject(extras).getString("types");
                Intent message = new Intent("com.jpushMessage");
                message.putExtra("types", types);
                context.sendBroadcast(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
