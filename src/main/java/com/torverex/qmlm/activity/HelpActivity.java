/*
 * Shows four fixed questions and answers in the shared text-page layout, covering posting, joining
 * a union, signing up for activities and changing the bound phone, with page tracking paired
 * across onResume and onPause.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助中心: a plain text page.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The blank lines between answers come from the doubled line breaks in the text.
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.tv_title_name)).setText("帮助中心");
		((TextView) findViewById(R.id.tv_content)).setText("如何发布动态？\n首页点击发布按钮，输入文字，可添加最多9张图片或一段10秒以内的视频。\n\n"
				+ "如何加入联盟？\n在联盟页进入联盟主页，点击加入；部分联盟需要审核或填写申请表。\n\n"
				+ "如何报名活动？\n进入活动详情，点击报名；收费活动需先下单支付。\n\n"
				+ "如何修改绑定手机？\n设置 - 我的账号 - 手机号，按提示验证后更换。");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("帮助中心");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("帮助中心");
		MobclickAgent.onPause(this);
	}
}
