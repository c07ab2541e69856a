/*
 * Shows a bottom popup of actions on one union member: kicking them out after a confirmation
 * dialog, granting or removing admin rights, and a bt0 row that only notifies the host. Results go
 * back to the host through the Handler passed in. Message 0 means the admin level changed, 1 means
 * the member was removed, and 2 means bt0 was tapped. setPop stores the member's ids and sets the
 * visible rows, so it must run before show(). setSelfPop and setSelfPop2 then hide rows when the
 * entry is the viewer's own.
 */
package com.torverex.qmlm.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.UnionMember;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.widget.Tip;

import java.util.HashMap;

public class PopUnionOpt {

	private Context mContext;
	private Activity mCls;
	private View mRootView;
	private LinearLayout ll_popup,li_0;
	private PopupWindow pop = null;
	private UnionImpl impl;
	private String tId, orgId, tLevel;
	private Button bt0, bt1, bt2, bt3;
	private int type, level;
	private LinearLayout li_1, li_2;
	/**
	 * Created on the first kick tap and attached to the top of the window once; later taps reuse
	 * it.
	 */
	private Tip tip = null;
	/**
	 * The host handler that receives message codes 0, 1 and 2.
	 */
	private Handler mHandler;
	private UnionMember user;

	public PopUnionOpt(Context context, Activity cls, View v, Handler handle) {
		mContext = context;
		mCls = cls;
		mRootView = v;
		mHandler = handle;
		impl = new UnionImpl();
		initPop();
	}
	/**
	 * Returns false when no popup has been built.
	 */
	public boolean isShowIng(){
		if(pop!=null){
			return pop.isShowing();
		}else {
			return false;
		}
	}
	public void dismiss(){
		if(pop!=null&&pop.isShowing()){
			pop.dismiss();
		}
	}

	private void initPop() {
		pop = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_popupwindow_union_set, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		li_2 = (LinearLayout) view.findViewById(R.id.li_2);
		li_1 = (LinearLayout) view.findViewById(R.id.li_1);
		li_0 = (LinearLayout) view.findViewById(R.id.li_0);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		bt0 = (Button) view.findViewById(R.id.item_pop_0);
		bt1 = (Button) view.findViewById(R.id.item_pop_1);
		bt2 = (Button) view.findViewById(R.id.item_pop_2);
		bt3 = (Button) view.findViewById(R.id.item_pop_cancel);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// 设置弹出窗口的View
		pop.setContentView(view);

		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 隐藏弹出窗口
				pop.dismiss();
			}
		});

		// 踢出联盟，先弹出确认框
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				// Tip reports back through delHandler, which removes the member only for message
				// 0.
				if (tip == null) {
					tip = new Tip(mContext, delHandler);
					tip.setContent("确定将其踢出联盟吗");
					tip.setButtonContent("再看看", "坚决踢");
					// Requires mContext to be a BaseActivity, or this cast fails.
					CommonMethods.addViewInWindowTop((BaseActivity) mContext, tip);
				}
				tip.show();
			}

		});
		bt0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(2).sendToTarget();
				pop.dismiss();
			}

		});
		// 修改管理员状态
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				setAdmin();
			}
		});

		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				backgroundAlpha(1f);

			}
		});
	}
	/**
	 * Shows or hides the kick row (li_1).
	 */
	public void setSelfPop(boolean gone){
		if(gone){
			li_1.setVisibility(View.GONE);
		}else {
			li_1.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides both the kick and admin rows; li_0 is still set by setPop.
	 */
	public void setSelfPop2(){
		li_1.setVisibility(View.GONE);
		li_2.setVisibility(View.GONE);	
	}

	/**
	 * For type 2, the admin row is hidden. For type 0, the row is shown and the level to send is
	 * chosen from the member's level. For example, "2" sets the label to cancel admin and the
	 * level to 1, and any other value gives 2. Other types show the row but change neither the
	 * label nor the level, so both keep whatever the last type 0 call left. tLevel must be
	 * numeric, or Integer.valueOf throws.
	 */
	public void setPop(int type, UnionMember _user,String mCheckStatus) {
		user = _user;
		this.type = type;
		tId = _user.getUser_id();
		orgId = _user.getAlliance_id();
		tLevel = _user.getLevel();
		if (type == 2) {
			li_2.setVisibility(View.GONE);
		} else if (type == 0) {
			li_2.setVisibility(View.VISIBLE);
			if (Integer.valueOf(tLevel) == 2) {
				bt2.setText("取消管理员");
				level = 1;
			} else {
				bt2.setText("设为管理员");
				level = 2;
			}
		} else {
			li_2.setVisibility(View.VISIBLE);
		}
		// Shown only when the check status is exactly "2"; the constant-first equals also handles
		// null.
		if("2".equals(mCheckStatus)){
			li_0.setVisibility(View.VISIBLE);
		}else {
			li_0.setVisibility(View.GONE);
		}
	}

	public void show() {
		LogMgr.d( "显示弹出框");
		backgroundAlpha(0.5f);
		pop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
	}

	// 设置屏幕透明度
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mCls.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mCls.getWindow().setAttributes(lp);
	}
	
	// 设置或取消管理员
	private void setAdmin() {
		// On success, writes the new level into the same UnionMember object the host holds, so its
		// data matches before message 0 asks it to update.
		HashMap<String, String> params = BaseParams.instance.getParams();
		params.put("set_user_id", tId);
		params.put("alliance_id", orgId);
		params.put("level", String.valueOf(level));
		LogMgr.d( "level:" + level);

		impl.setUnionAdmin(params, new OnLoadDataFinished<String>() {
			@Override
			public void onSucces(String result) {
				ToastMgr.showShort(mContext, "设置成功");
				user.setLevel(String.valueOf(level));
				mHandler.obtainMessage(0).sendToTarget();
			}

			@Override
			public void onError(String error) {
				ToastMgr.showShort(mContext, "设置失败");
			}
		});
	}
	/**
	 * 确认后删除一个联盟成员
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private Handler delHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				removeOfUnion();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only a result of "0" sends message 1 and the success toast; other results do nothing.
	 */
	private void removeOfUnion() {
		HashMap<String, String> params = BaseParams.instance.getParams();
		params.put("alliance_id", orgId);
		params.put("exit_id", tId);
		impl.removeUserOfUnion(params, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String result) {
				if (result.equals("0")) {
					mHandler.obtainMessage(1).sendToTarget();
					ToastMgr.showShort(mContext, "踢出成功");
			}
		}

			@Override
			public void onError(String error) {
				ToastMgr.showShort(mContext, "踢出失败");
			}
		});
	}
	
}
