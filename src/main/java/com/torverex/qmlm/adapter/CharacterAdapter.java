/*
 * Lists plain strings, one per item_text row. getCount treats a null list as empty, while getItem
 * and getView index the list directly and so need it to be non-null whenever a row is requested.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverex.qmlm.R;

import java.util.List;

/**
 * 入会表单里的角色/执业选择列表, one text per row.
 */
public class CharacterAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> data;

	/**
	 * Only the reference is kept, so later changes to the caller's list show once the adapter is
	 * notified.
	 */
	public CharacterAdapter(Context context, List<String> data) {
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
			convertView = View.inflate(mContext, R.layout.item_text, null);
		}
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		tv_name.setText(data.get(position));
		return convertView;
	}
}
