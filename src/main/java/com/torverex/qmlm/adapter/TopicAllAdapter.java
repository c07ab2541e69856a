/*
 * Fills topic rows from TopicEntity objects: the text fields go straight into the row's views, and
 * the icon is loaded asynchronously by Universal Image Loader into the reused ImageView. Because
 * the item id is the position, it is only valid as an index into the same list this adapter holds.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.model.TopicEntity;

import java.util.List;

/**
 * 全部话题: icon, "#topic#", description and how many feeds use it. getItemId is the position
 * (TopicSearchActivity reads allData.get((int) id)).
 */
public class TopicAllAdapter extends BaseAdapter {
	private Context mContext;
	private List<TopicEntity> data;

	public TopicAllAdapter(Context context, List<TopicEntity> data) {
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
			convertView = View.inflate(mContext, R.layout.item_topic_all, null);
		}
		TopicEntity item = data.get(position);
		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_desc = ViewHolder.get(convertView, R.id.tv_desc);
		TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
		tv_name.setText(item.getTopic());
		tv_desc.setText(item.getDesc());
		// A missing count gives an empty text rather than the word null; otherwise a count of 12
		// shows as 12条动态.
		tv_num.setText(item.getUse_num() == null ? "" : item.getUse_num() + "条动态");
		// The loader's configuration and caches come from MyApplication.initImageLoader, which
		// runs when the application is created and so before any row binds.
		ImageLoader.getInstance().displayImage(item.getTopic_icon(), iv_icon);
		return convertView;
	}
}
