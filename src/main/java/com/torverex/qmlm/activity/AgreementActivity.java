/*
 * Shows the user agreement as five numbered clauses in the shared text-page layout, built from a
 * fixed string with line breaks, and tracks the page for MobclickAgent between onResume and
 * onPause.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户协议: a plain text page.
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same layout as the other text pages; only the title and content views are
		// filled.
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.tv_title_name)).setText("用户协议");
		((TextView) findViewById(R.id.tv_content)).setText("1. 注册即表示你同意遵守本协议及相关法律法规。\n"
				+ "2. 请妥善保管账号和密码，因你保管不当造成的损失由你自行承担。\n"
				+ "3. 你发布的动态、评论和图片须真实合法，不得侵犯他人权益；违规内容将被删除。\n"
				+ "4. 活动报名、团购和会费等付费服务以页面展示的规则为准。\n"
				+ "5. 我们可能根据需要修改本协议，修改后的协议在应用内公布后生效。");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("用户协议");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户协议");
		MobclickAgent.onPause(this);
	}
}
