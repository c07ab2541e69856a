/*
 * Shows a tag group as cells: position 0 holds the group's logo, and every later position is a
 * sub-tag with a toggle. Selection lives in the static TagUtils.userTagList, shared with other
 * code. Checking is capped at ten tags, with a toast when the cap is hit. Every accepted change
 * sends message 0 to the caller's handler. A tag named 中国 is forced checked and added to the list
 * each time its cell is bound.
 */
package com.torverex.qmlm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.model.TagEntity;
import com.torverex.qmlm.model.UserTagEntity;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.TagUtils;
import com.torverex.qmlm.utils.ToastMgr;

import java.util.List;

public class UserTagAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private Handler mHandler;
	private UserTagEntity entity;
	private List<TagEntity> mlist;
	/**
	 * Captured once in the constructor, so later changes to the sub-tag list do not change
	 * getCount.
	 */
	private int mSize;
	private Bitmap bm=null;
	private DisplayImageOptions option=ImageOptionsUtil.getOption(100);

	public UserTagAdapter(Context context, UserTagEntity _entity,
			Handler handler) {
		super();
		this.context = context;
		this.entity = _entity;
		this.mHandler = handler;
		inflater = LayoutInflater.from(context);
		initData();
	}

	private void initData() {
		mSize = entity.getSubTagList().size();
		mlist = entity.getSubTagList();
	}

	@Override
	public int getCount() {
		// One extra cell for the logo; for example, 4 sub-tags give 5 cells, and positions 1–4 map
		// to list indices 0–3.
		return mSize + 1;
		
	}

	@Override
	public Object getItem(int position) {
		// 第0项为logo，其余为标签
		return (position==0) ? 0 : mlist.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_user_tag, null);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_tag_name);
			holder.cb_tag = (ToggleButton) convertView
					.findViewById(R.id.cb_tag);
			holder.img_logo=(ImageView) convertView.findViewById(R.id.img_logo);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if(position==0){
		String url=entity.getLogo();
		// The toggle is disabled so the logo cell cannot be toggled, even if the recycled view
		// still carries a tag listener.
		holder.cb_tag.setEnabled(false);
		holder.txt_name.setVisibility(View.GONE);
		holder.img_logo.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(url,holder.img_logo, option);
		
		}else{
		holder.cb_tag.setEnabled(true);
		holder.txt_name.setVisibility(View.VISIBLE);
		holder.img_logo.setVisibility(View.GONE);
		
		
		final TagEntity item = mlist.get(position-1);
		holder.txt_name.setText(item.getName());

        // The listener is cleared before setChecked, so restoring the checked state does not add
        // or remove tags or send messages through the previous binding's listener.
        holder.cb_tag.setOnCheckedChangeListener(null);
        // 默认中国选中
        if(item.getName().equals("中国")) {
            // This sends a refresh message on every bind of the cell, even when the tag was
            // already in the list; contains relies on TagEntity equality.
            holder.cb_tag.setChecked(true);
            if (!TagUtils.userTagList.contains(item)) TagUtils.userTagList.add(item);
            mHandler.obtainMessage(0).sendToTarget(); // 发送刷新消息

        }else{
            holder.cb_tag.setChecked(TagUtils.userTagList.contains(item));
        }
		holder.cb_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isCheck) {
				LogMgr.d("check", "1 size():"+TagUtils.userTagList.size()+" isCheck:"+isCheck);
				// A size above 9 means ten tags are already chosen. Checking another one unchecks
				// it, which calls this listener again with isCheck false; that removes nothing and
				// still sends message 0.
				if (TagUtils.userTagList.size() > 9 && isCheck) {
					LogMgr.d("check", "2 size():"+TagUtils.userTagList.size()+" isCheck:"+isCheck);
					ToastMgr.showShort(context, "最多可选10个标签");
					buttonView.setChecked(false);
				} else {
					LogMgr.d("check", "3 size():"+TagUtils.userTagList.size()+" isCheck:"+isCheck);
					if (isCheck) {
						TagUtils.userTagList.add(item);
					} else {
						TagUtils.userTagList.remove(item);
					}
					mHandler.obtainMessage(0).sendToTarget(); // 发送刷新消息
				}
			}
		});
		}
		return convertView;
	}

	class Holder {
		TextView txt_name;
		ToggleButton cb_tag;
		ImageView img_logo;

	}
}
