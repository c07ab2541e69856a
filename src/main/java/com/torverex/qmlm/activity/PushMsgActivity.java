/*
 * Shows five push-notification switches and sends each change to the server. After looking up the
 * rows and checkboxes, onCreate wires each row's click to toggle its checkbox and call setIsPush
 * with that row's type code. It then loads the current switch states, and initState copies them
 * onto the checkboxes. If a change request fails, setIsPush uses checkBoxFor to map the type code
 * back to its checkbox and undo the toggle. onResume and onPause bracket the page for Umeng
 * analytics under the same page name.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.MsgRecvListImpl;
import com.torverex.qmlm.response.PushMsgStatusResponse;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class PushMsgActivity extends BaseActivity {
	/**
	 * Each row wraps the checkbox at the same position in the next field list; the row's click
	 * drives the checkbox.
	 */
	private RelativeLayout rl_comment, rl_activity, rl_feed, rl_fans, rl_sys;
	private CheckBox cb_comnent, cb_activity, cb_feed, cb_fans, cb_sys;
	/**
	 * Shared by the status load and every switch request.
	 */
	private MsgRecvListImpl impl;
	/**
	 * 开关类型 0全部 1系统消息 2粉丝通知 3活动变更 4新活动通知 5评论/回复我的提醒
	 */
	private static String switch_type = "";
	/**
	 * 开关状态 0关 1开
	 */
	private static String switch_status = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_msg);
		impl = new MsgRecvListImpl();

		initView();
		setClickOnView();
		getMsgstatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("消息推送"); // 保证 onPageStart 与 onPageEnd 在同一个 Activity 里
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("消息推送"); 
		MobclickAgent.onPause(this);
	}
	private void initView() {
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		rl_activity = (RelativeLayout) findViewById(R.id.rl_activity);
		rl_feed = (RelativeLayout) findViewById(R.id.rl_feed);
		rl_fans = (RelativeLayout) findViewById(R.id.rl_fans);
		rl_sys = (RelativeLayout) findViewById(R.id.rl_sys);
		cb_comnent = (CheckBox) findViewById(R.id.cb_comment_push);
		cb_activity = (CheckBox) findViewById(R.id.cb_newactivity_push);
		cb_feed = (CheckBox) findViewById(R.id.cb_activitydynamic_push);
		cb_fans = (CheckBox) findViewById(R.id.cb_fans_push);
		cb_sys = (CheckBox) findViewById(R.id.cb_sys_push);
	}
	private void setClickOnView() {
		rl_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggling first makes isChecked report the new state, so the request carries the
				// state after the click. For example, an unchecked box becomes checked and sends
				// type "5", status "1".
				cb_comnent.performClick();
				if(cb_comnent.isChecked()){
					setIsPush("5", "1");
				}else {
					setIsPush("5", "0");
				}
			}
		});
		rl_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cb_activity.performClick();
				if(cb_activity.isChecked()){
					setIsPush("4", "1");
				}else {
					setIsPush("4", "0");
				}
			}
		});
		rl_feed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cb_feed.performClick();
				if(cb_feed.isChecked()){
					setIsPush("3", "1");
				}else {
					setIsPush("3", "0");
				}
			}
		});
		rl_fans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cb_fans.performClick();
				if(cb_fans.isChecked()){
					setIsPush("2", "1");
				}else {
					setIsPush("2", "0");
				}
			}
		});
		rl_sys.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cb_sys.performClick();
				if(cb_sys.isChecked()){
					setIsPush("1", "1");
				}else {
					setIsPush("1", "0");
				}
			}
		});
	}

	private void initState(PushMsgStatusResponse resp) {
		// A switch counts as on only when the server value is exactly "1"; any other string
		// unchecks the box.
		boolean isCommentOn = resp.getData().getResult().getRc_comment().equals("1");
		if(isCommentOn){
			cb_comnent.setChecked(true);
		}else {
			cb_comnent.setChecked(false);
		}
		
		// rc_activity feeds the box whose row sends type "4", and rc_change_activity feeds the box
		// whose row sends type "3".
		boolean isActivityOn = resp.getData().getResult().getRc_activity().equals("1");
		if(isActivityOn ){
			cb_activity.setChecked(true);
		}else {
			cb_activity.setChecked(false);
		}
		boolean isFeedOn = resp.getData().getResult().getRc_change_activity().equals("1");
		if(isFeedOn ){
			cb_feed.setChecked(true);
		}else {
			cb_feed.setChecked(false);
		}
		boolean isFansOn = resp.getData().getResult().getRc_fans().equals("1");
		if(isFansOn ){
			cb_fans.setChecked(true);
		}else {
			cb_fans.setChecked(false);
		}
		// Same "1"-means-on rule, written as a single call.
		cb_sys.setChecked(resp.getData().getResult().getRc_system().equals("1"));
	}
	/**
	 * 获取推送开关状态
	 */
	private void getMsgstatus() {
		// On error nothing happens, so the checkboxes keep whatever state they had.
		HashMap<String, String> map = BaseParams.instance.getParams();
		impl.getMsgStatus(map, new OnLoadDataFinished<PushMsgStatusResponse>() {

			@Override
			public void onSucces(PushMsgStatusResponse t) {
				initState(t);
			}

			@Override
			public void onError(String e) {

			}
		});
	}
	/**
	 * 设置是否关闭推送
	 */
	private void setIsPush(String type, String status) {
		// Each call takes a fresh base parameter map and adds the two switch keys. If the
		// request fails, the checkbox is set back and the error is shown.
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("switch_type", type);
		map.put("switch_status", status);
		// The checkbox is looked up before the request so the error callback can still reach it.
		final CheckBox cb = checkBoxFor(type);
		final boolean sentOn = "1".equals(status);
		impl.isPush(map, new OnLoadDataFinished<String>() {

			// On success the checkbox already shows the state that was sent, so nothing is left to
			// do.
			@Override
			public void onSucces(String t) {
			}

			@Override
			public void onError(String e) {
				if (cb != null) {
					// Restores the state from before the click. For example, a request sent with
					// "1" leaves the box unchecked.
					cb.setChecked(!sentOn);
				}
				ToastMgr.showShort(PushMsgActivity.this, "设置失败");
			}
		});
	}

	/**
	 * Reverses the type codes used by the row click handlers. An unknown code returns null, and
	 * then a failed request only shows the toast.
	 */
	private CheckBox checkBoxFor(String type) {
		if ("5".equals(type)) return cb_comnent;
		if ("4".equals(type)) return cb_activity;
		if ("3".equals(type)) return cb_feed;
		if ("2".equals(type)) return cb_fans;
		if ("1".equals(type)) return cb_sys;
		return null;
	}
}
