/*
 * Lists search-result topics, colouring the part of each topic name that matches the current
 * keyword and showing an add marker for new topics. setKeyWord has to be called before the list is
 * drawn, because getView reads the keyword on every row.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.TopicEntity;

import java.util.List;

public class SearchTopicAdapter extends BaseAdapter {
	private List<TopicEntity> data;
	private Context mContext;
	private String keyWord;

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public SearchTopicAdapter(Context context, List<TopicEntity> data) {
		mContext = context;
		this.data = data;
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
		// A fresh row is inflated on every call, so each binding starts from the layout defaults.
		View view = View.inflate(mContext, R.layout.item_topic_search, null);
		TextView tv_name = ViewHolder.get(view, R.id.tv_name);
		TextView tv_add = ViewHolder.get(view, R.id.tv_add);

		TopicEntity item = data.get(position);
		String topicName = item.getTopic();

		ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext
				.getResources().getColor(R.color.main_color));
		SpannableStringBuilder builder = new SpannableStringBuilder(topicName);
		// The match ignores case. With topic "Android Tips" and keyword "tips" the index is 8, and
		// the span covers characters 8 to 12 of the original text.
		int startIndex = topicName.toLowerCase().indexOf(
				keyWord.toLowerCase());
		if (startIndex != -1) {
			builder.setSpan(colorSpan, startIndex,
					startIndex + keyWord.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_name.setText(builder);
		} else {
			tv_name.setText(topicName);
		}
		if (item.isNew()) {
			tv_add.setVisibility(View.VISIBLE);
		} else {
			tv_add.setVisibility(View.GONE);
		}
		return view;
	}

}
