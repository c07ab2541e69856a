/*
 * Shows a login screen with two tabs, password login and auth-code login, each backed by a
 * fragment stacked in one container. Tapping a tab button marks it selected, shows its indicator
 * view and swaps which fragment is visible, while the register text opens the registration screen.
 * On creation the stored user id and token are cleared before the views and fragments are built,
 * and activity results and teardown are forwarded to UMShareAPI.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.fragment.AuthCodeFragment;
import com.torverex.qmlm.fragment.PwdLoginFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private TextView  txt_regesit;//注册
	private Button[] mbtns;
	private View[] views;
	private AuthCodeFragment authCodeFragment;
	private PwdLoginFragment  pwdLoginFragmrnt;
	/**
	 * Fragments in tab order, so position 0 is the password fragment and 1 the auth-code fragment,
	 * matching the positions in mbtns and views.
	 */
	private List<Fragment> list;
	/**
	 * index is the tab just tapped and currentIndex the tab on show; both start at 0, so the
	 * password tab is the initial one.
	 */
	int index=0;
	int currentIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// Each time this screen is created, the saved user id and token are overwritten with empty
		// strings.
		initData();
		initFragment();
	}
	@Override
	public void onBack(View v) {
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("登录主界面");
		MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("登录主界面");
		MobclickAgent.onPause(this);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		MyApplication.getInstance().sharedPreferencesFactory.saveUserId("");
		MyApplication.getInstance().sharedPreferencesFactory.saveToken("");
	}
	/**
	 * 初始化布局
	 */
	private void initView() {
		mbtns = new Button[2];
		views = new View[2];
		txt_regesit = (TextView) findViewById(R.id.txt_regesit);
		mbtns[0] = (Button)findViewById(R.id.btn_pwd_login);
		mbtns[1] = (Button)findViewById(R.id.btn_authcode_login);
		views[0] = findViewById(R.id.vv0);
		views[1] = findViewById(R.id.vv1);
		mbtns[0].setOnClickListener(this);
		mbtns[1].setOnClickListener(this);
		txt_regesit.setOnClickListener(this);
	}
	/**
	 * 初始化fragment
	 */
	private void initFragment() {
		list=new ArrayList<Fragment>();
		pwdLoginFragmrnt = new PwdLoginFragment();
		authCodeFragment = new AuthCodeFragment();
		list.add(pwdLoginFragmrnt);
		list.add(authCodeFragment);
		// Both fragments are added once into fl_login and afterwards only toggled with show/hide,
		// so each keeps its views and typed input while the other tab is active.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_login, pwdLoginFragmrnt).add(R.id.fl_login,authCodeFragment).show(pwdLoginFragmrnt).hide(authCodeFragment).commit();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is handed on to the share SDK so that requests it started from this activity
		// receive their outcome.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_pwd_login:
				index = 0;
				mbtns[index].setSelected(true);
				views[index].setVisibility(View.VISIBLE);
				// Example: with currentIndex 0, tapping the auth-code button selects button 1 and
				// shows view 1, deselects button 0 and hides view 0, swaps fragments, then sets
				// currentIndex to 1. Tapping the active tab skips the deselect, so it stays
				// selected.
				if(index!=currentIndex){
					mbtns[currentIndex].setSelected(false);
					views[currentIndex].setVisibility(View.GONE);
				}
				switcFragment();
				// This assignment must come after switcFragment, which still needs the old
				// currentIndex to know which fragment to hide.
				currentIndex = index;
				break;
			case R.id.btn_authcode_login:
				index = 1;
				mbtns[index].setSelected(true);
				views[index].setVisibility(View.VISIBLE);
				if(index!=currentIndex){
					mbtns[currentIndex].setSelected(false);
					views[currentIndex].setVisibility(View.GONE);
				}
				switcFragment();
				currentIndex = index;
				break;
			case R.id.txt_regesit:
				Intent intent = new Intent(this, RegisterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
			
	}
	
	/**
	 * 切换Fragment
	 */
	private void switcFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(!list.get(index).isAdded()){		
			ft.add(R.id.fl_login, pwdLoginFragmrnt);
		}
		// When index equals currentIndex the same fragment is hidden and then shown in one
		// transaction, so it stays visible.
		ft.hide(list.get(currentIndex)).show(list.get(index)).commit();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(this).release();
	}
}
