/*
 * Shows the user's orders in a paged, pull-to-refresh list and lets them pay for or cancel unpaid
 * ones. On create it fetches the Alipay and WeChat notify URLs and loads the first page only after
 * they arrive. Refresh and load-more both go through getOrderList, which replaces or appends rows
 * in the data list that the adapter reads. The adapter's buttons store the chosen row in
 * mOrderEntity, and the pay popup and cancel prompt then act on that entity. Payment results come
 * back either through mHandler (Alipay) or as a PayEvent, and a success refreshes the list.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.PayEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ActivitiesInfo;
import com.torverex.qmlm.model.NotifyUrlResponse;
import com.torverex.qmlm.model.OrderEntity;
import com.torverex.qmlm.model.OrderListResponse;
import com.torverex.qmlm.model.PayInfo;
import com.torverex.qmlm.model.SkuInfo;
import com.torverex.qmlm.modelimf.OrderImpl;
import com.torverex.qmlm.pay.PayResult;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.PayUtils;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.utils.WaitDialog;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.widget.AutoListView.OnLoadListener;
import com.torverex.qmlm.widget.AutoListView.OnRefreshListener;
import com.torverex.qmlm.widget.SelectPayTypePopupWindow;
import com.torverex.qmlm.widget.Tip;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListActivity extends BaseActivity implements OnClickListener, OnRefreshListener, OnLoadListener {

	private AutoListView mlv;
	/**
	 * The adapter is built with this same list instance, so clearing or appending here and then
	 * calling notifyDataSetChanged is what updates the screen.
	 */
	private List<OrderEntity> data = new ArrayList<OrderEntity>();
	/**
	 * Holds the rows from the latest page response; it is null when the server sent no data.
	 */
	private List<OrderEntity> tmp;
	private Tip tip;
	private OrderListAdapter adapter; // 通过这个适配器 初始化数据列表 构建item

	private OrderImpl orderImpl;
	private Context mContext;
	/**
	 * The order that the next pay or cancel action applies to, set by the row whose button was
	 * tapped last.
	 */
	private OrderEntity mOrderEntity;

	SelectPayTypePopupWindow popUpWindow;// 选择支付方式对话框

	/**
	 * Stays false until WeChat is picked, so the pay button defaults to Alipay.
	 */
	private boolean isWheChat; 

	private TextView tv_title_name, tv_title_back, txt_empty_des;

	/**
	 * Stays null until getNotifyUrl succeeds, and onRefresh uses that null to decide whether the
	 * URLs must be fetched first.
	 */
	private String ali_notify_url;		/* 支付宝回调url */
	private String whechat_notify_url;	/* 微信回调url */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		mContext = this;
		
		// Registration here is paired with unregister in onDestroy, so PayEvents reach this
		// activity only while it exists.
		EventBus.getDefault().register(this);

		initUI();
		initData();
		setListener();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的订单");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的订单");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Called on the main thread by EventBus's naming convention; a pay_result of 0 counts as
	 * success and reloads page 1, and any other code only shows a toast.
	 */
	public void onEventMainThread(PayEvent payEvent) {
		int code = payEvent.pay_result;
		if (code == 0) {
			onRefresh();
		} else {
			ToastMgr.showShort(mContext, "支付失败,请重新支付");
		}
	}

	/**
	 * Receives two kinds of messages: 20 carries the raw Alipay result string from payByZfb, and 0
	 * cancels the order in mOrderEntity, which the cancel button sets right after showing the Tip
	 * that holds this handler.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					onRefresh();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			case 0:
				cacelOrder(mOrderEntity);
				break;
			}
		};
	};

	private void setListener() {
		tv_title_back.setOnClickListener(this);

		mlv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemId returns the position, so id is used directly as the index into data.
				OrderEntity orderEntity = (OrderEntity) adapter.getItem((int) id);
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("orderEntity", orderEntity);
				startActivity(intent);
			}

		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		tv_title_name.setText("我的订单");

		orderImpl = new OrderImpl();
		
		// The adapter is attached straight after this call, but rows only appear once the notify
		// URLs return and trigger the first getOrderList.
		getNotifyUrl();
		
		adapter = new OrderListAdapter(this, data);
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		mlv.setAdapter(adapter);
		
	}

	/**
	 * 获取支付宝和微信的支付回调url
	 */
	private void getNotifyUrl() {
		HashMap<String, String> map = BaseParams.instance.getParams();
		orderImpl.getNewActivityPayNotifyUrl(map, new OnLoadDataFinished<NotifyUrlResponse>() {
			
			@Override
			public void onSucces(NotifyUrlResponse t) {
				ali_notify_url = t.getData().getAliNotifyUrl();
				whechat_notify_url = t.getData().getWxNotifyUrl();
				
				// The first load of the list only runs once both notify URLs have arrived. If this
				// request fails, the list stays empty and a pull to refresh asks for them again.
				getOrderList(0, mlv.getPageSize(), 1);
			}
			
			@Override
			public void onError(String e) {
				// Ends the refresh spinner here because no list request will follow this failure.
				mlv.onRefreshComplete();
				ToastMgr.showShort(mContext, "订单信息获取失败");
			}

		});
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder(String link_id, String order_type) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("link_id", link_id);
		map.put("order_type", order_type);
		showWaitDialog();
		orderImpl.cancelOrder(map, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String t) {
				ToastMgr.showShort(mContext, "取消订单成功");
				WaitDialog.hide(dialog);
				onRefresh();
			}

			@Override
			public void onError(String e) {
				ToastMgr.showShort(mContext, "取消订单失败");
				WaitDialog.hide(dialog);
			}
		});
	}
	
	/**
	 * Cancels by order number alone; as with the other cancel, the dialog is closed on both paths
	 * and only success reloads the list.
	 */
	private void cacelOrder(OrderEntity mOrderEntity) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("order_no", mOrderEntity.getOrder_no());
		showWaitDialog();
		orderImpl.cancelOrderForNewActivity(map, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String t) {
				ToastMgr.showShort(mContext, "取消订单成功");
				WaitDialog.hide(dialog);
				onRefresh();
			}

			@Override
			public void onError(String e) {
				ToastMgr.showShort(mContext, "取消订单失败");
				WaitDialog.hide(dialog);
			}
		});
	}
	

	@Override
	public void onLoad() {
		// Asks for the page after those already shown, using integer division: with a page size of
		// 10 and 25 rows shown, 25/10 + 1 gives page 3.
		getOrderList(1, mlv.getPageSize(), ((mlv.getCurrentSize() / mlv.getPageSize()) + 1));
	}

	@Override
	public void onRefresh() {
		// Only the Alipay URL is checked; when it is missing the URL request runs instead, and its
		// success handler loads page 1 itself.
		if (ali_notify_url == null) {
			getNotifyUrl();
			return;
		}
		getOrderList(0, mlv.getPageSize(), 1);
	}

	/**
	 * what chooses the mode, 0 to replace the list (refresh) and 1 to append (load more); curPage
	 * is also captured for the empty-state check on error.
	 */
	private void getOrderList(final int what, int pageSize, final int curPage) {
		HashMap<String, String> params = BaseParams.instance.getParams();
		params.put("currentPage", String.valueOf(curPage));
		params.put("pageSize", String.valueOf(pageSize));

		orderImpl.getOrderListForNewActivity(params, new OnLoadDataFinished<OrderListResponse>() {

			@Override
			public void onSucces(OrderListResponse t) {
				// Any success undoes the empty-state view that an earlier error may have shown.
				mlv.setVisibility(View.VISIBLE);
				txt_empty_des.setVisibility(View.GONE);
				tmp = t.getData();
				switch (what) {
				case 0:
					mlv.onRefreshComplete();
					// Resets the count that onLoad divides to choose the next page, so paging
					// starts again from page 1.
					mlv.setCurrentSize(0);
					data.clear();
					// A null page is treated as zero rows, so data ends up empty instead of
					// failing.
					if (tmp != null) {
						data.addAll(tmp);
					}
					break;
				case 1:
					mlv.onLoadComplete();
					if (tmp != null) {
						data.addAll(tmp);
					}
					break;
				}
				mlv.setResultSize(tmp != null ? tmp.size() : 0); // 设置这一次返回了多少数据
				adapter.notifyDataSetChanged();// 数据加载完毕 通知适配器更新

			}

			@Override
			public void onError(String e) {
				// The matching spinner is stopped first, so the list never stays stuck in a
				// loading state after an error.
				if (what == 0) {
					mlv.onRefreshComplete();
				} else {
					mlv.onLoadComplete();
				}
				// An error string of "4" on the first page is shown as the empty-list message,
				// while the same code on a later page, or any other code, gives a toast.
				if ("4".equals(e) && curPage == 1) {
					mlv.setVisibility(View.GONE);
					txt_empty_des.setVisibility(View.VISIBLE);
				} else {
					ToastMgr.showShort(mContext, "订单获取失败");
					Log.e("订单列表：error", e);
				}
			}
		});
	}

	private void initUI() {
		txt_empty_des = (TextView) findViewById(R.id.txt_empty_des);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		mlv = (AutoListView) findViewById(R.id.lv_list);

		// The popup gets this activity as its click listener; the rl_alipay, rl_wechat and
		// ll_go_pay cases of onClick handle the choices made in it.
		popUpWindow = new SelectPayTypePopupWindow(this, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.rl_alipay:
			popUpWindow.setAlipay();
			isWheChat = false;
			break;
		case R.id.rl_wechat:
			popUpWindow.setWeChat();
			isWheChat = true;
			break;
		case R.id.ll_go_pay:
			if (isWheChat) {
				// The PayInfo holds the order number, price and name plus the notify URL for the
				// chosen channel, WeChat here and Alipay below.
				PayInfo order = new PayInfo(mOrderEntity.getOrder_no(), mOrderEntity.getOrder_price(), mOrderEntity.getOrder_name(), whechat_notify_url);
				PayUtils.getInstance().payByWx(order);
			} else {
				PayInfo payInfo = new PayInfo(mOrderEntity.getOrder_no(), mOrderEntity.getOrder_price(), mOrderEntity.getOrder_name(), ali_notify_url);
				// Alipay also gets mHandler, whose message 20 reports the result; the WeChat path
				// reports through PayEvent instead.
				PayUtils.getInstance().payByZfb(this, mHandler, payInfo);
			}
			break;
		}
	}

	/**
	 * 跳往团购详情
	 */
	public OnClickListener toGroupBuyDetail(final OrderEntity entity) {		
		// A new listener is made for each bind, so it always opens the activity detail for that
		// row's activity_id.
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ActivitiesDetail.class);				
				intent.putExtra("id", entity.getActivity_id());
				mContext.startActivity(intent);
			}
		};	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 订单列表适配器
	 */
	class OrderListAdapter extends BaseAdapter {

		/**
		 * Shares the activity's list by reference, so the activity changes the rows and this
		 * adapter only reads them.
		 */
		List<OrderEntity> data;
		private Context mContext;

		public OrderListAdapter(Context context, List<OrderEntity> data) {
			this.data = data;
			mContext = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				// Each new row view is inflated once and its child views are cached in a
				// ViewHolder tag, so recycled rows skip findViewById.
				convertView = View.inflate(mContext, R.layout.item_order_list, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
				holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
				holder.tv_list = (TextView) convertView.findViewById(R.id.tv_list);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_cancel_order = (TextView) convertView.findViewById(R.id.tv_cancel_order);
				holder.tv_pay_order = (TextView) convertView.findViewById(R.id.tv_pay_order);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_add_order = (TextView) convertView.findViewById(R.id.tv_add_order);
				holder.view_bottom = convertView.findViewById(R.id.view_bottom);
				holder.rl_bottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final OrderEntity entity = data.get(position);

			holder.tv_name.setText(entity.getOrder_name());
			// Listeners are replaced on every bind because rows are recycled and would otherwise
			// act on an older entity.
			holder.tv_cancel_order.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A single Tip is created lazily and added to the window once, then reused for
					// every row; only mOrderEntity changes between taps.
					if (tip == null) {
						tip = new Tip(OrderListActivity.this, mHandler);
						tip.setContent("确定取消订单？");
						CommonMethods.addViewInWindowTop(OrderListActivity.this, tip);
					}
					tip.show();
					mOrderEntity = entity;
				}
			});

			// Pay status "0" is unpaid (cancel and pay shown), "1" is done (only the add-order
			// link shown), and "2" is cancelled (the bottom bar hidden); any other value keeps
			// whatever the recycled view showed before.
			final String status = entity.getPay_status();
			String num = entity.getNum();
			String price = entity.getOrder_price();
			entity.getOrder_type();
			
			ActivitiesInfo activityInfo = entity.getActivityInfo();

			holder.tv_product_name.setText(activityInfo.getProvince() + activityInfo.getCity() + activityInfo.getAddress());

			holder.tv_time.setVisibility(View.VISIBLE);
			String start = activityInfo.getActivity_start_time();	// 开始时间
			activityInfo.getActivity_end_time();
			if(!TextUtils.isEmpty(start)) {
				// The start time is read as seconds and scaled to milliseconds, for example
				// "1500000000" becomes 1500000000000 before formatting.
				holder.tv_time.setText(TimeUtil.getTimeWithNoSimble3(Long.parseLong(start) * 1000));
			} else {
				holder.tv_time.setText("");
			}
			
			if ("0".equals(status)) {
				holder.view_bottom.setVisibility(View.VISIBLE);
				holder.rl_bottom.setVisibility(View.VISIBLE);
				holder.tv_order_status.setText("待支付");
				holder.tv_cancel_order.setVisibility(View.VISIBLE);
				holder.tv_pay_order.setVisibility(View.VISIBLE);
				holder.tv_add_order.setVisibility(View.GONE);
				holder.tv_pay_order.setText("支付");
				holder.tv_price.setText("共" + num + "件商品，" + "需支付：" + price + "元");
			} else if ("1".equals(status)) {
				holder.tv_order_status.setText("已完成");
				holder.tv_cancel_order.setVisibility(View.GONE);
				holder.tv_pay_order.setVisibility(View.GONE);
				holder.tv_add_order.setVisibility(View.VISIBLE);
				holder.view_bottom.setVisibility(View.VISIBLE);
				holder.rl_bottom.setVisibility(View.VISIBLE);
				
				holder.tv_add_order.setOnClickListener(toGroupBuyDetail(entity));
				
				holder.tv_price.setText("共" + num + "件商品，" + "实付款：" + price + "元");
			} else if ("2".equals(status)) {
				holder.tv_order_status.setText("已取消");
				holder.tv_cancel_order.setVisibility(View.GONE);
				holder.tv_pay_order.setVisibility(View.GONE);
				holder.tv_add_order.setVisibility(View.GONE);
				holder.view_bottom.setVisibility(View.GONE);
				holder.rl_bottom.setVisibility(View.GONE);
				holder.tv_price.setText("共" + num + "件商品，" + "需支付：" + price + "元");
			}
			List<SkuInfo> sku_info = entity.getSku_info();
			if (sku_info != null) {
				StringBuffer sb = new StringBuffer();
				// Builds one line per SKU as name, count and price; a SKU named "A" with count 2
				// and price 9.9 gives "A  X2  ¥9.9".
				for (int i = 0; i < sku_info.size(); i++) {
					SkuInfo skuInfo = sku_info.get(i);
					sb.append(skuInfo.getSku_name() + "  X" + skuInfo.getSku_num() + "  ¥" + skuInfo.getSku_price() + "\n");
				}
				holder.tv_list.setText(sb.toString());
			} else {
				holder.tv_list.setText("");
			}

			holder.tv_pay_order.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// status is captured at bind time, so the popup opens only for rows that were
					// unpaid when drawn, and it is anchored at the bottom of ll_rootView.
					if ("0".equals(status)) {
						mOrderEntity = entity;
						popUpWindow.showAtLocation(findViewById(R.id.ll_rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						// Dims the screen behind the popup to half opacity.
						popUpWindow.backgroundAlpha(0.5f);
					} else if ("1".equals(status)) {
					}
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's child views, using the tag set when the view was first inflated.
		 */
		class ViewHolder {
			TextView tv_name;
			TextView tv_order_status;
			TextView tv_product_name;
			TextView tv_list;
			TextView tv_price;
			TextView tv_cancel_order;
			TextView tv_pay_order;
			TextView tv_time;
			TextView tv_add_order;
			View view_bottom;
			RelativeLayout rl_bottom;
		}
	}
}
