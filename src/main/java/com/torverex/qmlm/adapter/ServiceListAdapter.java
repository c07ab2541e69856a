/*
 * Lists services with an image, a name and two info lines, each line prefixed by an icon chosen
 * from the service id. The three icons are loaded once in the constructor and given bounds there.
 * The same Drawable objects are then set on every row's text views.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.model.ServiceList;
import com.torverex.qmlm.utils.ImageOptionsUtil;

import java.util.List;

public class ServiceListAdapter extends BaseAdapter {

	private List<ServiceList> data;
	private Context mContext;
	/**
	 * One display option shared by every image load of this adapter.
	 */
	private DisplayImageOptions option = ImageOptionsUtil.getOption(100);
	private Drawable draMoney;
	private Drawable draTime;
	private Drawable draAddress;
	public ServiceListAdapter(Context context, List<ServiceList> data) {
		this.data = data;
		mContext = context;
		
		// setCompoundDrawables uses a drawable's existing bounds, so each icon is sized here to
		// its minimum width and height; with empty bounds nothing would be drawn.
		draMoney = context.getResources().getDrawable(R.drawable.iv_item_money);
		draMoney.setBounds(0, 0,
				draMoney.getMinimumWidth(), draMoney.getMinimumHeight());
		draTime= context.getResources().getDrawable(R.drawable.iv_item_time);
		draTime.setBounds(0, 0,
				draTime.getMinimumWidth(), draTime.getMinimumHeight());
		
		draAddress = context.getResources().getDrawable(R.drawable.iv_item_address);
		draAddress.setBounds(0, 0,
				draAddress.getMinimumWidth(), draAddress.getMinimumHeight());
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
		// A new row is inflated on each call, so its views hold no state from earlier items.
		View view = View.inflate(mContext, R.layout.item_common_service, null);
		ServiceList serviceList = data.get(position);

		ImageView iv_icon = ViewHolder.get(view, R.id.iv_icon);
		TextView tv_name = ViewHolder.get(view, R.id.tv_name);
		TextView tv_common = ViewHolder.get(view, R.id.tv_common);
		TextView tv_address = ViewHolder.get(view, R.id.tv_address);

		ImageLoader.getInstance().displayImage(serviceList.getImg(), iv_icon,
				option);
		tv_name.setText(serviceList.getName());
		tv_address.setText(serviceList.getSec_info());
		
		String service_id = serviceList.getService_id();
		// Service id "3" pairs money with the first line and time with the second. Every other id,
		// null included, pairs time with the first line and address with the second.
		if ("3".equals(service_id)) {
			tv_common.setCompoundDrawables(draMoney, null, null, null);
			//地址前添加时间icon
			tv_address.setCompoundDrawables(draTime, null, null, null);
		}else{
			tv_common.setCompoundDrawables(draTime, null, null, null);
			
			tv_address.setCompoundDrawables(draAddress, null, null, null);
		}
		tv_common.setText(serviceList.getFir_info());
		
		return view;
	}

}
