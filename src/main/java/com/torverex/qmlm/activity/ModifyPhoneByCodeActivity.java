/*
 * Changes the account phone number by checking two SMS codes, one sent to the current phone and
 * one to the new phone. Each send button starts its own 60-second countdown, which disables the
 * button and shows the seconds left, before the code request goes out. Submitting checks that both
 * codes and a new phone are present, sends them through UserImpl.changePhone, and on success saves
 * the new phone in shared preferences and closes the screen. The current phone is read from shared
 * preferences and shown masked.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.GetAuthCodeImpl;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.utils.ToastMgr;

import java.util.HashMap;

/**
 * 验证码修改手机号
 * */
public class ModifyPhoneByCodeActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title_name,tv_title_back,
	                 tv_title_right,tv_current_phone;
	private EditText et_code,et_new_phone,et_code_new;
	private Button btn_get_authcode,btn_get_authcode_new;
	private GetAuthCodeImpl getAuthCodeImpl;
	/**
	 * Read once in initData and used as the destination for the first code; later changes to the
	 * stored phone do not update it.
	 */
	private String currentPhone;
	private UserImpl impl;
	private String code;
	private String newCode;
	/**
	 * Copied from the input only when the new-phone code button is pressed, not at submit, so
	 * edits made to the field afterwards are not what gets submitted.
	 */
	private String newPhone;
	private TimeCount time;
	private TimeCountNew timeNew;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone_code);
		initView();
		setListener();
		initData();
	}
	private void initData() {
		impl = new UserImpl();
		// 60000 ms in total with a tick every 1000 ms gives a 60-second countdown labelled in
		// whole seconds.
		time = new TimeCount(60000, 1000);
		timeNew = new TimeCountNew(60000, 1000);
		getAuthCodeImpl = new GetAuthCodeImpl(BaseParams.instance.getParamsWithOutData());
		tv_title_name.setText("验证码修改手机号");
		tv_title_right.setText("提交");
		currentPhone = MyApplication.getInstance().sharedPreferencesFactory.getPhone();
	}
	
	/**
	 * 控件监听
	 */
	private void setListener() {
		tv_title_back.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		btn_get_authcode.setOnClickListener(this);
		btn_get_authcode_new.setOnClickListener(this);
	}
	/**
	 * 初始换布局
	 */
	private void initView() {
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_current_phone = (TextView) findViewById(R.id.tv_current_phone);
		btn_get_authcode = (Button) findViewById(R.id.btn_get_authcode);
		btn_get_authcode_new = (Button) findViewById(R.id.btn_get_authcode_new);
		et_code = (EditText) findViewById(R.id.et_code);
		et_code_new = (EditText) findViewById(R.id.et_code_new);
		et_new_phone = (EditText) findViewById(R.id.et_new_phone);
		tv_title_right.setVisibility(View.VISIBLE);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		String phone = MyApplication.getInstance().sharedPreferencesFactory.getPhone();
		if(!TextUtils.isEmpty(phone)){
			// Masking keeps characters 0 to 2 and 8 to 10, e.g. "12345678901" shows as
			// "123*****901"; the stored phone needs at least 11 characters for these substrings.
			String first = phone.substring(0, 3);
			String end = phone.substring(8,11);
			tv_current_phone.setText(first+"*****"+end);
		}
	}
	@Override
	protected void onDestroy() {
		// Both timers are cancelled so that no tick or finish callback updates the buttons after
		// the activity is destroyed.
		time.cancel();
		timeNew.cancel();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.tv_title_right:
			checkInfo();
			break;
		case R.id.btn_get_authcode:
			// The countdown starts before the request; a failed request stops it and unlocks the button.
			time.start();
			getAuthCodeImpl.getSms(currentPhone,new OnLoadDataFinished<Object>() {
				@Override
				public void onSucces(Object t) {
				}

				@Override
				public void onError(String e) {
					time.cancel();
					// cancel only stops the ticks and does not call onFinish, so it is called here
					// directly to restore the label and re-enable the button.
					time.onFinish();
					ToastMgr.showShort(ModifyPhoneByCodeActivity.this, e);
				}
			});
			break;
		case R.id.btn_get_authcode_new:
			newPhone = et_new_phone.getText().toString();
			// Only emptiness and a length of exactly 11 are checked; the characters themselves are
			// not validated.
			if(TextUtils.isEmpty(newPhone)||newPhone.length()!=11){
				ToastMgr.showShort(this, "请输入正确的手机号");
			}else{
				timeNew.start();
				getAuthCodeImpl.getSms(newPhone,new OnLoadDataFinished<Object>() {

					@Override
					public void onSucces(Object t) {
					
					}

					@Override
					public void onError(String e) {
						timeNew.cancel();
						timeNew.onFinish();
						ToastMgr.showShort(ModifyPhoneByCodeActivity.this, e);
					}
				});
			}
			break;
		}
		
	}
	
	/**
	 * Checks run in the order current code, new code, new phone, and only the first missing item
	 * is reported; nothing is sent until all three are non-empty.
	 */
	private void checkInfo() {
		code = et_code.getText().toString();
		if(TextUtils.isEmpty(code)){
			ToastMgr.showShort(this, "请输入当前手机号验证码");
		}else{
			newCode = et_code_new.getText().toString();
			if(TextUtils.isEmpty(newCode)){
				ToastMgr.showShort(this, "请输入新手机号验证码");
			}else{
				if(TextUtils.isEmpty(newPhone)){
					ToastMgr.showShort(this, "请输入新手机号码");
				}else{
					HashMap<String, String> params = BaseParams.instance.getParams();
					params.put("new_phone", newPhone);
					params.put("code", code);
					params.put("new_code", newCode);
					impl.changePhone(params, new OnLoadDataFinished<String>() {
						
						@Override
						public void onSucces(String t) {
							ToastMgr.showLong(ModifyPhoneByCodeActivity.this, "手机号修改成功");
							// Saving the new phone means the next onResume masks it and later
							// screens read it as the current phone.
							MyApplication.getInstance().sharedPreferencesFactory.setPhone(newPhone);
							finish();
						}
						
						@Override
						public void onError(String e) {
							ToastMgr.showShort(ModifyPhoneByCodeActivity.this, e);
						}
					});
				}
			}
		}
		
	}
	
	// 定义计时器 
	class TimeCount extends CountDownTimer {         
	    public TimeCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
	    }    
	    @Override    
	    public void onFinish() {//计时完毕时触发          
	    	btn_get_authcode.setText("重新验证");
	        btn_get_authcode.setClickable(true);
	        btn_get_authcode.setEnabled(true);
	    }    @Override    
	    public void onTick(long millisUntilFinished){//计时过程显示
	    	btn_get_authcode.setClickable(false);  
	    	btn_get_authcode.setEnabled(false);
	    	// The remaining milliseconds are truncated to whole seconds, e.g. 59400 ms shows 59
	    	// followed by the seconds unit.
	    	btn_get_authcode.setText(millisUntilFinished /1000+"秒");        
	    }
	}
	
	// 定义计时器 
		class TimeCountNew extends CountDownTimer {         
		    public TimeCountNew(long millisInFuture, long countDownInterval) {
		        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
		    }    
		    @Override    
		    public void onFinish() {//计时完毕时触发          
		    	btn_get_authcode_new.setText("重新验证");
		    	btn_get_authcode_new.setClickable(true);
		    	btn_get_authcode_new.setEnabled(true);
		    }    @Override    
		    public void onTick(long millisUntilFinished){//计时过程显示
		    	btn_get_authcode_new.setClickable(false);  
		    	btn_get_authcode_new.setEnabled(false);
		    	// Same truncation as the first timer; while ticking, the button is disabled so the
		    	// code cannot be requested again until onFinish runs.
		    	btn_get_authcode_new.setText(millisUntilFinished /1000+"秒");        
		    }
		}
}
