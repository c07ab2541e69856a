/*
 * Lets the user pick one of two fee options, shown in txt_take1 and txt_take2, and returns the
 * choice to the caller. The incoming "type" extra, "0" by default, decides which of the two
 * disabled check boxes starts checked. Tapping a row, the title back action, the back key and
 * onBackPressed all end the same way. Each sets result code 1, with "data" holding the chosen
 * option's trimmed label and "code" holding "0" or "1", and then finishes.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.utils.LogMgr;
import com.umeng.analytics.MobclickAgent;

public class SelectePriceActivity extends BaseActivity{

	private TextView txt_take1,txt_take2;
	private CheckBox cb_cast1,cb_cast2;
	private String type = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecte_price);
		initIntent();
		initView();
		setData();
	}
	
	private void initIntent() {
		if(getIntent().hasExtra("type")) {
			// A present extra replaces the default "0"; if it maps to null or an empty string,
			// setData leaves both boxes as the layout defines them.
			type = getIntent().getStringExtra("type");
			LogMgr.d("type: "+type);

		}
	}
	
	private void setData() {
		if(!TextUtils.isEmpty(type)) {
			// Any non-empty value other than "0", such as "1" or "2", checks the second box.
			if(type.equals("0")) {
				LogMgr.d("type1: "+type);
				cb_cast1.setChecked(true);
				cb_cast2.setChecked(false);
			} else {
				LogMgr.d("type2: "+type);
				cb_cast2.setChecked(true);
				cb_cast1.setChecked(false);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("选择活动价格"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择活动价格");
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		
		txt_take1 = (TextView)findViewById(R.id.txt_take1);
		txt_take2 = (TextView)findViewById(R.id.txt_take2);
		cb_cast1 = (CheckBox) findViewById(R.id.cb_cast1);
		cb_cast2 = (CheckBox) findViewById(R.id.cb_cast2);
		// The boxes are disabled so taps on them do nothing; the choice changes only through
		// onChecked.
		cb_cast1.setEnabled(false);
		cb_cast2.setEnabled(false);
	}
	
	
	
	/**
	 * Takes the clicked row view: rl_take1 selects the first option and rl_take2 the second, while
	 * any other id keeps the current boxes; the result is then returned at once.
	 */
	public void onChecked (View v){
		Intent intent = new Intent();
		switch (v.getId()){
		case R.id.rl_take1: 
			cb_cast1.setChecked(true);
			cb_cast2.setChecked(false);
			break;
			
		case R.id.rl_take2: 
			cb_cast1.setChecked(false);
			cb_cast2.setChecked(true);
			break;	
		}
		if (cb_cast1.isChecked()){
			intent.putExtra("data", txt_take1.getText().toString().trim());
			intent.putExtra("code", "0");
		} else{
			intent.putExtra("data", txt_take2.getText().toString().trim());
			intent.putExtra("code", "1");
		}
		setResult(1, intent);
		finish();
	}

	@Override
	public void onBack(View v) {
		Intent intent = new Intent();
		if (cb_cast1.isChecked()){
			intent.putExtra("data", txt_take1.getText().toString().trim());
			intent.putExtra("code", "0");
		}else{
			intent.putExtra("data", txt_take2.getText().toString().trim());
			intent.putExtra("code", "1");
		}
		setResult(1, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; after the result is set, returning true consumes the
		// key.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		Intent intent = new Intent();
		if (cb_cast1.isChecked()){
			intent.putExtra("data", txt_take1.getText().toString().trim());
			intent.putExtra("code", "0");
		}else{
			intent.putExtra("data", txt_take2.getText().toString().trim());
			intent.putExtra("code", "1");
		}
		setResult(1, intent);
		finish();
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent();
		if (cb_cast1.isChecked()){
			intent.putExtra("data", txt_take1.getText().toString().trim());
			intent.putExtra("code", "0");
		}else{
			intent.putExtra("data", txt_take2.getText().toString().trim());
			intent.putExtra("code", "1");
		}
		setResult(1, intent);
		finish();
	}
}
