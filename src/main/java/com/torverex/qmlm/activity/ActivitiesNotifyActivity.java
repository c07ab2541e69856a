/*
 * Lets the publisher choose who is notified about sign-ups and returns the choice with result code
 * 2. The intent seeds the three checkboxes. On confirm, the "all" box becomes notify_type "2" or
 * "1", and the two booleans go back under their incoming keys.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.utils.ToastMgr;

public class ActivitiesNotifyActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title_back;
	private CheckBox cb_notify_all;
	private CheckBox cb_notify_her;
	private TextView tv_confirm;
	// 是否给他发送报名成功信息
	private boolean bSignSuccessSms;
	private CheckBox cb_notify_me;
	// 是否给自己发送报名提醒信息
	private boolean bNeedPushOwner = true;
	/**
	 * initData overwrites this with the extra, which is null when absent.
	 */
	private String notify_type = "1";
	private String isVip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_notify);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		cb_notify_all = (CheckBox) findViewById(R.id.cb_notify_all);
		cb_notify_her = (CheckBox) findViewById(R.id.cb_notify_her);
		cb_notify_me = (CheckBox) findViewById(R.id.cb_notify_me);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
	}
   
	private void initData() {
		isVip = getIntent().getStringExtra("isVip");
		notify_type = getIntent().getStringExtra("notify_type");
		bSignSuccessSms = getIntent()
				.getBooleanExtra("bSignSuccessSms", false);
		// Defaults to true when absent, so the reminder to the publisher starts checked.
		bNeedPushOwner = getIntent().getBooleanExtra("bNeedPushOwner", true);
		// 如果给他们全体组员推送的时候
		if (!TextUtils.isEmpty(notify_type) && !"1".equals(notify_type)) {
			// Any non-empty value other than "1", such as "2", means all members; null, empty or
			// "1" leaves the box unchecked.
			cb_notify_all.setChecked(true);
		} else {
			cb_notify_all.setChecked(false);
		}
		cb_notify_her.setChecked(bSignSuccessSms);

		cb_notify_me.setChecked(bNeedPushOwner);
	}

	private void setListener() {
		tv_title_back.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		// Only the "her" box gets a listener, so it alone is VIP-gated, while the other two boxes
		// toggle freely.
		cb_notify_her.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			Intent intent = new Intent();
			// Whatever value arrived, the result is normalized to "2" or "1".
			if (cb_notify_all.isChecked()) {
				intent.putExtra("notify_type", "2");
			} else {
				intent.putExtra("notify_type", "1");
			}
			// 是否给他发送报名成功信息
			bSignSuccessSms = cb_notify_her.isChecked();
			// 是否给自己发送报名提醒信息
			bNeedPushOwner = cb_notify_me.isChecked();
			intent.putExtra("bSignSuccessSms", bSignSuccessSms);
			intent.putExtra("bNeedPushOwner", bNeedPushOwner);
			setResult(2, intent);
			finish();
			break;
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.cb_notify_her:
			// The box has already toggled, so a non-VIP click is undone by forcing it back to
			// unchecked.
			if (!TextUtils.isEmpty(isVip) && !"1".equals(isVip)) {
				ToastMgr.showShort(this, "认证联盟才能设置本项哦，去联盟主页右上方的设置联盟申请认证吧");
				cb_notify_her.setChecked(false);
			}
			break;

		default:
			break;
		}
	}

}
