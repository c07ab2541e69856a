/*
 * Binds MsgEntity system messages to rows from item_msg_system. Each row's text and optional
 * action label depend on the message's numeric type. Every row also shows the sender's name,
 * avatar, VIP mark and a formatted time. Tapping an enabled action label records the row position
 * in the MsgSystemFragment given through setFm. It then opens ApplyJoinUnionUpdateActivity or
 * MsgOnResultActivity, depending on the message's check status.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ApplyJoinUnionUpdateActivity;
import com.torverex.qmlm.activity.MsgOnResultActivity;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.fragment.MsgSystemFragment;
import com.torverex.qmlm.model.MsgEntity;
import com.torverex.qmlm.model.SystemMsg;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.List;

public class SystemMsgAdapter extends BaseAdapter {

	private List<MsgEntity> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Set only through setFm. optMsg calls setPosition on it, so setFm must be called before any
	 * action is tapped.
	 */
	private MsgSystemFragment fm;

	public SystemMsgAdapter(Context _context, List<MsgEntity> _list) {

		this.context = _context;
		this.list = _list;
		this.inflater = LayoutInflater.from(context);
	}

	public void setFm(MsgSystemFragment fm) {
		this.fm = fm;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView != null && convertView.getTag() != null) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_msg_system, null);
			holder = new Holder();
			holder.img_head = (RoundPhoto) convertView
					.findViewById(R.id.img_head);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_systemmsg_name);
			holder.txt_time = (TextView) convertView
					.findViewById(R.id.txt_systemmsg_time);
			holder.txt_content = (TextView) convertView
					.findViewById(R.id.txt_systemmsg_content);
			holder.txt_opt = (TextView) convertView.findViewById(R.id.txt_to_opt);
			holder.img_v = (ImageView) convertView.findViewById(R.id.img_v);
			convertView.setTag(holder);
		}
		// The action label is reset to hidden, disabled and unselected first, because a recycled
		// row may still show the state of an earlier message type.
		holder.txt_opt.setVisibility(View.GONE);
		holder.txt_opt.setEnabled(false);
		holder.txt_opt.setSelected(false);
		final MsgEntity item = list.get(position);
		final SystemMsg systemMsg = item.getSystem();
		String content = "";
		// Integer.valueOf throws NumberFormatException before the switch when message_type is null
		// or not numeric.
		int type = Integer.valueOf(item.getMessage_type());
		switch (type) {
		// Types 201 to 210 read systemMsg.getName(), so they need a system payload. Unlisted
		// types, 208 included, hide the action and clear txt_content.
		case 200:
			holder.txt_opt.setVisibility(View.GONE);
			content = "关注了你";
			holder.txt_content.setText(content);
			break;
		case 201:
			// Type 201 is the only case that both enables and selects the label, so it is the only
			// label that responds to taps.
			holder.txt_opt.setVisibility(View.VISIBLE);
			holder.txt_opt.setText("去处理");
			holder.txt_opt.setEnabled(true);
			holder.txt_opt.setSelected(true);
			content = "申请加入" + systemMsg.getName();
			holder.txt_content.setText(content);
			break;
		case 202:
			holder.txt_opt.setVisibility(View.GONE);
			content = "已加入" + systemMsg.getName();
			holder.txt_content.setText(content);
			break;
		case 203:
			holder.txt_opt.setVisibility(View.VISIBLE);
			// The label is shown but disabled, so it serves only as a status; type 204 does the
			// same with its own text.
			holder.txt_opt.setText("已通过");
			holder.txt_opt.setEnabled(false);
			content = "申请加入" + systemMsg.getName();
			holder.txt_content.setText(content);
			break;
		case 204:
			holder.txt_opt.setVisibility(View.VISIBLE);
			holder.txt_opt.setText("已拒绝");
			holder.txt_opt.setEnabled(false);
			content = "申请加入" + systemMsg.getName();
			holder.txt_content.setText(content);
			break;
		case 205:
			holder.txt_opt.setVisibility(View.GONE);
			// A message_extra of "takeout" picks the text for being removed from the group; any
			// other value picks the text for leaving it. message_extra must be non-null here,
			// since equals is called on it.
			if(item.getMessage_extra().equals("takeout")){
				content = "将你请出了" + systemMsg.getName();
			}else{
				content = "已退出" + systemMsg.getName();
			}
			holder.txt_content.setText(content);
			break;
		case 206:
			holder.txt_opt.setVisibility(View.GONE);
			content = "通过了你加入" + systemMsg.getName() + "的申请";
			holder.txt_content.setText(content);
			break;
		case 207:
			holder.txt_opt.setVisibility(View.GONE);
			content = "拒绝了你加入" + systemMsg.getName() + "的申请";
			holder.txt_content.setText(content);
			break;
		case 209:
			holder.txt_opt.setVisibility(View.GONE);
			content = "将你设为" + systemMsg.getName() + "的管理员";
			holder.txt_content.setText(content);
			break;
		case 210:
			holder.txt_opt.setVisibility(View.GONE);
			content = "取消了你在" + systemMsg.getName() + "的管理员身份";
			holder.txt_content.setText(content);
			break;
		case 211:
			holder.txt_opt.setVisibility(View.GONE);
			// Type 211 shows the message's own content instead of a template built from the
			// payload name.
			content = item.getMessage_content();
			holder.txt_content.setText(content);
			break;
		default:
			holder.txt_opt.setVisibility(View.GONE);
			holder.txt_content.setText(content);
			break;
		}
		holder.txt_name.setText(item.getFrom_nick_name());
		// create_time is parsed as a long and multiplied by 1000 before formatting; for example,
		// "1700000000" becomes 1700000000000.
		holder.txt_time.setText(TimeUtil.formatTimeString(Long.parseLong(item
				.getCreate_time()) * 1000));
		// No display options are passed, so ImageLoader falls back to its configured defaults.
		ImageLoader.getInstance().displayImage(item.getFrom_avatar(),
				holder.img_head);
		holder.img_head.setOnClickListener(toUserInfo(item.getFrom_id()));
		// The action listener is attached only when a system payload exists and the type is not
		// 200. Disabled labels, such as those for 203 and 204, do not receive clicks.
		if (systemMsg != null && type != 200) {
			holder.txt_opt.setOnClickListener(optMsg(position, item));
		}
		if(item.isVip()){
			holder.img_v.setVisibility(View.VISIBLE);
		} else {
			holder.img_v.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View.OnClickListener toUserInfo(final String _id) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("id", _id);
				context.startActivity(intent);
			}
		};
	}

	/**
	 * The row position is stored in the fragment first, then the branch depends on check_status.
	 * "2" opens ApplyJoinUnionUpdateActivity with the whole SystemMsg, the message id, the apply
	 * id and open_type "6". Any other value opens MsgOnResultActivity with a Bundle under "data"
	 * holding id, systemMsg.getName() as orgName, the apply extra, the sender nickname and the
	 * message id.
	 */
	private View.OnClickListener optMsg(final int position, final MsgEntity item) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fm.setPosition(position);
				SystemMsg systemMsg = item.getSystem();
				String check_status = systemMsg.getCheck_status();
				if ("2".equals(check_status)) {
					systemMsg.getFormInfo();
					Intent intent = new Intent(context, ApplyJoinUnionUpdateActivity.class);
					intent.putExtra("systemMsg", systemMsg);
					intent.putExtra("msgId", item.getMessage_id());
					intent.putExtra("apply_id", systemMsg.getDescrip_arr().getId());
					intent.putExtra("open_type", "6");
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, MsgOnResultActivity.class);
					Bundle bundle = new Bundle();
					if (systemMsg != null) {
						bundle.putString("id", systemMsg.getDescrip_arr().getId());
						bundle.putString("orgName", systemMsg.getName());
						bundle.putString("content", systemMsg.getDescrip_arr().getApply_extra());
						bundle.putString("nickName", item.getFrom_nick_name());
						bundle.putString("msgId", item.getMessage_id());
						intent.putExtra("data", bundle);
						context.startActivity(intent);
					}
				}
			}
		};
	}

	/**
	 * Per-row view cache stored in the row's tag and reused when a recycled view carries it.
	 */
	class Holder {
		RoundPhoto img_head;
		TextView txt_name;
		TextView txt_time;
		TextView txt_content;
		TextView txt_opt;
		ImageView img_v;
	}
}
