/*
 * Binds a list of orders to list rows and reuses each row's views through a holder kept in the
 * view's tag. getView inflates a row only when none is offered for reuse. It then fills in the
 * order name, a status label with its matching buttons, a price summary, the product name and one
 * text line per SKU. The data list is held by reference, so changes to it appear once the owning
 * list refreshes.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.OrderEntity;
import com.torverex.qmlm.model.SkuInfo;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	List<OrderEntity> data;

	public OrderListAdapter(Context context, List<OrderEntity> data) {
		this.data = data;
		mContext = context;
	}

	private Context mContext;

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
		// A recycled row already carries its holder in its tag, so only a fresh row needs
		// inflation and the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_order_list, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_order_status = (TextView) convertView
					.findViewById(R.id.tv_order_status);
			holder.tv_product_name = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.tv_list = (TextView) convertView.findViewById(R.id.tv_list);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_cancel_order = (TextView) convertView
					.findViewById(R.id.tv_cancel_order);
			holder.tv_pay_order = (TextView) convertView
					.findViewById(R.id.tv_pay_order);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderEntity entity = data.get(position);
		holder.tv_name.setText(entity.getOrder_name());

		String status = entity.getPay_status();
		String num = entity.getNum();
		String price = entity.getOrder_price();
		// Only pay status "0" counts as awaiting payment; any other value, null included, is shown
		// as finished. Both branches set the cancel button's visibility and the pay button's text,
		// because a recycled row would otherwise keep the previous order's state.
		if ("0".equals(status)) {
			holder.tv_order_status.setText("待支付");
			holder.tv_cancel_order.setVisibility(View.VISIBLE);
			holder.tv_pay_order.setText("支付");
			holder.tv_price.setText("共" + num + "件商品，需支付：" + price + "元");
		} else {
			holder.tv_order_status.setText("已完成");
			holder.tv_cancel_order.setVisibility(View.GONE);
			holder.tv_pay_order.setText("再来一单");
			holder.tv_price.setText("共" + num + "件商品，实付款：" + price + "元");
		}

		holder.tv_product_name.setText(entity.getProduct_name());
		List<SkuInfo> sku_info = entity.getSku_info();
		if (sku_info != null) {
			Log.e("devtag", "sku_info=" + sku_info.toString());

			StringBuffer sb = new StringBuffer();
			// Each SKU becomes one line holding its name, its quantity after X and its price after
			// ¥. Two SKUs give two lines, each ending in a newline.
			for (int i = 0; i < sku_info.size(); i++) {
				SkuInfo skuInfo = sku_info.get(i);
				sb.append(skuInfo.getSku_name() + "  " + "X"
						+ skuInfo.getSku_num() + "  " + "¥"
						+ skuInfo.getSku_price() + "\n");
			}
			holder.tv_list.setText(sb.toString());
		} else {
			// Cleared explicitly so a recycled row does not keep an earlier order's SKU lines.
			holder.tv_list.setText("");
		}

		return convertView;
	}

	/*
	 * viewholder
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_order_status;

		TextView tv_product_name;
		TextView tv_list;
		TextView tv_price;
		TextView tv_cancel_order;
		TextView tv_pay_order;

	}
}
