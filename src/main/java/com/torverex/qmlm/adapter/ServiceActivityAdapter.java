/*
 * Shows activity rows with a name, short address, organiser, time range, banner and coloured
 * status label. Each getView call inflates a new row, looks up its views through ViewHolder.get
 * and binds one ActivityList item. Tapping the organiser name opens UnionMainActivity with the
 * item's org code as the "id" extra.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.model.ActivityList;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.TimeUtil;

import java.util.List;

public class ServiceActivityAdapter extends BaseAdapter {
	private List<ActivityList> data;
	private Context mContext;
	/**
	 * One image option shared by every banner load in this adapter.
	 */
	private DisplayImageOptions option = ImageOptionsUtil.getOption(100);

	public ServiceActivityAdapter(Context context, List<ActivityList> data) {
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
		View view = View.inflate(mContext, R.layout.item_service_activity, null);
		RoundedImageView iv_icon = ViewHolder.get(view, R.id.iv_icon);
		TextView tv_name = ViewHolder.get(view, R.id.tv_name);
		TextView tv_address = ViewHolder.get(view, R.id.tv_address);
		TextView tv_time = ViewHolder.get(view, R.id.tv_time);
		TextView tv_from = ViewHolder.get(view, R.id.tv_from);
		TextView tv_status = ViewHolder.get(view, R.id.tv_status);

		final ActivityList item = data.get(position);
		tv_name.setText(item.getActivity_name());
		tv_address.setText(item.getShort_address());
		tv_from.setText(item.getOrg_name());
		String activity_start_time = item.getActivity_start_time();
		String activity_end_time = item.getActivity_end_time();

		// The time text is set only when both timestamps are non-empty; otherwise the row keeps
		// the layout's default text.
		if (!TextUtils.isEmpty(activity_start_time)
				&& !TextUtils.isEmpty(activity_end_time)) {
			// Timestamps arrive as seconds and are multiplied by 1000 into the milliseconds the
			// formatter takes, so 1500 becomes 1500000.
			String startTime = TimeUtil.getTimeYearMonthDay_HM(Long
					.parseLong(activity_start_time) * 1000);
			String endTime = TimeUtil.getTimeYearMonthDay_HM(Long
					.parseLong(activity_end_time) * 1000);

			
			// If the first ten characters of both formatted times match, the end is shortened to
			// the hour-and-minute form from getHourAndMin. Otherwise both full forms are joined
			// with a hyphen.
			if (startTime.substring(0, 10).equals(endTime.substring(0, 10))) {
				String endTimeHM = TimeUtil.getHourAndMin(Long
						.parseLong(activity_end_time) * 1000);
				tv_time.setText(startTime + "-"
						+ endTimeHM);
			}else{
				tv_time.setText(startTime + "-" + endTime);
			}
		}

		ImageLoader.getInstance().displayImage(item.getActivity_banner(),
				iv_icon, option);

		// 跳转盟主页面
		tv_from.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// item is final so that the listener can read it. Each click starts a new
				// UnionMainActivity from the adapter's context.
				Intent intent = new Intent(mContext, UnionMainActivity.class);
				intent.putExtra("id", item.getOrg_code());
				mContext.startActivity(intent);
			}
		});
		// 活动状态 1预热中 2报名中 3待开始 4进行中 其他已结束
		String status = item.getActivity_status();
		// equals is called on the literal, so a null status falls through to the ended branch like
		// any unknown code. State 4 uses the platform blue constant, while the others use colour
		// resources.
		if ("1".equals(status)) {
			tv_status.setText("预热中");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.league_status_waiting));
		} else if ("2".equals(status)) {
			tv_status.setText("报名中");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.league_status_ing));
		} else if ("3".equals(status)) {
			tv_status.setText("待开始");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.league_status_will_start));
		} else if ("4".equals(status)) {
			tv_status.setText("进行中");
			tv_status.setTextColor(Color.BLUE);
		}else{
			tv_status.setText("已结束");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.gray2));
		}

		return view;
	}

}
