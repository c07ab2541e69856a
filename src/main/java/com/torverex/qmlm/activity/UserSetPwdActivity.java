/*
 * Sets the user's password: confirm checks the two fields, sends the password through setUserPwd,
 * and on success opens UserFirstTabActivity. On failure the screen closes after a toast.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;

/**
 * 设置密码页面，设置成功后进入标签选择页面
 *
 */
public class UserSetPwdActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title_name, tv_title_back;
	private EditText et_new_pwd, et_confirm;
	private Button btn_confirm;
	private UserImpl impl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd);
		initUI();
		initData();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("dev:", "测试git代码提交");
		MobclickAgent.onPageStart("设置密码");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置密码");
	}

	private void setListener() {
		tv_title_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	private void initData() {
		tv_title_name.setText("设置密码");
		impl = new UserImpl();
	}

	private void initUI() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_confirm = (EditText) findViewById(R.id.et_confirm);
	}

	/**注册输入密码
	 * 
	 */
	private void confirm() {
		String et_one = et_new_pwd.getText().toString();
		String et_two = et_confirm.getText().toString();
		// Checks run in order: both fields filled, then equal, then 6 to 18 characters inclusive;
		// a 5-character password is rejected and an 18-character one is accepted.
		if (!TextUtils.isEmpty(et_one) && !TextUtils.isEmpty(et_two)) {
			if (!et_one.equals(et_two)) {
				ToastMgr.showLong(this, "两次密码输入不一致");
			} else if (et_one.length() >= 6 && et_two.length() >= 6 && et_one.length() <= 18 && et_two.length() <= 18) {
				HashMap<String, String> params = BaseParams.instance
						.getParams();
				// The password is added to the common parameter map from BaseParams.
				params.put("password", et_one);
				impl.setUserPwd(params, new OnLoadDataFinished<String>() {

					@Override
					public void onSucces(String t) {
						Intent intent = new Intent(UserSetPwdActivity.this,
								UserFirstTabActivity.class);
						startActivity(intent);
						// Finishing removes this screen, so it is not on the back stack behind the
						// tag screen.
						finish();
					}

					@Override
					public void onError(String e) {
						ToastMgr.showShort(UserSetPwdActivity.this, "设置密码失败");
						// On failure the screen also closes after the toast instead of staying
						// open for another try.
						finish();
					}
				});
			} else
				ToastMgr.showLong(this, "密码长度必须为6-18个字符组成");
		} else
			ToastMgr.showLong(this, "请输入密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.btn_confirm: // 确认提交
			confirm();
			break;

		default:
			break;
		}
	}
}
