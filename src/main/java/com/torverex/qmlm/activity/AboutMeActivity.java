/*
 * Fills the shared text-page layout with a title and a body built from the app name, the installed
 * version name and a slogan, and reports page start and end to MobclickAgent in onResume and
 * onPause.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.utils.CommonMethods;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们: the app name and its version.
 */
public class AboutMeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.tv_title_name)).setText("关于我们");
		((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.app_name)
				+ "\n当前版本：" + CommonMethods.getAppVersionName(this)
				+ "\n\n找到组织，和志同道合的球迷一起看球、踢球、参加活动。");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end must pair up, so onPause ends the same page name.
		MobclickAgent.onPageStart("关于我们");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于我们");
		MobclickAgent.onPause(this);
	}
}
