/*
 * Lists League objects as single-line item_text rows that show each league name, and a null list
 * counts as zero rows. The position doubles as the item id, and getItem returns the League itself,
 * so a click handler can read the chosen league.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.League;

import java.util.List;

/**
 * 报名设置里的联赛选择列表
 */
public class LeagueAdapter extends BaseAdapter {
	private Context mContext;
	private List<League> data;

	public LeagueAdapter(Context context, List<League> data) {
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
		tv_name.setText(data.get(position).getLeague_name());
		return convertView;
	}
}
