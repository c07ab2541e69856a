/*
 * Binds a union's member list to rows, showing each member's avatar, name, role mark and badges,
 * and choosing per row whether the operations and follow buttons appear from the viewer's level
 * and whether the row is the viewer's own user. Operation taps open a shared popup, which reports
 * back through the private handler. The handler then refreshes the list, removes the tapped row or
 * opens the demote screen. setActivity supplies the activity, root view, level, check status and
 * union id that the popup and handler read, so it has to run before any operations tap. Follow
 * taps call the follow service and update the member model and, if the row still shows that user,
 * the button state.
 */
package com.torverex.qmlm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.torverex.qmlm.activity.ApplyJoinUnionUpdateActivity;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.UnionMember;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.FollowResponse;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.PopUnionOpt;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.HashMap;
import java.util.List;

public class UnionUsersAdapter extends BaseAdapter {
	private final String TAG = "UnionUsersAdapter";
	private Context context;
	private List<UnionMember> list;
	private LayoutInflater inflater;
	private DisplayImageOptions option = ImageOptionsUtil.getOption(0);
	private UserImpl userImpl;
	private PopUnionOpt pop;
	/** 当前人员等级 */
	private int mLevel;
	/**
	 * Used twice: once to build the popup and again as the context that starts the demote screen
	 * in the handler.
	 */
	private Activity mCls;
	private View rootView;
	/**
	 * Row index of the latest operations tap, -1 until the first tap; handler message 1 removes
	 * the item at this index.
	 */
	private int mPosition = -1;
	/**
	 * Member of the latest operations tap; handler message 2 reads its user id.
	 */
	private UnionMember mUnionMem;
	/** 要操作的user审核状态 */
	private String mCheckStatus;
	/** 工会id */
	private String mId;

	/**
	 * 页面操作注册
	 */
	public void setActivity(Activity cls, View rootView, int level,
			String checkStatus, String _id) {
		// Only stores the values. A popup that already exists keeps the activity and root view it
		// was built with, while level and check status are read again on every tap.
		this.mId = _id;
		this.mCls = cls;
		this.rootView = rootView;
		this.mLevel = level;
		this.mCheckStatus = checkStatus;
		LogMgr.d(TAG, "mlevel" + " " + this.mLevel);
	}

	public UnionUsersAdapter(Context context, List<UnionMember> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		userImpl = new UserImpl();
	}

	public void setPopDismiss() {
		// Does nothing until an operations tap has created the popup.
		if (pop != null && pop.isShowIng()) {
			pop.dismiss();
		}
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled view without a holder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_union_member1, null);
			holder.img_head = (RoundPhoto) convertView
					.findViewById(R.id.img_member_head);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_memeber_name);
			holder.btn_opt = (Button) convertView.findViewById(R.id.btn_opt);
			holder.btn_isAtten = (ImageView) convertView
					.findViewById(R.id.btn_guanzhu);
			holder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
			holder.img_v = (ImageView) convertView.findViewById(R.id.img_v);
			holder.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UnionMember item = list.get(position);
		// is_member "1" or "2" shows the vip icon; any other value, null included, hides it.
		if ("1".equals(item.getIs_member()) || "2".equals(item.getIs_member())) {
			holder.iv_vip.setVisibility(View.VISIBLE);

		} else {
			holder.iv_vip.setVisibility(View.GONE);
		}
		// 等级: 0会长 1成员 2管理员
		switch (mLevel) {
		case 0:// 会长
			// getUser_id() must be non-null here and below, since equals is called on it.
			if (item.getUser_id().equals(
					MyApplication.getInstance().sharedPreferencesFactory
							.getUserId())) {
				holder.btn_opt.setVisibility(View.INVISIBLE);
			} else {
				holder.btn_opt.setVisibility(View.VISIBLE);
			}
			break;

		case 1:// 成员
			holder.btn_opt.setVisibility(View.INVISIBLE);

			break;
		case 2:// 管理员
			holder.btn_opt.setVisibility(View.VISIBLE);
			// 若 用户为管理员，则判断被操作用户是否为自己,若是就隐藏
			if (item.getUser_id().equals(
					MyApplication.getInstance().sharedPreferencesFactory
							.getUserId())) {
				holder.btn_opt.setVisibility(View.INVISIBLE);
			} else {
				holder.btn_opt.setVisibility(View.VISIBLE);
			}
			break;
		}

		holder.txt_name.setText(item.getNick_name());
		// memberTag is the row member's own level, unlike mLevel, which is the viewer's; "0" gets
		// the leader mark, "2" the admin mark, other values no mark, and null throws.
		final String memberTag = item.getLevel();
		if (memberTag.equals("0")) {
			holder.iv_mark.setVisibility(View.VISIBLE);
			holder.iv_mark.setImageResource(R.drawable.img_mark1);
		} else if (memberTag.equals("2")) {
			holder.iv_mark.setVisibility(View.VISIBLE);
			holder.iv_mark.setImageResource(R.drawable.img_admin);
		} else {
			holder.iv_mark.setVisibility(View.GONE);
		}
		// The value is in pixels.
		holder.txt_name.setCompoundDrawablePadding(20);
		if (item.isVip()) {
			holder.img_v.setVisibility(View.VISIBLE);
		} else {
			holder.img_v.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(item.getAvatar(),
				holder.img_head, option);
		// 判断是否是本人 如果本人自己隐藏
		if (item.getUser_id().equals(
				MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {
			holder.btn_isAtten.setVisibility(View.GONE);
		} else {
			holder.btn_isAtten.setVisibility(View.VISIBLE);
		}

		// 管理员面对会长时的按钮处理（暂无）
		if (mLevel == 2 && !memberTag.equals("2")) {
			if (memberTag.equals("0")) {
			}
		}

		// "0" shows as not followed and any other value as followed; a null value throws.
		if (item.getHasFollowed().equals("0")) {
			holder.btn_isAtten.setSelected(false);

		} else {
			holder.btn_isAtten.setSelected(true);

		}

		// The tag records which user the button currently shows, so that a late follow reply can
		// tell whether the recycled button still belongs to that user.
		holder.btn_isAtten.setTag(item.getUser_id());
		// Listeners are replaced on every bind so that they capture this row's position, item and
		// level tag rather than those of an earlier row.
		holder.btn_isAtten.setOnClickListener(toAtten(holder.btn_isAtten,
				item.getUser_id(), item));
		holder.btn_opt.setOnClickListener(toOpt(position, item, memberTag));
		holder.img_head.setOnClickListener(toPerInfoActivity(item.getUser_id()));
		return convertView;
	}

	class Holder {
		RoundPhoto img_head;
		ImageView img_v;
		TextView txt_name;
		Button btn_opt;
		ImageView btn_isAtten;
		ImageView iv_mark;
		ImageView iv_vip;
	}

	/**
	 * 列表 操作按钮点击
	 */
	private View.OnClickListener toOpt(final int position,
			final UnionMember _item, final String memTag) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is created on the first tap and reused afterwards, so its handler,
				// activity and root view are fixed at that moment.
				if (pop == null) {
					pop = new PopUnionOpt(context, mCls, rootView, mHandler);
				}
				// Stored before the popup is shown, so that any later handler message acts on this
				// row.
				mPosition = position;
				mUnionMem = _item;
				pop.setPop(mLevel, _item, mCheckStatus);
				// 成员操作会长或管理员
				if (mLevel == 1 && (memTag.equals("0") || memTag.equals("2"))) {
					pop.setSelfPop2();
				}

				// 管理员：按被操作用户是否为会长设置选项
				if (mLevel == 2) {
					if (memTag.equals("0")) {
						pop.setSelfPop(true);
					} else {
						pop.setSelfPop(false);
					}
				}

				pop.show();
			}
		};
	}

	/**
	 * 点击关注
	 */
	private View.OnClickListener toAtten(final ImageView _btn_isatten,
			final String id, final UnionMember _item) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> params = BaseParams.instance
						.getParams();
				params.put("id", id);
				userImpl.userFollow(params, new OnLoadDataFinished<FollowResponse>() {
					@Override
					public void onSucces(FollowResponse t) {
						String code = t.getData().getIsFollowed();
						// For example, if the button was rebound to another user while the request
						// ran, sameRow is false and only the model is updated.
						boolean sameRow = id.equals(_btn_isatten.getTag());
						// "0" means no longer followed. "1" means followed and also sets the
						// app-wide followed flag. Any other code leaves the model and button
						// unchanged.
						if (code.equals("0")) {
							_item.setHasFollowed(code);
							if (sameRow) {
								_btn_isatten.setSelected(false);
							}
						} else if (code.equals("1")) {
							_item.setHasFollowed(code);
							MyApplication.getInstance().sharedPreferencesFactory
									.setHasAtten(true);
							if (sameRow) {
								_btn_isatten.setSelected(true);
							}
						}
					}

					@Override
					public void onError(String e) {
						// An empty or null message produces no toast.
						if (!TextUtils.isEmpty(e)) {
							ToastMgr.showShort(context, e);
						}
					}
				});
			}
		};
	}

	/**
	 * 点击头像进入个人信息界面
	 */
	private View.OnClickListener toPerInfoActivity(final String uesrID) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("id", uesrID);
				context.startActivity(intent);
			}
		};
	}

	/**
	 * Receives the popup's results. It relies on mPosition and mUnionMem from the latest
	 * operations tap, so message 1 sent before any tap would try to remove index -1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 刷新
				LogMgr.d(TAG, "notifly");
				notifyDataSetChanged();
				break;
			case 1:// 删除成员
				// Removes by index, not by object, then redraws so later rows move up.
				list.remove(mPosition);
				notifyDataSetChanged();
				break;
			case 2:// 撤为普通用户
				Intent intent = new Intent(mCls,
						ApplyJoinUnionUpdateActivity.class);
				intent.putExtra("open_type", "8");// 8撤为普通用户
				intent.putExtra("id", mId);
				intent.putExtra("userId", mUnionMem.getUser_id());
				mCls.startActivity(intent);
				break;
			}
		}
	};
}
