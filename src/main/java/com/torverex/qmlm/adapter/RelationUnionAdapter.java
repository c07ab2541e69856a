/*
 * Shows ExtensionBean items as tag views in an AdapterView, each labelled with the item's name.
 * The item's isSelected flag drives both the view's selected state and its text colour. Rows are
 * reused through convertView, so both are set again on every bind.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.ExtensionBean;

import java.util.List;

/**
 * 发布动态: 可关联的组织, as tags (item_union_tag of PublishNameOfUnionAdapter); the selected one
 * is drawn selected. Selection lives in ExtensionBean.isSelected, which PublishActivity sets.
 */
public class RelationUnionAdapter extends BaseAdapter {
	private Context mContext;
	private List<ExtensionBean> data;

	public RelationUnionAdapter(Context context, List<ExtensionBean> data) {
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
			convertView = View.inflate(mContext, R.layout.item_union_tag, null);
		}
		ExtensionBean item = data.get(position);
		TextView txt_name = ViewHolder.get(convertView, R.id.txt_tag_name);
		txt_name.setText(item.getName());
		// This is set on every bind, true or false, because a reused view keeps the state of the
		// row it showed before.
		txt_name.setSelected(item.isSelected());
		txt_name.setTextColor(mContext.getResources().getColor(
				item.isSelected() ? R.color.main_color : R.color.gray2));
		return convertView;
	}
}
