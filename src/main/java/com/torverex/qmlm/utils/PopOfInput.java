/*
 * Shows a bottom comment box with a text field and a send button, and submits the typed text
 * through CommentImpl. setData must be called with the request parameters before the user presses
 * send, since send writes the text into that same map. On success the box is cleared and
 * dismissed, and a CommentEvent carrying the comment type and object id is posted on the default
 * EventBus.
 */
package com.torverex.qmlm.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.torverex.qmlm.R;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.CommentImpl;
import com.torverex.qmlm.response.CommentResponse;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * 输入评论：发送成功后发出 CommentEvent
 */
public class PopOfInput {

	private Context mContext;
	private View mRootView;
	private PopupWindow pop;
	private EditText et;
	private Button btn_send;
	private HashMap<String, String> mMap;
	private CommentImpl commentImpl = new CommentImpl();

	public PopOfInput(Context context, View rootView) {
		mContext = context;
		mRootView = rootView;
		View view = LayoutInflater.from(context).inflate(R.layout.pop_input, null);
		et = (EditText) view.findViewById(R.id.et_pop_input);
		btn_send = (Button) view.findViewById(R.id.btn_send_reply);
		// Focusable window so the EditText can take keyboard input; the transparent background and
		// outside-touchable flag let a tap outside dismiss it.
		pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		// Resize keeps the box above the keyboard, and the keyboard opens when the box is shown.
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * 评论参数：comment_type、comment_object_id、reply_type 等
	 */
	public void setData(HashMap<String, String> map) {
		mMap = map;
	}

	public void show() {
		// 调用方传入的可能是未加到窗口上的 view，此时以当前界面为准
		View parent = mRootView.getWindowToken() == null && mContext instanceof Activity
				? ((Activity) mContext).getWindow().getDecorView() : mRootView;
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		et.requestFocus();
	}

	private void send() {
		String content = et.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastMgr.showShort(mContext, "评论内容不能为空");
			return;
		}
		// Stays disabled until one of the callbacks runs, so a second tap cannot send the same
		// comment twice.
		btn_send.setEnabled(false);
		final HashMap<String, String> map = mMap;
		// Written into the caller's map, not a copy, so that map keeps the last content sent.
		map.put("comment_content", content);
		commentImpl.creatComment(map, new OnLoadDataFinished<CommentResponse>() {
			@Override
			public void onSucces(CommentResponse response) {
				btn_send.setEnabled(true);
				et.setText("");
				pop.dismiss();
				ToastMgr.showShort(mContext, "评论成功");
				CommentEvent event = new CommentEvent();
				event.isDel = false;
				event.comment_type = map.get("comment_type");
				event.comment_object_id = map.get("comment_object_id");
				EventBus.getDefault().post(event);
			}

			@Override
			public void onError(String e) {
				btn_send.setEnabled(true);
				// Error "5" calls GetAuthToken.getAuth with no failure toast; in both error cases
				// the text stays in the box.
				if ("5".equals(e)) {
					GetAuthToken.getAuth(mContext);
				} else {
					ToastMgr.showShort(mContext, "评论失败");
				}
			}
		});
	}
}
