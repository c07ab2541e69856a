/*
 * Reads the bound phone from the app's shared preferences each time the screen resumes, so the
 * number is current after returning from the change-phone screen, and masks it before showing it.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 绑定的手机号: shows the bound number masked (138*****678) and leads to changing it.
 */
public class MyPhoneDetailActivity extends BaseActivity {

	private TextView tv_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_phone_detail);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("绑定手机号");
		MobclickAgent.onResume(this);
		String phone = MyApplication.getInstance().sharedPreferencesFactory.getPhone();
		// Numbers of 11 or more characters keep the first three characters and characters 9 to 11,
		// so 13812345678 gives 138*****678. Shorter or null values are shown as they are.
		if (phone != null && phone.length() >= 11) {
			tv_phone.setText(phone.substring(0, 3) + "*****" + phone.substring(8, 11));
		} else {
			tv_phone.setText(phone);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("绑定手机号");
		MobclickAgent.onPause(this);
	}

	public void onChangePhone(View v) {
		startActivity(new Intent(this, ModifyPhoneByCodeActivity.class));
	}
}
