/*
 * Binds SignUser entries to avatar cells from item_gr_heads. Each cell has a VIP mark, an optional
 * quantity badge and a click that opens that user's profile. The two constructor flags decide
 * whether the badge can appear at all. Each cell keeps its Holder in the view tag so a recycled
 * view can reuse it.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.response.SignUser;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.List;

/**
 * 类描述：报名用户头像列表的适配器
 */
public class SingActivityHeadsAdapter extends BaseAdapter {

	private List<SignUser> list;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Created once per adapter and shared by every avatar load.
	 */
	private DisplayImageOptions option = ImageOptionsUtil.getOption(0);
	private boolean isNeedPay;
	private boolean isSingleGoods;

	public SingActivityHeadsAdapter(Context _context, List<SignUser> _list,
			boolean isNeedPay, boolean isSingleGoods) {
		this.context = _context;
		this.list = _list;
		this.isNeedPay = isNeedPay;
		this.isSingleGoods = isSingleGoods;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return (this.list == null ? 0 : this.list.size());
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_gr_heads, null);
			holder = new Holder();
			holder.img_head = (RoundPhoto) convertView
					.findViewById(R.id.img_head_id);
			holder.img_v = (ImageView) convertView.findViewById(R.id.img_v);
			holder.tv_sign_number = (TextView) convertView.findViewById(R.id.tv_sign_number);
			convertView.setTag(holder);
		}
		final SignUser item = list.get(position);
		// The badge needs both flags to be true and a num above 1. For example, num "3" shows
		// "x3", while "1", empty or null hides it. A non-numeric num makes Integer.parseInt throw
		// NumberFormatException.
		if (isSingleGoods && isNeedPay) {
			String num = item.getNum();
			if (!TextUtils.isEmpty(num) && Integer.parseInt(num) > 1) {
				holder.tv_sign_number.setVisibility(View.VISIBLE);
				holder.tv_sign_number.setText("x" + num);
			} else {
				holder.tv_sign_number.setVisibility(View.GONE);
			}
		}else {
			holder.tv_sign_number.setVisibility(View.GONE);
		}
		String url = item.getAvatar();
		if(item.isVip()){
			holder.img_v.setVisibility(View.VISIBLE);
		} else {
			holder.img_v.setVisibility(View.GONE);
		}
		// Visibility is set on every bind, so a recycled cell always shows its avatar.
		holder.img_head.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(url, holder.img_head, option);
		// The listener captures this row's item, so a recycled cell opens the profile of the user
		// it now shows.
		holder.img_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("id", item.getUser_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}



	/**
	 * View cache stored as the cell's tag and reused when a recycled view carries it.
	 */
	class Holder {
		RoundPhoto img_head;
		ImageView img_v;
		TextView tv_sign_number;
	}

}
