/*
 * Resets a password using a phone number and an SMS code. Typing exactly 11 characters into the
 * phone field enables the code button. Tapping that button starts a 60-second TimeCount and calls
 * GetAuthCodeImpl.getSms. Submitting validates the four fields and sends them through
 * FindPwdImpl.findPwd. On success the returned id, token and profile values are written to the
 * application's sharedPreferencesFactory, MainActivity starts and this screen finishes. Both the
 * text watcher and the timer set the button's enabled state, so whichever ran last decides it.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.FindPwdImpl;
import com.torverex.qmlm.modelimf.GetAuthCodeImpl;
import com.torverex.qmlm.response.RegisterResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * @说明 找回密码页面
 */
public class FindPwdActivity extends BaseActivity {

	private EditText et_phone, et_auth_code, et_new_pwd, et_confirm;
	private Button btn_get_authcode;



	/**
	 * The phone length must equal this exactly for the code button to be enabled; getData repeats
	 * the same 11 as a literal.
	 */
	private int phoneLenth = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		initView();
	}

	private void initView() {
		// The timer is created before any click can start it, and runs for 60000 ms with a tick
		// every 1000 ms.
		time = new TimeCount(60000, 1000);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_confirm = (EditText) findViewById(R.id.et_confirm);
		btn_get_authcode = (Button) findViewById(R.id.btn_get_authcode);
		// The button starts disabled until the watcher sees 11 characters.
		btn_get_authcode.setEnabled(false);
		et_phone.addTextChangedListener(new EditChangedListener());

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("找回密码");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("找回密码");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy stops later ticks from writing to the button of a
		// destroyed screen.
		time.cancel();
		super.onDestroy();
	}
	/**
	 * @说明 获取用户输入
	 * 
	 */
	private void getData() {
		String newPwd = et_new_pwd.getText().toString().trim();
		String confirm = et_confirm.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String code = et_auth_code.getText().toString().trim();
		// The checks run in this order and stop at the first failure, so mismatched passwords are
		// reported before a bad phone or an empty code.
		if (!newPwd.equals(confirm)) {
			ToastMgr.showShort(FindPwdActivity.this, "两次密码输入不一致");
			return;
		}
		// Only the length is checked, so any 11 characters pass, digits or not.
		if (TextUtils.isEmpty(phone) || phone.length() != 11) {
			ToastMgr.showShort(FindPwdActivity.this, "手机格式有误");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			ToastMgr.showShort(FindPwdActivity.this, "请输入验证码");
			return;
		}
		// The bounds are inclusive: 6 and 18 characters pass, while "abc12" (5 characters) fails.
		if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6 || newPwd.length() > 18) {
			ToastMgr.showShort(FindPwdActivity.this, "密码为6-18位的字符");
			return;
		}

		if (TextUtils.isEmpty(confirm) || confirm.length() < 6 || confirm.length() > 18) {
			ToastMgr.showShort(FindPwdActivity.this, "密码为6-18位的字符");
			return;
		}
		// 联网成功后，保存自己的用户信息
		FindPwdImpl findPwdImpl = new FindPwdImpl();
		HashMap<String, String> map = BaseParams.instance.getParamsWithOutData();
		map.put("phone", phone);
		map.put("code", code);
		map.put("password", newPwd);
		findPwdImpl.findPwd(map, new OnLoadDataFinished<RegisterResponse>() {

			@Override
			public void onSucces(RegisterResponse t) {
				ToastMgr.showShort(FindPwdActivity.this, "修改密码成功");
				MyApplication.getInstance().sharedPreferencesFactory.saveUserId(t.getData().getId());
				// 保存token
				MyApplication.getInstance().sharedPreferencesFactory.saveToken(t.getData().getToken());
				// 保存用户信息
				MyApplication.getInstance().sharedPreferencesFactory.setPhone(t.getData().getPhone());
				MyApplication.getInstance().sharedPreferencesFactory.setWxId(t.getData().getWx_id());
				MyApplication.getInstance().sharedPreferencesFactory.setSinaToken(t.getData().getSina_token());
				// These flags arrive as strings, and only "1" counts as true.
				MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(t.getData().getHasFollowedUser().equals("1"));
				MyApplication.getInstance().sharedPreferencesFactory.setHasUnion(t.getData().getHasJoinAlliance().equals("1"));
				MyApplication.getInstance().sharedPreferencesFactory.setUserName(t.getData().getNick_name());
				Intent intent = new Intent(FindPwdActivity.this, MainActivity.class);
				startActivity(intent);
				FindPwdActivity.this.finish();
			}

			@Override
			public void onError(String e) {
				if (!TextUtils.isEmpty(e)) {
					ToastMgr.showShort(FindPwdActivity.this, e);
				}
			}
		});
	}
	private TimeCount time;

	public void getFindPwdAuthCode(View v) {
		CommonMethods.showAndDideSoftInput(FindPwdActivity.this);
		// The countdown starts before the request; a failed request stops it, re-enables the
		// button and shows the error.
		time.start();// 开始获取验证码倒计时

		GetAuthCodeImpl getAuthCodeImpl = new GetAuthCodeImpl(BaseParams.instance.getParamsWithOutData());
		getAuthCodeImpl.getSms(et_phone.getText().toString().trim(), new OnLoadDataFinished<Object>() {

			@Override
			public void onSucces(Object t) {
			}

			@Override
			public void onError(String e) {
				time.cancel();
				// CountDownTimer.cancel does not invoke onFinish, hence the explicit call that
				// restores the button text and enables it.
				time.onFinish();
				if (!TextUtils.isEmpty(e)) {
					ToastMgr.showShort(FindPwdActivity.this, e);
				}
			}
		});

	}

	public void onFindPwd(View v) {
		getData();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_get_authcode.setText("重新验证");
			btn_get_authcode.setClickable(true);
			btn_get_authcode.setEnabled(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// This runs every second and disables the button, overriding any enable the text
			// watcher made during the countdown.
			btn_get_authcode.setClickable(false);
			btn_get_authcode.setEnabled(false);
			// Integer division shows whole seconds left, so 59999 ms is shown as "59秒".
			btn_get_authcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	class EditChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// The field is read directly rather than s. Any edit that leaves exactly phoneLenth
			// characters enables the button, even during a countdown, until the next tick disables
			// it again.
			int inputLenth = et_phone.getText().toString().length();
			if (inputLenth == phoneLenth) {
				btn_get_authcode.setEnabled(true);
			} else {
				btn_get_authcode.setEnabled(false);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

}
