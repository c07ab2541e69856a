/*
 * Lets the publisher choose which sign-up details an activity requires and returns those choices
 * to the calling screen. initData seeds six flags and the VIP marker from the intent, and onClick
 * gates every checkbox on that marker. Confirm sends the six flags back under the same keys they
 * arrived with, using result code 1. Back finishes without setting a result.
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

public class ActivitiesNeedInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tx_confirm;
	private TextView tv_title_back;
	private CheckBox cb_received_info;// 接收报名信息
	private CheckBox cb_need_phone;// 报名要填手机号
	private CheckBox cb_need_photo;// 报名要填照片
	private CheckBox cb_need_name;// 报名要填姓名
	private CheckBox cb_need_idcard;// 报名要填身份证
	private CheckBox cb_need_ballnomber;// 报名要填球衣号码
	// 是否需要收件人信息
	private boolean bNeedExpressInfo;
	// 是否需要手机号码
	private boolean bNeedPhone = false;
	// 是否需要上传头像图片
	private boolean bNeedPhoto = false;
	// 是否需要报名人姓名
	private boolean bNeedName;
	// 是否需要报名人身份证号码
	private boolean bNeedIdcard;
	// 是否需要报名人球衣号码
	private boolean bNeedBallNum;
	/**
	 * A non-empty value other than "1" blocks every checkbox; null or empty leaves them all
	 * unrestricted.
	 */
	private String isVip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_info);
		initView();
		initData();
		setListener();
	}

	private void setListener() {
		tx_confirm.setOnClickListener(this);

		tv_title_back.setOnClickListener(this);
		cb_received_info.setOnClickListener(this);
		cb_need_phone.setOnClickListener(this);
		cb_need_photo.setOnClickListener(this);
		cb_need_name.setOnClickListener(this);
		cb_need_idcard.setOnClickListener(this);
		cb_need_ballnomber.setOnClickListener(this);
	}

	private void initView() {
		tx_confirm = (TextView) findViewById(R.id.tx_confirm);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		cb_received_info = (CheckBox) findViewById(R.id.cb_received_info);
		cb_need_phone = (CheckBox) findViewById(R.id.cb_need_phone);
		cb_need_photo = (CheckBox) findViewById(R.id.cb_need_photo);
		cb_need_name = (CheckBox) findViewById(R.id.cb_need_name);
		cb_need_idcard = (CheckBox) findViewById(R.id.cb_need_idcard);
		cb_need_ballnomber = (CheckBox) findViewById(R.id.cb_need_ballnomber);
	}

	/**
	 * Each flag defaults to false when its extra is missing, so a first visit starts with every
	 * box cleared.
	 */
	private void initData() {
		isVip = getIntent().getStringExtra("isVip");
		bNeedExpressInfo = getIntent().getBooleanExtra("bNeedExpressInfo",
				false);
		bNeedPhone = getIntent().getBooleanExtra("bNeedPhone", false);
		bNeedPhoto = getIntent().getBooleanExtra("bNeedPhoto", false);
		bNeedName = getIntent().getBooleanExtra("bNeedName", false);
		bNeedIdcard = getIntent().getBooleanExtra("bNeedIdcard", false);
		bNeedBallNum = getIntent().getBooleanExtra("bNeedBallNum", false);
		cb_received_info.setChecked(bNeedExpressInfo);
		cb_need_phone.setChecked(bNeedPhone);
		cb_need_photo.setChecked(bNeedPhoto);
		cb_need_name.setChecked(bNeedName);
		cb_need_idcard.setChecked(bNeedIdcard);
		cb_need_ballnomber.setChecked(bNeedBallNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.tx_confirm:
			// The fields are refreshed from the boxes before being packed, so the result reflects
			// what is shown rather than what arrived.
			Intent intentInfo = new Intent();
			// 是否需要收件人信息
			bNeedExpressInfo = cb_received_info.isChecked();
			// 是否需要手机号码
			bNeedPhone = cb_need_phone.isChecked();
			// 是否需要上传头像图片
			bNeedPhoto = cb_need_photo.isChecked();
			// 是否需要报名人姓名
			bNeedName = cb_need_name.isChecked();
			// 是否需要报名人身份证号码
			bNeedIdcard = cb_need_idcard.isChecked();
			// 是否需要报名人球衣号码
			bNeedBallNum = cb_need_ballnomber.isChecked();
			intentInfo.putExtra("bNeedExpressInfo", bNeedExpressInfo);
			intentInfo.putExtra("bNeedPhone", bNeedPhone);
			intentInfo.putExtra("bNeedPhoto", bNeedPhoto);
			intentInfo.putExtra("bNeedName", bNeedName);
			intentInfo.putExtra("bNeedIdcard", bNeedIdcard);
			intentInfo.putExtra("bNeedBallNum", bNeedBallNum);
			// Uses result code 1, which is distinct from the 2 returned by the notify screen.
			setResult(1, intentInfo);
			finish();

			break;
		case R.id.cb_received_info:
		case R.id.cb_need_phone:
		case R.id.cb_need_photo:
		case R.id.cb_need_name:
		case R.id.cb_need_idcard:
		case R.id.cb_need_ballnomber:
			// The clicked box has already toggled when the click lands here, so clearing all six
			// undoes that toggle along with any others. For example, an isVip of "0" clears
			// everything, while "1" or an absent value lets the toggle stand.
			if (!TextUtils.isEmpty(isVip) && !"1".equals(isVip)) {
				ToastMgr.showShort(this, "认证联盟才能设置本项哦，去联盟主页右上方的设置联盟申请认证吧");
				cb_received_info.setChecked(false);
				cb_need_phone.setChecked(false);
				cb_need_photo.setChecked(false);
				cb_need_name.setChecked(false);
				cb_need_idcard.setChecked(false);
				cb_need_ballnomber.setChecked(false);
			}

			break;
		default:
			break;
		}
	}
}
