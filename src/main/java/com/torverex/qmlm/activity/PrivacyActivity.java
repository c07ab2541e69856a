package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 隐私保护: a plain text page.
 */
public class PrivacyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.tv_title_name)).setText("隐私保护");
		((TextView) findViewById(R.id.tv_content)).setText("我们重视你的隐私。\n\n"
				+ "1. 我们只收集提供服务所需的信息，如手机号、昵称、头像和你主动填写的资料。\n"
				+ "2. 位置信息仅用于展示附近的活动和城市信息。\n"
				+ "3. 通讯录仅在你使用“添加好友”时读取，用于查找已注册的好友。\n"
				+ "4. 未经你的同意，我们不会向第三方提供你的个人信息，法律法规另有规定的除外。");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("隐私保护");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("隐私保护");
		MobclickAgent.onPause(this);
	}
}
