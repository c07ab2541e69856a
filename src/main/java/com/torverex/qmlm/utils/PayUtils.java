/*
 * Starts payments through the Alipay and WeChat SDKs from a lazily created singleton. Alipay runs
 * on a new thread and hands its result string to the caller's Handler; the WeChat call only sends
 * the request, and its result arrives through another path.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.model.PayInfo;

import java.util.UUID;

/**
 * 支付宝、微信支付
 */
public class PayUtils {

	/** 微信开放平台登记的应用 id（本仓库中为占位值） */
	public static final String WX_APP_ID = "wx0000000000000000";
	/** 支付宝结果消息 */
	public static final int SDK_PAY_FLAG = 20;

	private static PayUtils payUtils;

	public static PayUtils getInstance() {
		if (payUtils == null) {
			payUtils = new PayUtils();
		}
		return payUtils;
	}

	/**
	 * 在子线程调起支付宝，结果串以 what 20 发给 handler
	 */
	public void payByZfb(final Activity activity, final Handler handler, PayInfo info) {
		// Builds the order as key="value" pairs joined by &, using the description as both subject
		// and body.
		final String orderInfo = "service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&payment_type=\"1\""
				+ "&out_trade_no=\"" + info.getOrderId() + "\"&subject=\"" + info.getDes()
				+ "\"&body=\"" + info.getDes() + "\"&total_fee=\"" + info.getTotalFee()
				+ "\"&notify_url=\"" + info.getNotify_url() + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment finishes, which is why it runs on this
				// separate thread.
				String result = new PayTask(activity).pay(orderInfo, true);
				LogMgr.d("PayUtils", "支付宝结果：" + result);
				// The result string travels as msg.obj, with what set to SDK_PAY_FLAG.
				Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 调起微信支付，结果由 WXPayEntryActivity 以 PayEvent 发出
	 */
	public void payByWx(PayInfo info) {
		IWXAPI api = WXAPIFactory.createWXAPI(MyApplication.getInstance(), WX_APP_ID);
		api.registerApp(WX_APP_ID);
		PayReq req = new PayReq();
		req.appId = WX_APP_ID;
		// The order id serves as both prepayId and extData.
		req.prepayId = info.getOrderId();
		req.extData = info.getOrderId();
		req.packageValue = "Sign=WXPay";
		// A 32-character hex nonce from a UUID with its dashes removed; the timestamp below is in
		// seconds.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		api.sendReq(req);
	}
}
