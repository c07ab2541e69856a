/*
 * Settings screen that shows the app version and opens the account, push, feedback, help, privacy
 * and about screens. It also links to the store page, clears the image disk cache and checks for
 * updates. The logout row is visible only when MyApplication reports a login at creation. Logging
 * out goes through a Tip dialog that is handed mHander; a message with what 0 on that handler logs
 * out, opens LoginActivity and finishes this screen. onResume and onPause record the page under
 * the same name for analytics.
 */
package com.torverex.qmlm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.UpdataInfo;
import com.torverex.qmlm.modelimf.CommonImpl;
import com.torverex.qmlm.response.CheckUpdataResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.utils.checkVersionTask;
import com.torverex.qmlm.widget.Tip;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingActivity extends BaseActivity {

	private TextView txt_version;
	
	private RelativeLayout rl_login_out;
	private Tip tip;
	/**
	 * Runs on the main thread; only what 0 is handled, and other messages are ignored.
	 */
	private Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:          // 退出登录
				MyApplication.getInstance().loginOut();
				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		txt_version = (TextView) findViewById(R.id.txt_version);
		txt_version.setText(CommonMethods.getAppVersionName(this));
		initData();
	};
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("设置"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置");
		MobclickAgent.onPause(this);
	}
	
	private void initData() {
		rl_login_out = (RelativeLayout) findViewById(R.id.rl_login_out);
		// Checked only in onCreate, so a login change while this screen stays open does not update
		// the row.
		if(MyApplication._instance.isLogin()) {
			rl_login_out.setVisibility(View.VISIBLE);
		} else {
			rl_login_out.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 个人信息
	 * @param v
	 */
	public void onMyAccount(View v) {
		// Without a login, the user is sent into GetAuthToken.getAuth instead of the account
		// screen.
		if(MyApplication._instance.isLogin()){
			Intent intent = new Intent(this, BindAccountctivity.class);
			startActivity(intent);
		}else{
			GetAuthToken.getAuth(this);
		}
	}

	/*
	 * 推送消息
	 */
	public void onPush(View v) {
		Intent intent = new Intent(this, PushMsgActivity.class);
		startActivity(intent);
	}
	
	/**
	 *  意见反馈
	 * @param v
	 */
	public void onAdavise(View v) {
		startActivity(new Intent(this, AdviseActivity.class));
	}

	/**
	 * 帮助中心
	 * @param v
	 */
	public void onHelp(View v) {
		startActivity(new Intent(this,HelpActivity.class));
	}

	/**
	 * 隐私保护
	 * @param v
	 */
	public void onPrivacy(View v) {
		Intent intent = new Intent(this, PrivacyActivity.class);
		startActivity(intent);
	}

	/**
	 * 关于
	 * @param v
	 */
	public void onAbout(View v) {
		Intent intent = new Intent(this, AboutMeActivity.class);
		startActivity(intent);
	}

	/**
	 * 给我评分
	 * @param v
	 */
	public void onComment(View v) {
		
		// Builds a market URI from this app's package name; if no app can handle it, startActivity
		// throws ActivityNotFoundException and a toast is shown instead.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
		    startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
		}
	}

	public void onClear(View v) {
		//清除磁盘缓存
		ImageLoader.getInstance().clearDiskCache();
		ToastMgr.showShort(this, "已清除");
	}

	/**
	 * 检查更新
	 * @param v
	 */
	public void onCheckVersion(View v) {
		// Sets the static checkVersionTask.type to 2 before the request; it stays set for any task
		// created later until something changes it.
		checkVersionTask.type = 2;
		HashMap<String, String> map = BaseParams.instance.getParamsWithOutData();
		map.put("source", "android");
		CommonImpl impl = new CommonImpl();
		impl.checkUpdata(map, new OnLoadDataFinished<CheckUpdataResponse>() {

			@Override
			public void onSucces(CheckUpdataResponse t) {
				// On success, the update info goes to a checkVersionTask that runs on a new thread
				// rather than the main thread.
				UpdataInfo info = t.getData();
				checkVersionTask task = new checkVersionTask(SettingActivity.this, info);
				new Thread(task).start();
			}

			@Override
			public void onError(String e) {
				ToastMgr.showShort(SettingActivity.this, "检查更新失败");
				
			}
			
		});
	}
	
	
	public void onLoginOut(View v) {
		// The Tip is built and added to the top of the window only once; later taps reuse it and
		// only call show.
		if(tip == null) {
			tip = new Tip(this, mHander);
			tip.setContent("确定退出？");
			CommonMethods.addViewInWindowTop(this, tip);
		} 
		tip.show();
	}
}
