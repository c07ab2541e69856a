/*
 * Forwards every broadcast this receiver gets, with its context and intent unchanged, to the
 * Handle method of the ThirdPartyPushHandler instance.
 */
package com.torverex.qmlm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <b>功能描述：</b>推送消息处理<br>
 */
public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ThirdPartyPushHandler.instance().Handle(context, intent);
    }
}
