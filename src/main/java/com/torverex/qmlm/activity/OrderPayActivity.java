/*
 * Supplies the order-specific parts of SignUpPayActivity: loading the order detail and cancelling
 * the order, both with the parameters built by orderParams. A loaded detail goes to the parent's
 * mHandler as GET_ORDER_DETAIL_SUCCESS. On failure, this class hides the inherited dialog itself
 * and, for the detail request, also disables the submit button.
 */
package com.torverex.qmlm.activity;

import android.os.Message;

import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.CreateOrderEntity;
import com.torverex.qmlm.model.OrderDetailResponse;
import com.torverex.qmlm.modelimf.OrderImpl;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.utils.WaitDialog;

import java.util.HashMap;

/**
 * Pays or cancels an order: the sign-up payment screen for activity orders ("isActivity", order
 * type 2) and group-buy orders (order type 1). open_type "2" takes link_id from the passed
 * CreateOrderEntity; "1" and "4" take it from a "link_id" extra.
 */
public class OrderPayActivity extends SignUpPayActivity {

	private OrderImpl impl = new OrderImpl();

	private HashMap<String, String> orderParams() {
		HashMap<String, String> map = BaseParams.instance.getParams();
		// With open_type "2", the link id comes from the createOrderEntity extra; any other
		// open_type, including none, reads the link_id string extra.
		if ("2".equals(getIntent().getStringExtra("open_type"))) {
			map.put("link_id", ((CreateOrderEntity) getIntent().getSerializableExtra("createOrderEntity")).getLink_id());
		} else {
			map.put("link_id", getIntent().getStringExtra("link_id"));
		}
		// For example, isActivity true gives order_type "2", while a missing flag defaults to
		// false and gives "1".
		map.put("order_type", getIntent().getBooleanExtra("isActivity", false) ? "2" : "1");
		return map;
	}

	@Override
	protected void getOrderDetail() {
		impl.orderDetail(orderParams(), new OnLoadDataFinished<OrderDetailResponse>() {
			@Override
			public void onSucces(OrderDetailResponse t) {
				mHandler.sendMessage(Message.obtain(mHandler, GET_ORDER_DETAIL_SUCCESS, t));
			}

			@Override
			public void onError(String e) {
				WaitDialog.hide(dialog);
				ToastMgr.showShort(OrderPayActivity.this, "订单信息获取失败");
				// Without order data, paying is blocked by disabling the submit button.
				findViewById(R.id.btn_submit_order).setEnabled(false);
			}
		});
	}

	@Override
	protected void cancelOrder() {
		showWaitDialog();
		impl.cancelOrder(orderParams(), new OnLoadDataFinished<String>() {
			@Override
			public void onSucces(String t) {
				WaitDialog.hide(dialog);
				ToastMgr.showShort(OrderPayActivity.this, "取消订单成功");
				finish();
			}

			@Override
			public void onError(String e) {
				WaitDialog.hide(dialog);
				ToastMgr.showShort(OrderPayActivity.this, "取消订单失败");
			}
		});
	}
}
