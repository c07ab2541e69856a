/*
 * Binds SignUser entries to rows in one of two layouts, chosen by the constructor's code. From a
 * row the user can dial a phone number, open a profile or change a sign-in state. Each row keeps
 * its Holder in the view tag so recycled views can reuse it. Tapping the sign button of an
 * unsigned user sends a request through ActivitiesImpl, and on success the adapter updates that
 * entry and redraws. For any other state it posts a ShowSignEvent on the default EventBus. The
 * fields activity_id and mPosition are shared by getView, the click listeners and the request
 * callback.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.ShowSignEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.ActivitiesImpl;
import com.torverex.qmlm.response.CommentResponse;
import com.torverex.qmlm.response.SignUser;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.RoundPhoto;
import com.torverex.qmlm.widget.SelectUploadPicPopupWindow;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class SignUserListAdapter extends BaseAdapter {

	private List<SignUser> list;
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions option;
	SelectUploadPicPopupWindow popWindow;
	/**
	 * Compared as a string: "0" or "2" shows the phone field in both layouts, while any other
	 * value or null hides it.
	 */
	private String mLevel;
	/**
	 * The sign-button branch of getView overwrites this with the activity id of the row bound most
	 * recently. requestSign reads it when it builds the request.
	 */
	private String activity_id;
	private ActivitiesImpl impl;
	/**
	 * The sign button's click sets this just before requestSign runs, so the request knows which
	 * row it belongs to.
	 */
	private int mPosition;

	// 1 使用 item_sign_up 布局，其他值使用带签到按钮的 item_sign_up_activities 布局
	private int code;

	public SignUserListAdapter(Context _context, List<SignUser> _list,
			String level, int _code) {

		this.context = _context;
		this.list = _list;
		mLevel = level;
		code = _code;
		this.inflater = LayoutInflater.from(context);
		option = ImageOptionsUtil.getOption(0);
		impl = new ActivitiesImpl();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the container shows no rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (code == 1) {
			Holder holder;
			// A recycled view is reused only if it carries a Holder tag; otherwise a new row is
			// inflated and tagged. This branch never looks up btn_sign, so it stays unset.
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_sign_up, null);
				holder.img_head = (RoundPhoto) convertView
						.findViewById(R.id.img_fans_head);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_fans_name);
				holder.img_v = (ImageView) convertView.findViewById(R.id.img_v);
				holder.txt_phone = (TextView) convertView
						.findViewById(R.id.txt_phone);
				convertView.setTag(holder);
			}
			final SignUser item = list.get(position);
			// 等级为 0 或 2 时显示电话
			if ((mLevel != null && mLevel.equals("0"))
					|| (mLevel != null && mLevel.equals("2"))) {
				holder.txt_phone.setVisibility(View.VISIBLE);
				holder.txt_phone.setText(item.getPhone());
				if (!"".equals(item.getPhone())) {
					holder.txt_phone.setOnClickListener(
							toCallPhone(item.getPhone()));
				} else {
					holder.txt_phone.setOnClickListener(null);
				}
			} else {
				holder.txt_phone.setVisibility(View.GONE);
			}
			holder.txt_name.setText(item.getNick_name());
			if (item.isVip()) {
				holder.img_v.setVisibility(View.VISIBLE);

			} else {
				holder.img_v.setVisibility(View.GONE);

			}

			ImageLoader.getInstance().displayImage(item.getAvatar(),
					holder.img_head, option);
			holder.img_head.setOnClickListener(
					toPerInfoActivity(item.getUser_id()));
		} else {
			Holder holder;
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_sign_up_activities,
						null);
				holder.img_head = (RoundPhoto) convertView
						.findViewById(R.id.img_fans_head);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_fans_name);
				holder.img_v = (ImageView) convertView.findViewById(R.id.img_v);
				holder.btn_sign = (Button) convertView.findViewById(R.id.btn_sign);
				holder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);

				convertView.setTag(holder);
			}
			final SignUser item = list.get(position);
			activity_id = item.getActivity_id();
			String sign_status = item.getSign_status();

			// Status "0" selects the button. "1", "2" and "3" clear the selection, each with its
			// own label. Any other value leaves the button text and selection as the recycled row
			// had them.
			if ("0".equals(sign_status)) {
				holder.btn_sign.setSelected(true);
				holder.btn_sign.setText("签到");
			} else if ("1".equals(sign_status)) {
				holder.btn_sign.setSelected(false);
				holder.btn_sign.setText("已签到");
			} else if ("2".equals(sign_status)) {
				holder.btn_sign.setSelected(false);
				holder.btn_sign.setText("迟到");
			} else if ("3".equals(sign_status)) {
				holder.btn_sign.setSelected(false);
				holder.btn_sign.setText("缺勤");
			}
			// A new listener is bound on every call, so it holds this row's item and position
			// rather than those of the row the view came from.
			holder.btn_sign.setOnClickListener(toSign(item, position));
			// 等级为 0 或 2 时显示电话
			if ((mLevel != null && mLevel.equals("0"))
					|| (mLevel != null && mLevel.equals("2"))) {
				holder.txt_phone.setVisibility(View.VISIBLE);
				holder.txt_phone.setText(item.getPhone());
				if (!"".equals(item.getPhone())) {
					holder.txt_phone.setOnClickListener(
							toCallPhone(item.getPhone()));
				} else {
					holder.txt_phone.setOnClickListener(null);
				}
			} else {
				holder.txt_phone.setVisibility(View.GONE);
			}
			holder.txt_name.setText(item.getNick_name());
			if (item.isVip()) {
				holder.img_v.setVisibility(View.VISIBLE);

			} else {
				holder.img_v.setVisibility(View.GONE);

			}

			ImageLoader.getInstance().displayImage(item.getAvatar(),
					holder.img_head, option);
			holder.img_head.setOnClickListener(
					toPerInfoActivity(item.getUser_id()));
		}

		return convertView;
	}

	/**
	 * Only status "0" sends a request, asking for status "1" with type 1. For example, a tap on
	 * row 4 while it is unsigned sends sign_status "1", and on success row 4 becomes "1". Any
	 * other status is forwarded as ShowSignEvent(1, position, status).
	 */
	private View.OnClickListener toSign(final SignUser item, final int position) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPosition = position;
				String sign_status = item.getSign_status();
				if ("0".equals(sign_status)) {
					String user_id = item.getUser_id();
					requestSign(user_id, "1", 1);
				} else {
					EventBus.getDefault()
							.post(new ShowSignEvent(1, position, sign_status));
				}
			}
		};
	}

	protected void requestSign(String user_ids, final String sign_status,
			final int type) {
		// Starts from the shared base parameters, then adds the activity, the user to sign and the
		// new status.
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("activity_id", activity_id);
		map.put("sign_user_id", user_ids);
		map.put("sign_status", sign_status);
		final int position = mPosition;
		impl.setSignInStatus(map, new OnLoadDataFinished<CommentResponse>() {

			@Override
			public void onSucces(CommentResponse t) {
				// Only type 1 updates the local entry. notifyDataSetChanged then rebinds the rows
				// so the button shows its new label.
				if (type == 1) {
					// mPosition is read when the request is made, not when the response arrives.
					SignUser signUser = list.get(position);
					signUser.setSign_status(sign_status);
					notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String e) {
				// On failure the error text is shown as a short toast and the list is left
				// unchanged.
				ToastMgr.showShort(context, e);
			}
		});
	}

	private View.OnClickListener toCallPhone(final String phone) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call. FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an
				// Activity.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}

	private View.OnClickListener toPerInfoActivity(final String userID) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("id", userID);
				context.startActivity(intent);
			}
		};
	}

	/**
	 * Per-row view cache kept in the row's tag; btn_sign is filled only for the sign-button
	 * layout.
	 */
	class Holder {
		RoundPhoto img_head;
		TextView txt_name;
		ImageView img_v;
		Button btn_sign;
		TextView txt_phone;
	}
}
