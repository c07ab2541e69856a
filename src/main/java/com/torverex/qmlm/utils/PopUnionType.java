/*
 * Shows a centered popup listing union type names, which the host supplies through setData.
 * Tapping a row closes the popup and sends the host Handler a message whose what is the tapped
 * position. show() dims the host window to half, and every dismissal restores it.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torverex.qmlm.R;

import java.util.List;

public class PopUnionType {

	private Context mContext;
	private Activity mCls;
	private View mRootView;
	private LinearLayout ll_popup;
	private PopupWindow pop = null;
	private ListView mlv;
	private List<String> mList;
	private Handler mHandler;
	private LayoutInflater inflater;

	public PopUnionType(Context context, Activity cls, View v, Handler handle) {
		mContext = context;
		mCls = cls;
		mRootView = v;
		mHandler=handle;
		inflater = LayoutInflater.from(mContext);
		initPop();
	}

	/**
	 * Stores the caller's list; the adapter reads mList on each getCount/getView and is not
	 * notified here, so set it before show().
	 */
	public void setData(List<String> list) {
		mList = list;
	}

	private void initPop() {
		pop = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_union_type, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		// Fixed width of 800 pixels, whatever the screen size.
		pop.setWidth(800);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		 pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// 设置弹出窗口的View
		pop.setContentView(view);

		mlv = (ListView) view.findViewById(R.id.mlv_union_type);
		MyAdapter adapter=new MyAdapter();
		mlv.setAdapter(adapter);
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				pop.dismiss();
				// The message code is the row index; for example, tapping the third row sends 2.
				mHandler.obtainMessage(arg2).sendToTarget();
			}
		});

		

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				backgroundAlpha(1f);

			}
		});
	}
	

	public void show() {
		LogMgr.d( "显示弹出框");
		backgroundAlpha(0.5f);
		pop.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
	}

	// 设置屏幕透明度
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mCls.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mCls.getWindow().setAttributes(lp);
	}

	/**
	 * 显示联盟类型列表
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			// Returns no rows while no list has been set.
			return mList==null?0:mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and does not reuse convertView.
			View view = inflater.inflate(R.layout.item_union_type, null);
			TextView txt_type=(TextView) view.findViewById(R.id.txt_union_type);
			txt_type.setText(mList.get(position));
			return view;
		}
	}

}
