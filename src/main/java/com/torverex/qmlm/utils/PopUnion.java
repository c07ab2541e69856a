/*
 * Shows a fixed-width dropdown list of strings beside an anchor view and dims the host activity
 * while it is open. The constructor picks one of two layouts by type, attaches MyAdapter to the
 * list and registers the dismiss handling. setData then swaps in the strings to show. Choosing an
 * item dismisses the popup and posts a Handler message whose what is the item's position. Every
 * dismissal restores full window alpha and then calls the optional OnPopDismissListener. The same
 * type value also picks each row's text color and background.
 */
package com.torverex.qmlm.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.widget.MyListView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 公会主页-文字列表弹出框
 * 
 */

public class PopUnion {
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private int imgTopW;

	private List<String> list = new ArrayList<String>();
	private String[] args;
	private MyAdapter adapter;
	private MyListView mlv;
	private Handler mHandler;
	private ImageView img_pop_top;
	private int type;
	public OnPopDismissListener onPopDismissListener;
	private Activity mCls;

	/**
	 * The context argument is not stored. All inflation and resource lookups go through cls.
	 */
	public PopUnion(Context context, Activity cls, Handler handle, int type) {
		this.mHandler = handle;
		this.type = type;
		this.mCls = cls;
		initPop();
	}

	/**
	 * Stores the caller's list reference instead of copying it. Because the adapter reads this
	 * field on every call, the new rows appear once notifyDataSetChanged runs.
	 */
	public void setData(List<String> _list) {
		this.list = _list;
		adapter.notifyDataSetChanged();
	}

	private void initPop() {
		pop = new PopupWindow(mCls);

		View view = null;
		// type must be 1 or 2. Any other value leaves view null, and the first findViewById below
		// throws.
		if (type == 1) {
			view = LayoutInflater.from(mCls).inflate(R.layout.pop_union, null);
		} else if (type == 2) {
			view = LayoutInflater.from(mCls).inflate(R.layout.pop_union2, null);
		}
		ll_popup = (LinearLayout) view.findViewById(R.id.li_pop_union);
		img_pop_top = (ImageView) view.findViewById(R.id.img_pop_top);
		Rect rect = new Rect();
		mCls.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		// show() subtracts this same dipTopx(137) value from MyApplication.WIDTH, so the popup
		// width and its x position must stay in step.
		int width = CommonMethods.dipTopx(mCls, 137);
		pop.setWidth(width);
		pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		mlv = (MyListView) view.findViewById(R.id.lv_pop_union);
		adapter = new MyAdapter();
		mlv.setAdapter(adapter);
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				pop.dismiss();
				// The message carries only the index in what. For example, tapping the third row
				// sends what=2, and the Handler tells choices apart by that number.
				mHandler.obtainMessage(position).sendToTarget();
			}
		});

		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 0.5f dimming that both show() overloads apply.
				backgroundAlpha(1f);
				if (onPopDismissListener != null) {
					onPopDismissListener.onDismiss();
				}
			}
		});
	}

	public void setOnPopDismissListener(OnPopDismissListener onPopDismissListener) {
		this.onPopDismissListener = onPopDismissListener;
	}

	/**
	 * x = WIDTH − popupWidth − anchorWidth/2 + dipTopx(18), and y = visible-frame top + anchor
	 * height + 4. For example, with WIDTH 1080, a popup width of 411, a 200-pixel anchor and
	 * dipTopx(18) of 54, x = 669 − 100 + 54 = 623.
	 */
	public void show(View parent) {
		backgroundAlpha(0.5f);
		int s = CommonMethods.dipTopx(mCls, 137);
		s = MyApplication.WIDTH - s;

		int h = parent.getHeight();
		int prw = parent.getWidth() / 2;

		imgTopW = CommonMethods.dipTopx(mCls, 18);

		// 获取状态栏高度
		Rect rect = new Rect();
		mCls.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int top = rect.top;

		pop.showAtLocation(parent, Gravity.START | Gravity.TOP, s - prw
				+ imgTopW, top + h + 4);
	}

	/**
	 * Unlike show(View), x ignores the anchor's width: it is WIDTH − popupWidth − dipTopx(16). y
	 * comes from the anchor's real position in the window plus its height, so the popup opens
	 * directly under the anchor wherever that anchor sits.
	 */
	public void show(View view, int type) {
		backgroundAlpha(0.5f);
		int s = CommonMethods.dipTopx(mCls, 137);
		s = MyApplication.WIDTH - s;

		int h = view.getHeight();
		int prw = view.getWidth();

		imgTopW = CommonMethods.dipTopx(mCls, 16);

		// 获取状态栏高度
		Rect rect = new Rect();
		mCls.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		int top = rect.top;
		int position[] = new int[2];
		view.getLocationInWindow(position);

		Log.e("PopUnion", "x=" + position[0] + ",y=" + position[1]);

		pop.showAtLocation(view, Gravity.START | Gravity.TOP, s - imgTopW,
				position[1] + h);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mCls.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mCls.getWindow().setAttributes(lp);
	}

	/**
	 * Reads the outer list field on every call, so it always reflects the list that setData last
	 * assigned.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
			// Inflates a new row view on every call.
			View view = LayoutInflater.from(mCls).inflate(
					R.layout.item_pop_txt, null);

			TextView txt1 = (TextView) view.findViewById(R.id.txt_pop_item1);
			txt1.setText(list.get(position));

			LinearLayout li_item_bg = (LinearLayout) view
					.findViewById(R.id.li_item_bg);

			// Type 1 rows get main_color text on the layout's own background. Type 2 rows get
			// white text on list_item_bg.
			if (type == 1) {
				txt1.setTextColor(mCls.getResources()
						.getColor(R.color.main_color));
			} else if (type == 2) {
				txt1.setTextColor(mCls.getResources().getColor(R.color.white));

				li_item_bg.setBackground(mCls.getResources().getDrawable(
						R.drawable.list_item_bg));
			}
			return view;
		}
	}

	/**
	 * Called from the popup's dismiss listener after the window alpha has been set back to 1.
	 */
	public interface OnPopDismissListener {
		public void onDismiss();
	}

}
