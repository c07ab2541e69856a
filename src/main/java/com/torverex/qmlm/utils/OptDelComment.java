/*
 * Manages a bottom popup that confirms deleting one comment. A caller first calls show with the
 * comment's position, id, type and object id, which are kept in fields while the window behind is
 * dimmed. Confirming sends a delete request for that id and, on success, posts a CommentEvent
 * carrying the kept values on EventBus; cancelling or tapping the outer area just dismisses.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.CommentImpl;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class OptDelComment {

	private final static String TAG = "OptDelComment";

	private Context mContet;
	private LinearLayout ll_popup;
	private Activity mCls;
	private PopupWindow pop = null;
	private View mRootView;
	private int delFeed = 1;
	private int delComment = 2;
	private CommentImpl impl;

	// 评论ID
	private String mCommentId = "";
	// 位置
	private int mPosition = -1;
	/**
	 * Passed through unchanged into the posted CommentEvent, as is mComment_type.
	 */
	private String mComment_object_id;
	private String mComment_type;

	public OptDelComment(Context context, Activity c, View rootView) {
		this.mContet = context;
		this.mRootView = rootView;
		this.mCls = c;
		this.impl = new CommentImpl();
		// The popup is built once here and reused by every later show call.
		initPop();
	}

	private void initPop() {
		pop = new PopupWindow(mContet);

		View view = LayoutInflater.from(mContet).inflate(R.layout.item_popupwindows_del, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable, together with focus and outside-touchable, lets outside touches
		// and the back key dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_del);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Taps on the outer container behave exactly like the cancel button.
		parent.setOnClickListener(cancelDel());
		bt1.setOnClickListener(toDelComment());
		bt2.setOnClickListener(cancelDel());

		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContet, R.anim.activity_translate_in));

		// Every dismissal, whatever triggered it, restores full opacity after show's 0.5.
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * 更新数据源
	 * 
	 * @param position
	 *            位置
	 * @param id
	 *            id
	 * @param objectId
	 * @param type
	 */
	public void show(int position, String id, String type, String objectId) {
		this.mPosition = position;
		this.mCommentId = id;
		this.mComment_object_id = objectId;
		this.mComment_type = type;
		backgroundAlpha(0.5f);
		// Anchored to the bottom of mRootView's window with no offset.
		pop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, not the popup: 0.5 in show, 1 on
		// dismiss.
		WindowManager.LayoutParams lp = mCls.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mCls.getWindow().setAttributes(lp);
	}

	private OnClickListener cancelDel() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		};
	}


	private OnClickListener toDelComment() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores clicks made before show has supplied an id and position; the popup then
				// stays open.
				if (TextUtils.isEmpty(mCommentId) || mPosition == -1) {
					Log.d(TAG, "id 为空" + mCommentId + " position= " + mPosition);
					return;
				}
				// The request parameters are the base map plus comment_id.
				HashMap<String, String> params = BaseParams.instance.getParams();
				params.put("comment_id", mCommentId);
				impl.deleteComment(params, new OnLoadDataFinished<String>() {
					@Override
					public void onSucces(String t) {
						pop.dismiss();
						ToastMgr.showShort(mContet, "删除成功");
						CommentEvent event = new CommentEvent();
						// isDel marks the event as a deletion; the remaining fields are the values
						// saved by show.
						event.isDel = true;
						event.position = mPosition;
						event.comment_object_id = mComment_object_id;
						event.comment_type = mComment_type;
						EventBus.getDefault().post(event);
					}

					@Override
					public void onError(String e) {
						// Only an empty error text dismisses the popup with a failure toast; with
						// a non-empty message it stays open and nothing is shown.
						if (TextUtils.isEmpty(e)) {
							pop.dismiss();
							ToastMgr.showShort(mContet, "删除失败");
						}
					}
				});
			}
		};
	}
}
