/*
 * Fee settings screen that inflates activity_cast, looks up four check boxes and the amount field,
 * and records the page name with MobclickAgent in onResume and onPause; nothing here reads or
 * changes those views after the lookup.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.umeng.analytics.MobclickAgent;

public class SignSetActivity extends BaseActivity {
	
	private CheckBox cb1,cb2,cb3,cb4;  
	private EditText et_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cast);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("活动费用"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动费用");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Only stores the view references; no listeners or initial values are set here.
	 */
	private void initView(){
		
		cb1 =(CheckBox) findViewById(R.id.cb_cast1);
		cb2 =(CheckBox) findViewById(R.id.cb_cast2);
		cb3 =(CheckBox) findViewById(R.id.cb_cast3);	
		cb4 =(CheckBox) findViewById(R.id.cb_cast4);
		
		et_num =(EditText) findViewById(R.id.et_cast_num);
		
	}
}
