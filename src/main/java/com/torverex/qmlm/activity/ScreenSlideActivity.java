/*
 * Builds three slides in code. A PagerAdapter creates a centred white TextView for each page,
 * using the entries of PAGES and COLORS at the same index, and a page listener shows the enter
 * button only on the last page. onEnter clears the first-login flag in the app config before
 * opening MainActivity and finishing.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * First-launch slides. The last page shows "进入", which opens MainActivity and records that the
 * slides were seen, so IntroActivity goes straight on next time.
 */
public class ScreenSlideActivity extends BaseActivity {

	private static final String[] PAGES = {"找到组织\n和志同道合的球迷一起嗨", "发布动态\n分享看球、踢球的精彩瞬间",
			"参加活动\n报名联盟活动与联赛"};
	/**
	 * There is one background per entry of PAGES. Both arrays must have the same length, because
	 * instantiateItem indexes both with the position.
	 */
	private static final int[] COLORS = {0xFF1E88E5, 0xFF2EA043, 0xFFFF9800};
	private View btn_enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_slide);
		btn_enter = findViewById(R.id.btn_enter);
		ViewPager vp_slide = (ViewPager) findViewById(R.id.vp_slide);
		vp_slide.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the TextView itself, so the check is an identity match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(ScreenSlideActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(22);
				page.setTextColor(Color.WHITE);
				page.setBackgroundColor(COLORS[position]);
				page.setText(PAGES[position]);
				// The page must be added to the container here, because the pager only keeps the
				// returned object; destroyItem removes it again.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp_slide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages, only position 2 shows the button. The first page is never
				// reported as selected, so the button's visibility before the first swipe comes
				// from the layout.
				btn_enter.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * 进入首页
	 */
	public void onEnter(View v) {
		MyApplication.getInstance().appConfig.setIsFirstLogin(false);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("引导页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("引导页");
		MobclickAgent.onPause(this);
	}
}
