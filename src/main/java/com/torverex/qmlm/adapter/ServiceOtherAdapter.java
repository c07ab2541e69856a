/*
 * Binds ActivityList entries to rows built from the item_service_ticket layout. getView fills each
 * row with name, address, price, a start and end time range, a banner image and a coloured status
 * label, then returns it. The list given to the constructor is kept by reference, so later changes
 * to it show once the container redraws.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.model.ActivityList;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.TimeUtil;

import java.util.List;

public class ServiceOtherAdapter extends BaseAdapter {

	private Context mContext;
	private List<ActivityList> data;
	/**
	 * Display options built once per adapter from getOption(100) and shared by every banner load.
	 */
	private DisplayImageOptions option = ImageOptionsUtil.getOption(100);

	public ServiceOtherAdapter(Context _mContext, List<ActivityList> _data) {
		data = _data;
		mContext = _mContext;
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and replaces convertView, so the ViewHolder lookups
		// below always run against this new view.
		convertView = View.inflate(mContext, R.layout.item_service_ticket, null);
		RoundedImageView iv_icon = ViewHolder.get(convertView, R.id.iv_icon);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		TextView tv_status = ViewHolder.get(convertView, R.id.tv_status);

		ActivityList item = data.get(position);
		tv_name.setText(item.getActivity_name());
		tv_address.setText(item.getShort_address());
		tv_price.setText(item.getPrice());
		String activity_start_time = item.getActivity_start_time();
		String activity_end_time = item.getActivity_end_time();
		String startTime = "";
		String endTime = "";
		// The time text is written only when both timestamps are non-empty. Each one is parsed as
		// a long and multiplied by 1000 before formatting, so "1700000000" is passed on as
		// 1700000000000.
		if (!TextUtils.isEmpty(activity_start_time)
				&& !TextUtils.isEmpty(activity_end_time)) {
			startTime = TimeUtil.getTimeYearMonthDay_HM(
					Long.parseLong(activity_start_time) * 1000);
			endTime = TimeUtil.getTimeYearMonthDay_HM(
					Long.parseLong(activity_end_time) * 1000);
			// When the first ten characters of both formatted strings match, the end is
			// reformatted with getHourAndMin before the two are joined with "-". Otherwise both
			// full strings are joined.
			if (startTime.substring(0, 10).equals(endTime.substring(0, 10))) {
				endTime = TimeUtil.getHourAndMin(
						Long.parseLong(activity_end_time) * 1000);
				tv_time.setText(startTime + "-" + endTime);
			} else {
				tv_time.setText(startTime + "-" + endTime);
			}
		}

		ImageLoader.getInstance()
				.displayImage(item.getActivity_banner(), iv_icon, option);
		// Codes "1" to "4" each pick their own label and colour. Any other value, null included,
		// falls to the final branch and its gray2 colour.
		String status = item.getActivity_status();
		if ("1".equals(status)) {
			tv_status.setText("预热中");
			tv_status.setTextColor(mContext.getResources()
					.getColor(R.color.league_status_waiting));
		} else if ("2".equals(status)) {
			tv_status.setText("报名中");
			tv_status.setTextColor(
					mContext.getResources().getColor(R.color.league_status_ing));
		} else if ("3".equals(status)) {
			tv_status.setText("待开始");
			tv_status.setTextColor(mContext.getResources()
					.getColor(R.color.league_status_will_start));
		} else if ("4".equals(status)) {
			tv_status.setText("进行中");
			tv_status.setTextColor(Color.BLUE);
		} else {
			tv_status.setText("已结束");
			tv_status.setTextColor(
					mContext.getResources().getColor(R.color.gray2));
		}

		return convertView;
	}

}
