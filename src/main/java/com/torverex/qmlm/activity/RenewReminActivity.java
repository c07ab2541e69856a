/*
 * Loads the current renewal-reminder option for MyApplication.ALLIANCE_ID from the server, marks
 * the matching row, and saves whichever row the user taps. onCreate binds the views, then getData
 * requests reminderSetting and reFreshUI shows one of five check images for the codes "0" to "4".
 * A tap on rl_0 to rl_4 stores its code in expiration_reminder, and confirm sends it through
 * reminderSettingAction. The screen closes only when that save succeeds.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ReMinderResponse;
import com.torverex.qmlm.modelimf.DuesImpl;

import java.util.HashMap;

/**
 * 续费提醒设置页面
 * 
 */
public class RenewReminActivity extends BaseActivity implements OnClickListener {
	private Context mContext;
	private TextView tv_title_back;
	private TextView tv_title_name;
	private RelativeLayout rl_0,rl_1,rl_2,rl_3,rl_4;
	private ImageView iv_0,iv_1,iv_2,iv_3,iv_4;
	private DuesImpl impl;
	/**
	 * Code "0" to "4" of the row last tapped; onClick writes it and confirm reads it. getData puts
	 * the server value into a local of the same name, so only taps set this field.
	 */
	private String expiration_reminder;//续费提醒时间点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renew_remin_set);
		this.mContext = this;
		this.impl = new DuesImpl();
		// initUI must run before initData and setLisntener, because both use the view fields it
		// fills; otherwise they would hit null views.
		initUI();
		initData();
		setLisntener();
	}

	private void initData() {
		tv_title_name.setText("续费提醒设置");
		getData();
	}

	private void getData() {
		HashMap<String, String> params = BaseParams.instance.getParams();
		params.put("alliance_id", MyApplication.ALLIANCE_ID);
		// onError is empty, so a failed load leaves the check images as the layout first shows
		// them, with no message.
		impl.reminderSetting(params, new OnLoadDataFinished<ReMinderResponse>() {
			@Override
			public void onSucces(ReMinderResponse t) {
				String expiration_reminder = t.getData().getResult().getExpiration_reminder();
				reFreshUI(expiration_reminder);
			}

			@Override
			public void onError(String e) {

			}
		});
	}

	/**
	 * Exactly one check image is made visible for a known code, and the other four are hidden; for
	 * example "3" shows iv_3. Any other value, including null, leaves the visibilities unchanged.
	 */
	protected void reFreshUI(String expiration_reminder) {
		if("0".equals(expiration_reminder)){
			iv_0.setVisibility(View.VISIBLE);
			iv_1.setVisibility(View.GONE);
			iv_2.setVisibility(View.GONE);
			iv_3.setVisibility(View.GONE);
			iv_4.setVisibility(View.GONE);
		}else if("1".equals(expiration_reminder)){
			iv_0.setVisibility(View.GONE);
			iv_1.setVisibility(View.VISIBLE);
			iv_2.setVisibility(View.GONE);
			iv_3.setVisibility(View.GONE);
			iv_4.setVisibility(View.GONE);
		}else if("2".equals(expiration_reminder)){
			iv_0.setVisibility(View.GONE);
			iv_1.setVisibility(View.GONE);
			iv_2.setVisibility(View.VISIBLE);
			iv_3.setVisibility(View.GONE);
			iv_4.setVisibility(View.GONE);
		}else if("3".equals(expiration_reminder)){
			iv_0.setVisibility(View.GONE);
			iv_1.setVisibility(View.GONE);
			iv_2.setVisibility(View.GONE);
			iv_3.setVisibility(View.VISIBLE);
			iv_4.setVisibility(View.GONE);
		}else if("4".equals(expiration_reminder)){
			iv_0.setVisibility(View.GONE);
			iv_1.setVisibility(View.GONE);
			iv_2.setVisibility(View.GONE);
			iv_3.setVisibility(View.GONE);
			iv_4.setVisibility(View.VISIBLE);
		}
	}

	private void setLisntener() {
		tv_title_back.setOnClickListener(this);
		rl_0.setOnClickListener(this);
		rl_1.setOnClickListener(this);
		rl_2.setOnClickListener(this);
		rl_3.setOnClickListener(this);
		rl_4.setOnClickListener(this);
	}

	private void initUI() {
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		rl_0 = (RelativeLayout) findViewById(R.id.rl_0);
		rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
		rl_3 = (RelativeLayout) findViewById(R.id.rl_3);
		rl_4 = (RelativeLayout) findViewById(R.id.rl_4);
		
		iv_0 = (ImageView) findViewById(R.id.iv_0);
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		iv_3 = (ImageView) findViewById(R.id.iv_3);
		iv_4 = (ImageView) findViewById(R.id.iv_4);
	}

	@Override
	public void onClick(View v) {
		// Back closes without saving. Each row saves as soon as it is tapped, so there is no
		// separate confirm step.
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.rl_0:
			this.expiration_reminder = "0";
			confirm();
			break;
		case R.id.rl_1:
			this.expiration_reminder = "1";
			confirm();
			break;
		case R.id.rl_2:
			this.expiration_reminder = "2";
			confirm();
			break;
		case R.id.rl_3:
			this.expiration_reminder = "3";
			confirm();
			break;
		case R.id.rl_4:
			this.expiration_reminder = "4";
			confirm();
			break;
		default:
			break;
		}
	}
	
	//确定
	private void confirm() {
		// The request carries alliance_id and the tapped code; tapping rl_2 sends
		// expiration_reminder "2".
		HashMap<String, String> params = BaseParams.instance.getParams();
		params.put("alliance_id", MyApplication.ALLIANCE_ID);
		params.put("expiration_reminder", this.expiration_reminder);
		impl.reminderSettingAction(params, new OnLoadDataFinished<String>() {
			@Override
			public void onSucces(String t) {
				// Closes only on success. On error the page stays open with no message, and the
				// check image does not move to the tapped row.
				finish();
			}
			@Override
			public void onError(String e) {
			}
		});
	}

}
