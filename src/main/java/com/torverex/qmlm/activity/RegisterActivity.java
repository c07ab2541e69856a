/*
 * Registers a new account from a phone number, SMS code, password and nickname. The code button is
 * enabled only while the phone field holds exactly 11 characters. Pressing it starts a 60-second
 * countdown, which keeps the button disabled, and requests the SMS. Registration checks the fields
 * in a fixed order and sends the request only if all checks pass. Replies from both requests come
 * back through onSucces and onError, because this activity is passed as the callback. A reply with
 * a token saves the token and user id, opens UserFirstTabActivity and closes this screen.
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

import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseLoadDataActivity;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.modelimf.GetAuthCodeImpl;
import com.torverex.qmlm.modelimf.RegisterImpl;
import com.torverex.qmlm.response.RegisterResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyTextWatch;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends BaseLoadDataActivity {
	private final String TAG = "RegisterActivity";
	// 获取验证码
	private Button btn_get_authcode;
	/**
	 * Created in initView, which onDestroy relies on when it cancels the timer.
	 */
	private TimeCount time;
	private EditText et_phone, et_auth_code, et_register_pwd,et_nickname;
	private int phoneLenth = 11;// 手机号码有多少位,默认11

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("注册"); // 保证 onPageStart 与 onPageEnd 在同一个 Activity 里
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册"); 
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Cancelled before the activity is torn down, so no tick or finish callback touches the
		// button afterwards.
		time.cancel();
		super.onDestroy();
	}
	private void initView() {
		// 60000 ms in total, ticking every 1000 ms, so the button counts down for about 60
		// seconds.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_get_authcode = (Button) findViewById(R.id.btn_get_authcode);
		et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		// Stays disabled until the phone field first reaches 11 characters.
		btn_get_authcode.setEnabled(false);
		et_phone.addTextChangedListener(new EditChangedListener());
		// The nickname watcher is given the field, a hint message and a limit of 20.
		et_nickname.addTextChangedListener(new MyTextWatch(RegisterActivity.this, et_nickname, "由20个字符内的汉字、数字和英文字母组成" ,20));
	}

	/**
	 * 点击获取验证码
	 * 
	 */
	public void onRegistegetAuthCode(View v) {
		// The countdown starts before the request and runs whatever the SMS result is.
		time.start();
		GetAuthCodeImpl getAuthCodeImpl = new GetAuthCodeImpl(BaseParams.instance.getParamsWithOutData());
		getAuthCodeImpl.getSms(et_phone.getText().toString().trim(), this);
	}

	/**
	 * 注册账号
	 * 
	 */
	public void onregisterAccount(View v) {
		CommonMethods.showAndDideSoftInput(this);
		String phone = et_phone.getText().toString().trim();
		String code = et_auth_code.getText().toString().trim();
		String pwd = et_register_pwd.getText().toString().trim();
		String nickname = et_nickname.getText().toString().trim();
		// Checks run in order and only the first failure is shown. For example, a 10-digit phone
		// with every field filled gives "请输入11位手机号".
		if(TextUtils.isEmpty(phone)){
			ToastMgr.showShort(RegisterActivity.this, "手机号不能为空");
		}else if(TextUtils.isEmpty(code)){
			ToastMgr.showShort(RegisterActivity.this, "验证码不能为空");
		}else if(TextUtils.isEmpty(pwd)){
			ToastMgr.showShort(RegisterActivity.this, "密码不能为空");
		}else if(TextUtils.isEmpty(nickname)){
			ToastMgr.showShort(RegisterActivity.this, "昵称不能为空");
		}else if(TextUtils.isEmpty(phone)|| phone.length()!=11){
			ToastMgr.showShort(RegisterActivity.this, "请输入11位手机号");
		}else if(pwd.length()>18 || pwd.length()<6){
			ToastMgr.showShort(RegisterActivity.this, "密码为6-18位的字符");
		}else{//符合要求就注册
			RegisterImpl impl = new RegisterImpl(BaseParams.instance.getParamsWithOutData());
			impl.register(phone, code, pwd, nickname, this);
		}
	}

	@Override
	public void onSucces(Object ob) {
		super.onSucces(ob);
		LogMgr.d(TAG, ob.toString());
		// This is an exact class match, so a subclass of RegisterResponse would be toasted
		// instead.
		if (ob.getClass().equals(RegisterResponse.class)) {
			resp = (RegisterResponse) ob;
			setRegisterResult();
		} else {
			ToastMgr.showShort(RegisterActivity.this, ob.toString());
		}
	};

	@Override
	public void onError(String e) {
		super.onError(e);
	}

	/**
	 * Assigned in onSucces just before setRegisterResult reads it.
	 */
	RegisterResponse resp = null;

	private void setRegisterResult() {
		// A reply without a token is only logged, and the user stays on this screen.
		if (resp != null && !TextUtils.isEmpty(resp.getData().getToken())) {
			MyApplication.getInstance().sharedPreferencesFactory.saveToken(resp.getData().getToken());
			MyApplication.getInstance().sharedPreferencesFactory.saveUserId(resp.getData().getId());
			Intent intent = new Intent(RegisterActivity.this, UserFirstTabActivity.class);
			startActivity(intent);
			// Finishing removes the registration screen, so going back from the first tab does not
			// return here.
			finish();
		} else {
			LogMgr.d(TAG, "空");
		}

	}
	public void toAppAgreement(View v){
		Intent intent = new Intent(RegisterActivity.this,AgreementActivity.class);
		startActivity(intent);
	}
	
	/**
	 * An inner class, so it drives btn_get_authcode directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Once the countdown ends, the button is clickable again and shows a resend label.
			btn_get_authcode.setText("重新验证");
			btn_get_authcode.setClickable(true);
			btn_get_authcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_get_authcode.setClickable(false);
			btn_get_authcode.setEnabled(false);
			// Integer division drops the fraction. For example, 45600 ms left shows "45秒".
			btn_get_authcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	class EditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the field's full length without trimming, so spaces count. Exactly 11
			// characters enables the button, while 10 or 12 disables it.
			int inputLenth = et_phone.getText().toString().length();
			if (inputLenth == phoneLenth) {
				btn_get_authcode.setEnabled(true);
			} else {
				btn_get_authcode.setEnabled(false);
			}
		}

	}
}
