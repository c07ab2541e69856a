/*
 * Shows one order's details and lets the user pay for it with Alipay or WeChat, or cancel it.
 * Loading is chained: onCreate reads the order from the intent, getNotifyUrl fetches both payment
 * callback addresses, and its success calls getOrderDetail. That response is posted to mHandler,
 * which runs fillView on the main thread; fillView stores the number, price and name that the pay
 * button packs into a PayInfo. Alipay results return to mHandler as message 20, and WeChat results
 * arrive as a PayEvent through EventBus.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.GoodsPayListAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.PayEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.NotifyUrlResponse;
import com.torverex.qmlm.model.OrderDetailEntity;
import com.torverex.qmlm.model.OrderDetailResponse;
import com.torverex.qmlm.model.OrderEntity;
import com.torverex.qmlm.model.OrderPeopleEntity;
import com.torverex.qmlm.model.PayInfo;
import com.torverex.qmlm.model.SkuInfo;
import com.torverex.qmlm.modelimf.OrderImpl;
import com.torverex.qmlm.pay.PayResult;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.PayUtils;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.utils.WaitDialog;
import com.torverex.qmlm.widget.MyListView;
import com.torverex.qmlm.widget.Tip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单详情页
 *
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private TextView tv_title_name, tv_title_back, tv_order_name,
			tv_product_name, tv_price_total, tv_address, tv_people,
			tv_order_id, tv_create_time,tv_pay_type;
	private MyListView lv_order_list;
	private Button btn_submit_order, btn_cancel_order;
	// 支付宝图片,微信图片
	private ImageView iv_pay_alipay, iv_pay_wechat,iv_finish_pay;
	// 支付宝布局,微信布局
	private RelativeLayout rl_alipay, rl_wechat,rl_pay_type;
	private Tip tip;
	/**
	 * Set only when the intent carries "orderEntity". getOrderDetail, cancelOrder and fillView all
	 * read it, so the screen must be started with that extra.
	 */
	private OrderEntity orderEntity;
	/**
	 * The order detail returned by the server, kept once fillView has run.
	 */
	OrderDetailEntity entity;
	private LinearLayout ll_bottom,ll_no_address,ll_product,ll_bottonm_pay;
	private OrderImpl orderImpl;
	/**
	 * Stays false until the user taps the WeChat row, so Alipay is the default payment method.
	 */
	private boolean isWheChat;
	protected static final int GET_ORDER_DETAIL_SUCCESS = 2;
	/**
	 * Filled by getNotifyUrl. They stay empty if that request fails, which is why the pay button
	 * is disabled in its error branch.
	 */
	private String ali_notify_url = "", whechat_notify_url = "";// 支付通知地址
	protected String TAG = "appdev:OrderDetailActivity";
	/**
	 * Runs on the main thread, so network callbacks post here instead of touching views directly.
	 * It also receives Alipay results, and the cancel confirmation Tip is given this handler;
	 * message 0 triggers cancelOrder.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 确认取消订单
			case 0:
				cancelOrder();
				break;
			// 获取订单详情数据
			case GET_ORDER_DETAIL_SUCCESS:
				// msg.obj carries the whole response that getOrderDetail posted.
				OrderDetailResponse orderDetailRes = (OrderDetailResponse) msg.obj;
				OrderDetailEntity data = orderDetailRes.getData();
				WaitDialog.hide(dialog);
				fillView(data);
				break;
				
				// 支付宝支付返回码
			case 20:
				// msg.obj is the raw result string from the Alipay flow, and PayResult splits the
				// status code out of it.
				PayResult payResult = new PayResult((String) msg.obj);

				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					
					// 通过EventBus发送支付结果
					PayEvent payEvent = new PayEvent();
					payEvent.pay_result = 0;
					EventBus.getDefault().post(payEvent);
					finish();
					
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * These stay empty until fillView runs, so a payment started before the detail has loaded
	 * would carry empty values.
	 */
	private String mOrderName="",mPrice="",mOrderNumber="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mContext = this;
		EventBus.getDefault().register(this); // the WeChat result comes as a PayEvent
		initUI();
		initData();
		setListener();
	}

	private void setListener() {
		tv_title_back.setOnClickListener(this);
		rl_wechat.setOnClickListener(this);
		rl_alipay.setOnClickListener(this);
		btn_cancel_order.setOnClickListener(this);
		btn_submit_order.setOnClickListener(this);
	}


	private void initData() {
		if(getIntent().hasExtra("orderEntity")){
			orderEntity =  (OrderEntity) getIntent().getSerializableExtra("orderEntity");
			Log.d("appdev","orderEntity==="+orderEntity.toString());
		}
		orderImpl = new OrderImpl();
		// Starts the load chain; the order detail is fetched only after the notify addresses have
		// been received successfully.
		getNotifyUrl();
	}

	private void initUI() {
		ll_product =  (LinearLayout) findViewById(R.id.ll_product);
		rl_pay_type =  (RelativeLayout) findViewById(R.id.rl_pay_type);
		ll_bottonm_pay =  (LinearLayout)findViewById(R.id.ll_bottonm_pay);
		rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		rl_wechat = (RelativeLayout) findViewById(R.id.rl_wechat);
		iv_pay_alipay = (ImageView) findViewById(R.id.iv_pay_alipay);
		iv_pay_wechat = (ImageView) findViewById(R.id.iv_pay_wechat);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		tv_order_name = (TextView) findViewById(R.id.tv_order_name);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		lv_order_list = (MyListView) findViewById(R.id.lv_order_list);
		tv_price_total = (TextView) findViewById(R.id.tv_price_total);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_no_address = (LinearLayout) findViewById(R.id.ll_no_address);
		btn_submit_order = (Button) findViewById(R.id.btn_submit_order);
		btn_cancel_order = (Button) findViewById(R.id.btn_cancel_order);
		iv_finish_pay  = (ImageView) findViewById(R.id.iv_finish_pay);
	}

	/**
	 * 获取支付回调地址,成功后加载订单详情
	 */
	private void getNotifyUrl() {
		HashMap<String, String> map = BaseParams.instance.getParams();
		// The dialog opened here stays up through getOrderDetail. It is hidden by the handler
		// after fillView's data arrives, or by either error path.
		showWaitDialog();
		orderImpl.getNewActivityPayNotifyUrl(map,
				new OnLoadDataFinished<NotifyUrlResponse>() {

					@Override
					public void onSucces(NotifyUrlResponse t) {
						ali_notify_url = t.getData().getAliNotifyUrl();
						Log.e(TAG, "支付回调地址----=" + ali_notify_url);
						whechat_notify_url = t.getData().getWxNotifyUrl();
						getOrderDetail();
					}

					@Override
					public void onError(String e) {

						// On failure the dialog is hidden, the order detail is never requested
						// and the order cannot be paid without its notify URL.
						WaitDialog.hide(dialog);
						ToastMgr.showShort(mContext, "订单信息获取失败");
						btn_submit_order.setEnabled(false);
					}
				});

	}

	private void getOrderDetail() {
		HashMap<String, String> map = BaseParams.instance.getParams();
		// The order number from the intent's entity tells the server which order to return.
		map.put("order_no", orderEntity.getOrder_no());

		orderImpl.getNewActivityOrderDetail(map,
				new OnLoadDataFinished<OrderDetailResponse>() {

					@Override
					public void onSucces(OrderDetailResponse t) {
						Log.d(TAG, "订单详情获取成功");
						Message message = Message.obtain();
						message.what = GET_ORDER_DETAIL_SUCCESS;
						message.obj = t;
						// Hands the response to mHandler so that fillView touches views on the
						// main thread.
						mHandler.sendMessage(message);
					}

					@Override
					public void onError(String e) {
						ToastMgr.showShort(mContext, "获取订单详情失败");
						WaitDialog.hide(dialog);
					}

				});

	}

	private void cancelOrder() {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("order_no", orderEntity.getOrder_no());
		// On success a toast is shown and the activity closes. On failure only the dialog is
		// hidden and the screen stays open.
		showWaitDialog();
		orderImpl.cancelOrderForNewActivity(map,
				new OnLoadDataFinished<String>() {
					@Override
					public void onSucces(String t) {
						ToastMgr.showShort(mContext, "取消订单成功");
						WaitDialog.hide(dialog);
						finish();
					}

					@Override
					public void onError(String e) {
						ToastMgr.showShort(mContext, "取消订单失败");
						WaitDialog.hide(dialog);
					}
				});
	}

	protected void fillView(OrderDetailEntity data) {
		entity = data;
		// pay_status selects the layout: "0" (pending) shows the pay bar and hides the paid-method
		// row, "1" (paid) shows the method used, and "2" (cancelled) hides all three. Any other
		// value leaves the layout's default visibility.
		String pay_status = entity.getPay_status();
		//判断订单类型是待支付,已完成,还是取消
		if ("0".equals(pay_status)){
			tv_title_name.setText("支付订单");
			ll_bottom.setVisibility(View.VISIBLE);
			ll_bottonm_pay.setVisibility(View.VISIBLE);
			rl_pay_type.setVisibility(View.GONE);
		}else if ("1".equals(pay_status)){
			tv_title_name.setText("订单详情");
			ll_bottom.setVisibility(View.GONE);
			ll_bottonm_pay.setVisibility(View.GONE);
			rl_pay_type.setVisibility(View.VISIBLE);
			String pay_type = data.getPay_type();
			//判断是什么支付方式
			if ("1".equals(pay_type)){
				tv_pay_type.setText("支付宝");
				iv_finish_pay.setImageResource(R.drawable.pay_alipay);
			}else if ("2".equals(pay_type)){
				tv_pay_type.setText("微信");
				iv_finish_pay.setImageResource(R.drawable.pay_wechat);
			}
		}else if ("2".equals(pay_status)){
			tv_title_name.setText("已取消订单详情");
			ll_bottom.setVisibility(View.GONE);
			ll_bottonm_pay.setVisibility(View.GONE);
			rl_pay_type.setVisibility(View.GONE);
		}
		Log.e(TAG, "appdev:订单编号："+data.getOrder_no());
		mOrderNumber = data.getOrder_no();
		String sku_info = data.getSku_info();
		mOrderName = data.getOrder_name();
		tv_order_name.setText(mOrderName);
		
		// 判断是否有商品属性
		String product_name = orderEntity.getProduct_name();
		if (TextUtils.isEmpty(product_name)) {
			ll_product.setVisibility(View.GONE);
		} else {
			ll_product.setVisibility(View.VISIBLE);
			tv_product_name.setText(product_name);
		}

		mPrice = data.getOrder_price();
		tv_price_total.setText("¥" +mPrice);

		// 判断是否有收货地址
		if (!TextUtils.isEmpty(data.getExpress_info())) {
			ll_no_address.setVisibility(View.VISIBLE);
			OrderPeopleEntity orderPeopleEntity = JSON.parseObject(
					data.getExpress_info(), OrderPeopleEntity.class);
			tv_people.setText(orderPeopleEntity.getExpress_user() + " "
					+ orderPeopleEntity.getExpress_phone());
			tv_address.setText(orderPeopleEntity.getProvince_name()
					+ orderPeopleEntity.getCity_name()
					+ orderPeopleEntity.getExpress_address());
		} else {
			ll_no_address.setVisibility(View.GONE);
		}

		tv_order_id.setText(data.getOrder_no());
		// create_time is a string of seconds, and multiplying by 1000 gives milliseconds for
		// TimeUtil; for example, "1500000000" becomes 1500000000000.
		tv_create_time.setText(TimeUtil.getTimeWithNoSimble4(Long.parseLong(data
				.getCreate_time()) * 1000));

		// 解析sku信息
		JSON.parseArray(sku_info);
		// 数组
		List<SkuInfo> list = new ArrayList<SkuInfo>(JSONArray.parseArray(
				sku_info, SkuInfo.class));
		// 适配器,listview
		GoodsPayListAdapter adapter = new GoodsPayListAdapter(OrderDetailActivity.this,
				list);
		lv_order_list.setAdapter(adapter);
	}

	/** 微信支付结果: 0 paid, else the pay button is enabled again */
	public void onEventMainThread(PayEvent payEvent) {
		// Both the Alipay success branch in mHandler and the WeChat flow post this event. EventBus
		// delivers it on the main thread because of the method's name.
		if (payEvent.pay_result == 0) {
			finish();
		} else {
			ToastMgr.showShort(mContext, "支付失败,请重新支付");
			btn_submit_order.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so a destroyed activity no longer receives pay
		// events.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:// 返回
			finish();
			break;
		case R.id.btn_submit_order: // 支付订单
			// WeChat reports back asynchronously through a PayEvent, so the button stays locked
			// until onEventMainThread runs. The Alipay call is given mHandler instead and reports
			// back through message 20.
			if (isWheChat) {// 微信支付
				PayInfo payInfo = new PayInfo(mOrderNumber, mPrice, mOrderName, whechat_notify_url);
				PayUtils.getInstance().payByWx(payInfo);
				//防止重复点击
				btn_submit_order.setEnabled(false);
			} else {// 支付宝支付
				PayInfo payInfo = new PayInfo(mOrderNumber, mPrice, mOrderName, ali_notify_url);
				PayUtils.getInstance().payByZfb(OrderDetailActivity.this, mHandler, payInfo);
			}
			break;
		case R.id.rl_alipay:// 支付宝支付方式布局
			isWheChat = false;
			iv_pay_alipay.setImageResource(R.drawable.pay_xuanzhong);
			iv_pay_wechat.setImageResource(R.drawable.pay_weuxuanzhong);
			break;
		case R.id.rl_wechat:// 微信支付方式布局
			isWheChat = true;
			iv_pay_alipay.setImageResource(R.drawable.pay_weuxuanzhong);
			iv_pay_wechat.setImageResource(R.drawable.pay_xuanzhong);
			break;
		case R.id.btn_cancel_order:// 取消订单
			// The confirmation Tip is built and added to the top of the window only once, then
			// reused on later taps. It is handed mHandler so that its confirmation can reach the
			// cancel branch.
			if (tip == null) {
				tip = new Tip(OrderDetailActivity.this, mHandler);
				tip.setContent("确定取消订单？");
				CommonMethods.addViewInWindowTop(OrderDetailActivity.this, tip);
			}
			tip.show();
			break;
		default:
			break;
		}
	}

}
