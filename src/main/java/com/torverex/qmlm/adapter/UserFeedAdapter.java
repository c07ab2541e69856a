/*
 * Binds a user's feed entries to rows, showing the text, a thumbnail of the first picture or of
 * the video with a photo count or play icon, and a date heading. The heading appears only on the
 * first row or when the entry's formatted date differs from the previous entry's. Tapping the
 * detail area opens the dynamic screen for that feed id.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.DynamicActivity;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.Pics;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.StringUtils;
import com.torverex.qmlm.utils.TimeUtil;

import java.util.List;

public class UserFeedAdapter extends BaseAdapter {
	private Context context;
	private List<FeedEntity> list;
	private LayoutInflater inflater;
	private String type = "";
	/**
	 * Display options shared by picture and video thumbnails.
	 */
	private DisplayImageOptions option1 = ImageOptionsUtil.getOption(100);

	public UserFeedAdapter(Context context, List<FeedEntity> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_me_dyanmic, null);
			holder.txt_time = (TextView) convertView
					.findViewById(R.id.txt_time);
			holder.txt_dynamic_content = (TextView) convertView
					.findViewById(R.id.txt_dynamic_content);
			holder.txt_photo_num = (TextView) convertView
					.findViewById(R.id.txt_photo_num);
			holder.img_dynamic_icon = (ImageView) convertView
					.findViewById(R.id.img_dynamic_icon);
			holder.rl_content = (RelativeLayout) convertView
					.findViewById(R.id.rl_content);
			holder.rl_godetail = (RelativeLayout) convertView
					.findViewById(R.id.rl_godetail);
			holder.iv_player = (ImageView) convertView.findViewById(R.id.iv_player);
			holder.rl_icon = (RelativeLayout) convertView.findViewById(R.id.rl_icon);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		FeedEntity item = list.get(position);
		String content = item.getFeed_content();
		// Null or empty content hides the text view, so no old text from a recycled row shows.
		if (TextUtils.isEmpty(content)) {
			holder.txt_dynamic_content.setVisibility(View.GONE);
		} else {
			holder.txt_dynamic_content.setVisibility(View.VISIBLE);
			holder.txt_dynamic_content.setText(content);
		}
		// getLinkUrl() must return a list, possibly empty, since size() is called on it.
		List<Pics> pics = item.getLinkUrl();
		// With pictures, the first one is shown and the count reads, for example, "3张" for three
		// pictures.
		if (pics.size() > 0) {
			holder.rl_content.setBackgroundColor(context.getResources()
					.getColor(R.color.transport));
			holder.img_dynamic_icon.setVisibility(View.VISIBLE);
			holder.txt_photo_num.setVisibility(View.VISIBLE);
			String imgLogo = pics.get(0).getLink_url();
			ImageLoader.getInstance().displayImage(imgLogo,
					holder.img_dynamic_icon, option1);
			holder.txt_photo_num.setText(pics.size() + "张");
		} else {
			holder.img_dynamic_icon.setVisibility(View.GONE);
			holder.txt_photo_num.setVisibility(View.GONE);
			holder.rl_content.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
		}
		String video_url = item.getVideo_url();
		// 有视频时显示视频缩略图和播放图标
		if (!TextUtils.isEmpty(video_url)) {
            holder.rl_icon.setVisibility(View.VISIBLE);
			holder.txt_photo_num.setVisibility(View.GONE);
			String thumUrl = video_url + "?vframe/jpg/offset/1/w/200/h/200";
			LogMgr.e("UserFeed", "VideoUrl="+video_url+",内容："+content);
			ImageLoader.getInstance().displayImage(thumUrl, holder.img_dynamic_icon, option1);
			holder.rl_content.setBackgroundColor(context.getResources().getColor(R.color.transport));
			holder.img_dynamic_icon.setVisibility(View.VISIBLE);
			holder.iv_player.setVisibility(View.VISIBLE);
		} else {
			holder.iv_player.setVisibility(View.GONE);
			if (pics.size() <= 0) {
				holder.txt_photo_num.setVisibility(View.GONE);
				holder.img_dynamic_icon.setVisibility(View.GONE);
				holder.rl_content.setBackgroundColor(context.getResources()
						.getColor(R.color.white));
				holder.rl_icon.setVisibility(View.GONE);
			}
            else{
                holder.txt_photo_num.setVisibility(View.VISIBLE);
                holder.img_dynamic_icon.setVisibility(View.VISIBLE);
                holder.rl_content.setBackgroundColor(context.getResources()
                        .getColor(R.color.transport));
                holder.rl_icon.setVisibility(View.VISIBLE);
            }
		}
		
		// The heading text breaks onto a new line after each 月.
		Long l = StringUtils.toDate(item.getCreate_time()).getTime();
		String time = TimeUtil.getActivitiesDate2(l);
		String _time=time.replace("月", "月\n");
		holder.txt_time.setText(_time);
		// 如果是第一个或者日期不同于上一个就显示
		if (position == 0) {
			holder.txt_time.setVisibility(View.VISIBLE);
			holder.txt_time.setText(_time);
		} else {
			FeedEntity oitem = list.get(position - 1);
			String otime = TimeUtil.getActivitiesDate2(StringUtils.toDate(
					oitem.getCreate_time()).getTime());
			if (time.equals(otime)) {
				holder.txt_time.setVisibility(View.GONE);
			} else {
				holder.txt_time.setVisibility(View.VISIBLE);
			}
		}
		holder.rl_godetail.setOnClickListener(goDetail(item.getFeed_id()));
		return convertView;
	}

	class Holder {
		TextView txt_time;
		TextView txt_dynamic_content;
		TextView txt_photo_num;
		ImageView img_dynamic_icon,iv_player;

		RelativeLayout rl_content, rl_godetail;
		RelativeLayout rl_icon;
	}

	private View.OnClickListener goDetail(final String id) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DynamicActivity.class);
				intent.putExtra("id", id);
				context.startActivity(intent);
			}
		};
	}
}
