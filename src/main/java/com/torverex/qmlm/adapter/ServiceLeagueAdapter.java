/*
 * Shows league rows with a name, place, sponsor, date range, icon and status label, and shows a
 * sign-up footer only on the last row. Each getView call inflates a new row and binds one
 * LeagueList item. The footer's button checks login state. Without a login it hands the context to
 * GetAuthToken.getAuth; otherwise it opens WebInviteActivity on a sign-up page whose address
 * carries the stored user id and token.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.WebInviteActivity;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.model.LeagueList;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.TimeUtil;

import java.util.List;

public class ServiceLeagueAdapter extends BaseAdapter {

	private List<LeagueList> mData;
	private Context mContext;
	/**
	 * One image option shared by every icon load in this adapter.
	 */
	private DisplayImageOptions option = ImageOptionsUtil.getOption(100);

	public ServiceLeagueAdapter(Context context, List<LeagueList> data) {
		mData = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.item_service_league, null);
		RoundedImageView iv_icon = ViewHolder.get(view, R.id.iv_icon);
		TextView tv_name = ViewHolder.get(view, R.id.tv_name);
		TextView tv_time = ViewHolder.get(view, R.id.tv_time);
		TextView tv_status = ViewHolder.get(view, R.id.tv_status);
		TextView tv_address = ViewHolder.get(view, R.id.tv_address);
		TextView tv_sponsor = ViewHolder.get(view, R.id.tv_sponsor);
		LinearLayout ll_bottom = ViewHolder.get(view, R.id.ll_bottom);
		TextView tv_apply_league = ViewHolder.get(view, R.id.tv_apply_league);

		final LeagueList item = mData.get(position);
		tv_name.setText(item.getLeague_name());
		tv_address.setText(item.getPlace());
		tv_sponsor.setText("主办方：" + item.getSponsor());

		String league_start_time = item.getLeague_start_time();
		String league_end_time = item.getLeague_end_time();

		// Both timestamps are in seconds and are scaled by 1000 into milliseconds before
		// formatting.
		String startTime = TimeUtil.getTimeYearMonthDay(Long
				.parseLong(league_start_time) * 1000);
		String endTimeYMD = TimeUtil.getTimeYearMonthDay(Long
				.parseLong(league_end_time) * 1000);

		// When the first four characters of the two formatted dates match, the end is rendered
		// with getTimeMonthDay instead, so that shared leading part is shown only once. Otherwise
		// both full dates are joined with a hyphen.
		if (startTime.substring(0, 4).equals(endTimeYMD.substring(0, 4)) ) {
			String endTimeMD = TimeUtil.getTimeMonthDay(Long
					.parseLong(league_end_time) * 1000);
			tv_time.setText(startTime + "-" + endTimeMD);
		}else{
			tv_time.setText(startTime + "-" + endTimeYMD);
		}

		ImageLoader.getInstance().displayImage(item.getLeague_icon(), iv_icon,
				option);

		// 最后一项显示报名联赛按钮
		if (position == (getCount() - 1)) {
			// With five items only position 4 shows the footer, and the other rows hide it
			// explicitly.
			ll_bottom.setVisibility(View.VISIBLE);
		} else {
			ll_bottom.setVisibility(View.GONE);
		}

		// 报名联赛
		tv_apply_league.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login the listener stops after GetAuthToken.getAuth and opens nothing.
				if (!MyApplication.getInstance().isLogin()) {
					GetAuthToken.getAuth(mContext);
				} else {
					// The query sends the user id and token from sharedPreferencesFactory plus
					// source=app. The extras pass the league icon and name along with open_type
					// "11".
					String web_url = "https://www.league-app.example"
							+"/webapp/league/apply?user_id="+ MyApplication.getInstance().sharedPreferencesFactory.getUserId()+
							"&token="+MyApplication.getInstance().sharedPreferencesFactory.getToken()+
							"&source=app";

					Intent intent = new Intent(mContext, WebInviteActivity.class);
					intent.putExtra("web_url", web_url);
					intent.putExtra("top_img", item.getLeague_icon());
					intent.putExtra("name", item.getLeague_name());
					intent.putExtra("open_type", "11");
					mContext.startActivity(intent);
				}
			}
		});

		// 联赛状态 1审核中 2报名中 3进行中 4已结束 其他已取消
		String status = item.getStatus();
		// A null or unrecognised status falls to the cancelled label, since equals is called on
		// the literal.
		if ("1".equals(status)) {
			tv_status.setText("审核中");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.gray2));
		} else if ("2".equals(status)) {
			tv_status.setText("报名中");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.league_status_ing));
		} else if ("3".equals(status)) {
			tv_status.setText("进行中");
			tv_status.setTextColor(Color.BLUE);
		} else if ("4".equals(status)) {
			tv_status.setText("已结束");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.gray2));
		} else {
			tv_status.setText("已取消");
			tv_status.setTextColor(mContext.getResources().getColor(R.color.gray2));
		}

		return view;
	}

}
