package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.GetAuthCodeImpl;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BindPhoneActivity extends BaseActivity {
    private UserImpl impl;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
        impl = new UserImpl();
		initView();
        setClickListenerOnView();
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("绑定手机");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("绑定手机");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    private int phoneLenth = 11;
	private TimeCount time;
	private EditText et_phone;
	private EditText et_authcode;
	private EditText et_pwd;
    private CheckBox cb_pwd;
	private void initView() {
		// 倒计时,重写类
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		// 获取电话号码输入框
		et_phone = (EditText) findViewById(R.id.et_phone);
		// 获取验证码
		et_authcode = (EditText) findViewById(R.id.et_authcode);
		// 密码
		et_pwd = (EditText) findViewById(R.id.et_pwd);
        cb_pwd = (CheckBox) findViewById(R.id.cb_pwd);

		// 判断电话
		et_phone.addTextChangedListener(new EditChangedListener());

		// 获取验证码的按钮
		btn_get_authcode = (Button) findViewById(R.id.btn_get_authcode);
		btn_get_authcode.setEnabled(false);
		btn_get_authcode.setOnClickListener(getAuthCode());
	}

	private Button btn_get_authcode;

	private View.OnClickListener getAuthCode() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				time.start();
				// 这里是调用后台接口的方法，
                GetAuthCodeImpl getAuthCodeImpl = new GetAuthCodeImpl(BaseParams.instance.getParamsWithOutData());
				getAuthCodeImpl.getSms(et_phone.getText().toString().trim(),new OnLoadDataFinished<Object>() {
					@Override
					public void onSucces(Object t) {

					}

					@Override
					public void onError(String e) {
						time.cancel();
						time.onFinish();
						if (!TextUtils.isEmpty(e)) {
							ToastMgr.showShort(BindPhoneActivity.this, e);
						}
					}
				});
			}
		};
	}

    private void setClickListenerOnView(){

        cb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //设置为明文模式
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    //设置为暗文模式
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    private void bind(){
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("phone", phone);
        map.put("password", et_pwd.getText().toString().trim());
        impl.bindPhone(map, new OnLoadDataFinished<String>() {
            @Override
            public void onSucces(String t) {
                ToastMgr.showShort(BindPhoneActivity.this, "绑定手机号成功");
                MyApplication.getInstance().sharedPreferencesFactory.setPhone(phone);
                setResult(1);
                finish();
            }

            @Override
            public void onError(String e) {
                if (!TextUtils.isEmpty(e)) {
                    ToastMgr.showShort(BindPhoneActivity.this, e);
                }
            }
        });
    }
	
	// 绑定手机的点击事件：先校验验证码，通过后再绑定
	public void bindPhone(View v) {
		phone = et_phone.getText().toString().trim();
        code = et_authcode.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();
        HashMap<String, String> map = BaseParams.instance.getParamsWithOutData();
        map.put("phone", phone);
        map.put("code",code);
        impl.checkSms(map, new OnLoadDataFinished<String>() {
            @Override
            public void onSucces(String t) {
               bind();
            }

            @Override
            public void onError(String e) {
                ToastMgr.showShort(BindPhoneActivity.this, TextUtils.isEmpty(e) ? "验证码错误" : e);
            }
        });
    }

    String phone;
    String code;
    String pwd;

	/* 定义一个倒计时的内部类 */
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
			btn_get_authcode.setClickable(false);
			btn_get_authcode.setEnabled(false);
			btn_get_authcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	class EditChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			int inputLenth = et_phone.getText().toString().length();
			if (inputLenth == phoneLenth) {
				btn_get_authcode.setEnabled(true);
			} else {
				btn_get_authcode.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

}
