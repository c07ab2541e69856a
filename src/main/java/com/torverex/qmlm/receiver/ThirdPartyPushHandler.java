/*
 * A lazily created singleton that handles two push intents. A registration broadcast saves its id
 * to preferences, and an opened notification launches MainActivity with the extra's type and id.
 * Any other action, or an intent with no extras, is ignored.
 */
package com.torverex.qmlm.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.utils.LogMgr;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送广播：保存注册 id；点开通知时带上 {type, id} 打开主界面
 */
public class ThirdPartyPushHandler {

	private static ThirdPartyPushHandler handler;

	public static ThirdPartyPushHandler instance() {
		if (handler == null) {
			handler = new ThirdPartyPushHandler();
		}
		return handler;
	}

	public void Handle(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = extras.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogMgr.d("JPush", "registration id: " + regId);
			MyApplication.getInstance().sharedPreferencesFactory.saveJushReistID(regId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			try {
				// String.valueOf turns a missing extra into the text "null", which JSONObject
				// rejects, so the catch below logs it instead of crashing.
				JSONObject json = new JSONObject(String.valueOf(extras.getString(JPushInterface.EXTRA_EXTRA)));
				Bundle bundle = new Bundle();
				bundle.putString("type", json.optString("type"));
				bundle.putString("id", json.optString("id"));
				Intent main = new Intent(context, MainActivity.class);
				main.putExtra("_JPUSH", bundle);
				// NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP
				// with SINGLE_TOP reuses a running MainActivity, which then receives the bundle
				// through onNewIntent.
				main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(main);
			} catch (JSONException e) {
				LogMgr.e("JPush", "通知附加字段无法解析：" + e);
			}
		}
	}
}
