/*
 * Receives the WeChat pay SDK's result: the intent that starts or reopens the activity goes to
 * handleIntent, which calls onResp. onResp posts the error code as a PayEvent on the default
 * EventBus and closes the activity, so whichever code is registered for PayEvent learns the
 * outcome.
 */
package com.torverex.qmlm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torverex.qmlm.event.PayEvent;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.PayUtils;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果回调：以 PayEvent 发出 errCode（0 成功）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, PayUtils.WX_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest intent before handing it to the SDK.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogMgr.d("WXPayEntryActivity", "微信支付结果：" + resp.errCode);
		PayEvent event = new PayEvent();
		event.pay_result = resp.errCode;
		EventBus.getDefault().post(event);
		// The activity shows nothing of its own, so it closes as soon as the result is posted.
		finish();
	}
}
