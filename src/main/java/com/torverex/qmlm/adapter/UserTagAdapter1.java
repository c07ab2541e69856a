/*
 * Binds a tag-picker list whose first row shows the entity's logo and whose other rows each show
 * one toggle per sub-tag. getView reads the shared selection in TagUtils.userTagstr to set each
 * toggle. It also copies tags named in hasTags into TagUtils.userTagList. Each user toggle is
 * reported to the caller's Handler as a message carrying the tag name. Rows are recycled through a
 * Holder kept in the view tag, so every bound field is reset per row.
 */
package com.torverex.qmlm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import com.umeng.socialize.utils.Log;

import java.util.List;

public class UserTagAdapter1 extends BaseAdapter {

	private UserTagEntity entity;
	/**
	 * Read once in initData, so getCount keeps the size from construction even if the sub-tag list
	 * changes later.
	 */
	private int mSize;
	private LayoutInflater inflater;
	private Context context;
	private Bitmap bm = null;
	private List<TagEntity> mlist;
	private DisplayImageOptions option = ImageOptionsUtil.getOption(100);
	private Handler mHandler;
	/**
	 * Takes effect only on the next getView call; nothing here asks the list to redraw.
	 */
	public void setHasTagData(List<String> hasTags){
		this.hasTags = hasTags;
	}
	private List<String> hasTags;
	public UserTagAdapter1(Context context,UserTagEntity _entity,Handler handler){
		
		this.context = context;
		this.entity = _entity;
		this.mHandler = handler;
		inflater = LayoutInflater.from(context);
		
		
		initData();
	}
	
	private void initData(){
		mSize = entity.getSubTagList().size();
		mlist = entity.getSubTagList();
	}
	
	@Override
	public int getCount() {
		// first row shows the logo, the rest are tags
		return mSize+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the logo row and yields the Integer 0; position n maps to sub-tag n-1,
		// e.g. position 3 returns mlist.get(2).
		return position==0?0:mlist.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A view without a Holder tag is inflated fresh; otherwise the cached child views are
		// reused, and every field set below must be reset for the new row.
		if(convertView==null||convertView.getTag()==null){
			
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_user_tag, null);
			holder.txt_name = (TextView)convertView.findViewById(R.id.txt_tag_name);
			
			holder.cb_tag = (ToggleButton)convertView.findViewById(R.id.cb_tag);
			holder.img_logo = (ImageView)convertView.findViewById(R.id.img_logo);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		if(position==0){
			String url = entity.getLogo();
			// The logo row disables its toggle and hides the name so that a recycled tag row does
			// not keep its old state.
			holder.cb_tag.setEnabled(false);
			holder.txt_name.setVisibility(View.GONE);
			
			holder.img_logo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(url, holder.img_logo, option);
		}else{
			holder.cb_tag.setEnabled(true);
			holder.txt_name.setVisibility(View.VISIBLE);
			
			holder.img_logo.setVisibility(View.GONE);
			final TagEntity item = mlist.get(position-1);
			holder.txt_name.setText(item.getName());
			// The toggle shows the live selection in TagUtils.userTagstr. A tag whose name appears
			// in hasTags is added to TagUtils.userTagList. This runs every time the row is bound.
			holder.cb_tag.setOnCheckedChangeListener(null);
			holder.cb_tag.setChecked(TagUtils.userTagstr.contains(item.getName()));
			if(hasTags!=null&&hasTags.size()>0){
				for(int i=0;i<hasTags.size();i++){
					if(item.getName().equals(hasTags.get(i))){
						// The contains check keeps repeated bindings of the same row from adding
						// its item again.
						if(!TagUtils.userTagList.contains(item)){
							TagUtils.userTagList.add(item);
						}
					}
				}
			}
			
			holder.cb_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					LogMgr.e("当前选中：", "长度"+TagUtils.userTagstr.size());
					// With ten or more names already selected, a new check is reverted and a toast
					// shown; the revert calls this listener again with isChecked false, which
					// sends a what=1 message for the same name.
					if(TagUtils.userTagstr.size()>9&&isChecked){
						ToastMgr.showShort(context, "最多可选10个标签");
						buttonView.setChecked(false);
					}else if(isChecked){
						String name = item.getName();
						Log.e("dev:tag添加:", "name===="+name);
						
						// what=0 reports an added tag name and what=1 below reports a removed one;
						// the Handler passed to the constructor receives both.
						Message msg = Message.obtain();
						msg.what=0;
						msg.obj = name;
						mHandler.sendMessage(msg);
					}else{
						String name = item.getName();
						Message msg = Message.obtain();
						msg.what=1;
						msg.obj = name;
						Log.e("dev:tag删除:", "name===="+name);
						mHandler.sendMessage(msg);
			}
				}
			});
		} 
		return convertView;
	}
	
	class Holder{
		
		TextView txt_name;
		ToggleButton cb_tag;
		ImageView img_logo;
	}

}
