/*
 * Shows one order line per SkuInfo: name, a price prefixed with ¥ and a quantity prefixed with x.
 * Rows are reused through convertView, and ViewHolder caches the three text views in the row's
 * tag, so later binds skip findViewById.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.SkuInfo;

import java.util.List;

/**
 * 订单详情里的商品列表: name, unit price and quantity of each SKU.
 */
public class GoodsPayListAdapter extends BaseAdapter {
	private Context mContext;
	private List<SkuInfo> data;

	public GoodsPayListAdapter(Context context, List<SkuInfo> data) {
		mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_goods_pay, null);
		}
		SkuInfo item = data.get(position);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
		tv_name.setText(item.getSku_name());
		// Concatenation adds no formatting: a price of 12.5 shows as ¥12.5, and a quantity of 3
		// shows as x3.
		tv_price.setText("¥" + item.getSku_price());
		tv_number.setText("x" + item.getSku_num());
		return convertView;
	}
}
