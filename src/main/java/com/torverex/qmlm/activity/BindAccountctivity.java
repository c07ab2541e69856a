/*
 * Shows whether phone, WeChat and Sina Weibo are linked to the account, and starts linking or
 * unlinking them. initData reads the stored phone, WeChat id and Sina token from shared
 * preferences and redraws the rows. It runs on create, on every resume and after each successful
 * server call. Linking goes through a Umeng authorization whose result lands in authListener,
 * which then calls the server through UserImpl. Unlinking a third-party account needs a bound
 * phone, then a confirm dialog, a Umeng deleteOauth and finally the server unbind call.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.Tip;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定账号
 */
public class BindAccountctivity extends BaseActivity implements View.OnClickListener{
	private final String TAG="BindAccountctivity";
	
	private RelativeLayout rl_bindPhone,rl_bindWeChat,rl_bind_sina;
	private TextView txt_bindphone,txt_bindwx,txt_bind_sina;
	private CheckBox cb_bind_wechat,cb_bind_sina;
	private UserImpl impl;

	/**
	 * The label strings double as state: onBindPhone compares the phone label with unBindphone to
	 * choose the next screen, so editing these texts changes navigation.
	 */
	private String unbindWx="绑定微信";
	private String unBindphone="绑定手机";
	
	private String hasBindWx="已绑定微信";
	private String hasBindPhone="已绑定手机";
	private String hasBindSina = "已绑定微博";
	private String unBindSina = "绑定微博";
	/**
	 * Set by initData from whether a phone is stored; onBindWeChat and onBindSina only allow
	 * unlinking when it is true.
	 */
	private boolean isBindPhone;
	/**
	 * Both dialogs are built on first use and then reused. tipDele serves WeChat and Sina alike,
	 * with current event 1 for WeChat and 2 for Sina, which mHandlerDel reads back.
	 */
	private Tip tip,tipDele;
	/**
	 * authListener is shared by binding and unbinding, so these flags tell onComplete which one
	 * finished; each is set just before its Umeng call starts.
	 */
	private boolean isDeleteAuthonWechat,isDeleteAuthonSina;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_accountctivity);
		impl=new UserImpl();
		initView();
		setListener();
		initData();
	}
	/**
	 * Only the Sina row is routed through onClick; phone and WeChat are handled by the public
	 * onBindPhone and onBindWeChat methods.
	 */
	private void setListener() {
		rl_bind_sina.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的账号"); 
		MobclickAgent.onResume(this);      
		// Re-reads the stored bindings each time the screen returns, so the rows follow whatever
		// the preferences hold after another screen has run.
		initData();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的账号"); 
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		rl_bindPhone = (RelativeLayout) findViewById(R.id.rl_bindphone);
		rl_bindWeChat = (RelativeLayout) findViewById(R.id.rl_bindwechat);
		rl_bind_sina = (RelativeLayout) findViewById(R.id.rl_bind_sina);
		cb_bind_wechat = (CheckBox) findViewById(R.id.cb_bind_wechat);
		cb_bind_sina = (CheckBox) findViewById(R.id.cb_bind_sina);

		txt_bindphone = (TextView) findViewById(R.id.txt_bindphone);
		txt_bindwx = (TextView) findViewById(R.id.txt_bindwx);
		txt_bind_sina = (TextView) findViewById(R.id.txt_bind_sina);
	}

	private void initData() {
		String phone=MyApplication.getInstance().sharedPreferencesFactory.getPhone();
		String wxid=MyApplication.getInstance().sharedPreferencesFactory.getWxId();
		String sinaToken=MyApplication.getInstance().sharedPreferencesFactory.getSinaToken();

		// An empty token, null or "", counts as unbound; unBindSina stores "" on success for this
		// reason.
		if (TextUtils.isEmpty(sinaToken)) {
			txt_bind_sina.setSelected(false);
			txt_bind_sina.setText(unBindSina);
			cb_bind_sina.setChecked(false);
		} else {
			txt_bind_sina.setSelected(true);
			txt_bind_sina.setText(hasBindSina);
			cb_bind_sina.setChecked(true);
		}
		
		LogMgr.d(TAG, "phone: "+phone+" wxId: "+wxid);
		
		if (TextUtils.isEmpty(phone)) {
			isBindPhone = false;
		} else {
			isBindPhone = true;
		}
		// The blocks below overwrite each other's labels, so their order matters. Phone empty with
		// WeChat bound locks the WeChat row here. The branches for a bound phone enable it
		// again.
		if (TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory.getPhone())&&!TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory.getWxId())) {
				txt_bindwx.setText(hasBindWx);
				txt_bindphone.setText(unBindphone);
				txt_bindphone.setSelected(false);
				txt_bindwx.setEnabled(false);
				rl_bindWeChat.setEnabled(false);
		}
		
		if (TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory.getWxId())&&!TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory.getPhone())) {
			txt_bindphone.setSelected(true);
			txt_bindwx.setSelected(false);
			txt_bindphone.setText(hasBindPhone);
			txt_bindwx.setText(unbindWx);
			cb_bind_wechat.setChecked(false);
			rl_bindWeChat.setEnabled(true);
		}else {
			txt_bindwx.setText(unbindWx);
			cb_bind_wechat.setChecked(false);
			txt_bindphone.setText(unBindphone);
		}
		
		// Example with both stored: the else branch above has just written the unbound labels, and
		// this block overwrites them with the bound ones.
		if (!TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory.getWxId())&&!TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory.getPhone())) {
			txt_bindphone.setSelected(true);
			txt_bindwx.setSelected(true);
			txt_bindphone.setText(hasBindPhone);
			txt_bindwx.setText(hasBindWx);
			cb_bind_wechat.setChecked(true);
			rl_bindWeChat.setEnabled(true);
		}
		
		// Example with phone empty and WeChat id "abc": the first block marks WeChat bound and
		// disables its row, the else branch resets the label to unbound, and this block sets it
		// back to bound and enables the text, while rl_bindWeChat stays disabled.
		if (!TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory.getWxId())) {
			txt_bindwx.setText(hasBindWx);
			txt_bindwx.setSelected(true);
			txt_bindwx.setEnabled(true);
			cb_bind_wechat.setChecked(true);
		}
		
	}
	/**账号 :绑定 或更换手机号
	 * 第三方登陆 没手机号：绑定手机号
	 * 手机登陆：更换绑定手机号
	 * @param v
	 */
	public void onBindPhone(View v) {
		
		// The label rather than stored data decides: the unbound text opens BindPhoneActivity for
		// a result under request code 1, any other text opens the phone detail screen.
		String text = txt_bindphone.getText().toString().trim();
		if (text.equals(unBindphone)) {
			Intent intent = new Intent(BindAccountctivity.this,
					BindPhoneActivity.class);
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(BindAccountctivity.this,
					MyPhoneDetailActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Umeng's authorization reports back through onActivityResult, and forwarding it here lets
		// authListener receive the outcome.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Result code 1 for request 1 marks the phone as bound; onResume follows and initData
			// then rewrites this label from the stored phone.
			if (resultCode==1) {
				//修改绑定手机
				txt_bindphone.setText(hasBindPhone);
			}
			break;
		default:
			break;
		}
	}
	
	public void onBindSina() {
		//没有绑定微博 就绑定
		String sinaToken=MyApplication.getInstance().sharedPreferencesFactory.getSinaToken();
		// No stored token means Sina is not linked, so this starts Umeng OAuth with the unbind
		// flag cleared, which makes onComplete bind.
		if (TextUtils.isEmpty(sinaToken)) {
			isDeleteAuthonSina=false;
			UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.SINA,
					authListener);
		} else {
			// Unlinking requires a bound phone; without one, tip offers to bind a phone instead.
			if (isBindPhone) {
				if (tipDele == null) {
					tipDele = new Tip(BindAccountctivity.this, mHandlerDel);
					tipDele.setContent("确认解除绑定？");
					tipDele.setButtonContent("取消", "确认");
					CommonMethods.addViewInWindowTop(BindAccountctivity.this,
							tipDele);
				}
				// Event 2 tells mHandlerDel that the confirmation is for Sina.
				tipDele.setCurrentEvent(2);
				tipDele.show();
				
			} else {
				if (tip == null) {
					tip = new Tip(BindAccountctivity.this, mHander);
					tip.setContent("尚未绑定手机，暂不支持第三方账号解绑？");
					tip.setButtonContent("取消", "绑定手机");
					CommonMethods.addViewInWindowTop(BindAccountctivity.this, tip);
				}
				tip.show();
			}
		}
	}
	
	/**绑定or解绑微信 
	 */
	public void onBindWeChat(View v) {
		String wxId=MyApplication.getInstance().sharedPreferencesFactory.getWxId();
		//没有绑定微信 就绑定
		if (TextUtils.isEmpty(wxId)) {
			isDeleteAuthonWechat=false;
			// getPlatformInfo returns profile data, from which goBind reads openid and unionid.
			UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN,
					authListener);
		} else {
			//第三方登录弹窗解绑，需手机绑定
			if (isBindPhone) {
				if (tipDele == null) {
					tipDele = new Tip(BindAccountctivity.this, mHandlerDel);
					tipDele.setContent("确认解除绑定？");
					tipDele.setButtonContent("取消", "确认");
					CommonMethods.addViewInWindowTop(BindAccountctivity.this,
							tipDele);
				}
				// Event 1 tells mHandlerDel that the confirmation is for WeChat.
				tipDele.setCurrentEvent(1);
				tipDele.show();
			} else {
				if (tip == null) {
					tip = new Tip(BindAccountctivity.this, mHander);
					tip.setContent("尚未绑定手机，暂不支持第三方账号解绑？");
					tip.setButtonContent("取消", "绑定手机");
					CommonMethods.addViewInWindowTop(BindAccountctivity.this, tip);
				}
				tip.show();
			}
		}
	}
	/**
	 * 解绑微博
	 */
	private void unBindSina() {
		HashMap<String, String> map =BaseParams.instance.getParams();
		impl.unbindSina(map, new OnLoadDataFinished<String>() {
			
			@Override
			public void onSucces(String response) {
				Toast.makeText(BindAccountctivity.this, "已解除微博绑定", Toast.LENGTH_LONG).show();
				// Storing "" makes initData show Sina as unbound on the redraw that follows.
				MyApplication.getInstance().sharedPreferencesFactory.setSinaToken("");
				initData();
			}
			
			@Override
			public void onError(String e) {
				Toast.makeText(BindAccountctivity.this, "解除微博绑定失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	/**
	 * 解绑微信
	 */
	private void unbindWx() {
		HashMap<String, String> map =BaseParams.instance.getParams();
		impl.unBindWx(map, new OnLoadDataFinished<String>() {
			
			@Override
			public void onSucces(String response) {
				Toast.makeText(BindAccountctivity.this, "已解除微信绑定", Toast.LENGTH_LONG).show();
				// Storing "" makes initData show WeChat as unbound on the redraw that follows.
				MyApplication.getInstance().sharedPreferencesFactory.setWxId("");
				initData();
			}
			
			@Override
			public void onError(String e) {
				Toast.makeText(BindAccountctivity.this, "解除微信绑定失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * @param data
	 * 绑定微博
	 */
	private void goBindSina(Map<String, String> data) {
		LogMgr.e("qmlm", "微博信息："+data.keySet());
		// The token is saved locally only after the server accepts it, so a failed call leaves the
		// row unbound.
		final String access_token=data.get("access_token");
		HashMap<String, String> map =BaseParams.instance.getParams();
		map.put("access_token", access_token);
		impl.bindSina(map, new OnLoadDataFinished<String>() {
			@Override
			public void onSucces(String response) {
				ToastMgr.showShort(BindAccountctivity.this, "绑定成功");
				MyApplication.getInstance().sharedPreferencesFactory.setSinaToken(access_token);
				initData();
			}

			@Override
			public void onError(String e) {
				ToastMgr.showShort(BindAccountctivity.this, "绑定失败");
			}
		});
	}
	/**
	 * @param data
	 * 绑定微信
	 */
	private void goBind(Map<String, String> data) {
		LogMgr.e("qmlm", "微信信息："+data.keySet());
		// openid is sent as wx_id and becomes the stored WeChat id on success; unionid goes along
		// as union_id.
		final String wx_id=data.get("openid");
		HashMap<String, String> map =BaseParams.instance.getParams();
		map.put("wx_id", wx_id);
		map.put("union_id", data.get("unionid").toString());
		impl.bindWx(map, new OnLoadDataFinished<String>() {
			
			@Override
			public void onSucces(String response) {
				ToastMgr.showShort(BindAccountctivity.this, "绑定成功");
				MyApplication.getInstance().sharedPreferencesFactory.setWxId(wx_id);
				initData();
			}
			
			@Override
			public void onError(String e) {
				ToastMgr.showShort(BindAccountctivity.this, "绑定失败");
			}
		});
	}
	
	/** Tip 弹窗
	 *  。
	 */
	private Handler mHander = new Handler() {
		// On what 0 the user is sent to bind a phone with request code 1.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 0 opens BindPhoneActivity under request code 1, the same path onBindPhone uses.
			case 0:
				Intent intent = new Intent(BindAccountctivity.this,
						BindPhoneActivity.class);
				startActivityForResult(intent, 1);
				break;
			}
		};
	};
	
	/** Tip 弹窗
	 *  。
	 */
	private Handler mHandlerDel = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 0 acts: the current event picks the platform, the matching unbind flag is
			// set, and Umeng removes the authorization before authListener calls the server
			// unbind.
			case 0:
				if (tipDele!=null) {
					if (tipDele.getCurrentEvent()==2) {
						isDeleteAuthonSina=true;
						UMShareAPI.get(BindAccountctivity.this).deleteOauth(BindAccountctivity.this, SHARE_MEDIA.SINA,
								authListener);	
					}else if (tipDele.getCurrentEvent()==1) {
						isDeleteAuthonWechat=true;
						UMShareAPI.get(BindAccountctivity.this).deleteOauth(BindAccountctivity.this, SHARE_MEDIA.WEIXIN,
								authListener);	
					}
				}
				break;
			}
		};
	};

	UMAuthListener authListener = new UMAuthListener() {
		/**
		 * @desc 授权开始的回调
		 * @param platform
		 *            平台名称
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
			SocializeUtils.safeShowDialog(dialog);
		}

		/**
		 * @desc 授权成功的回调
		 * @param platform
		 *            平台名称
		 * @param action
		 *            行为序号，开发者用不上
		 * @param data
		 *            用户资料返回
		 */
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			SocializeUtils.safeCloseDialog(dialog);
			// Platform and flag together pick one of four paths, binding or unbinding WeChat or
			// Sina; any other platform is ignored.
			if (platform==SHARE_MEDIA.WEIXIN) {
				if (isDeleteAuthonWechat) {
					//解绑微信
					unbindWx();
				} else {
					Log.e("qmlm", "授权信息:" + data.keySet());
					goBind(data);
				}
			} else if (platform==SHARE_MEDIA.SINA) {
				if (isDeleteAuthonSina) {
					unBindSina();
				}else {
					Log.e("qmlm", "授权信息:" + data.keySet());
					goBindSina(data);
				}
			}
		}

		/**
		 * @desc 授权失败的回调
		 * @param platform
		 *            平台名称
		 * @param action
		 *            行为序号，开发者用不上
		 * @param t
		 *            错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			SocializeUtils.safeCloseDialog(dialog);
			// The progress dialog opened in onStart is closed in each of onComplete, onError and
			// onCancel.
			Toast.makeText(BindAccountctivity.this,
					"失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
		}

		/**
		 * @desc 授权取消的回调
		 * @param platform
		 *            平台名称
		 * @param action
		 *            行为序号，开发者用不上
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			SocializeUtils.safeCloseDialog(dialog);
			Toast.makeText(BindAccountctivity.this, "取消了", Toast.LENGTH_LONG)
					.show();
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the Umeng instance for this activity once it is destroyed.
		UMShareAPI.get(this).release();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bind_sina:
			onBindSina();
			break;

		default:
			break;
		}
	}
	
}
