/*
 * Runs a two-page login screen: a pager holds a password-login fragment and an auth-code-login
 * fragment, and each page has a tab button and an indicator view. Taps on the buttons and swipes
 * of the pager both set index and then go through setOnPageSelcted. That method moves the pager
 * and swaps the selected button and visible indicator, recording the highlighted page in
 * currentIndex. initView looks views up in the layout, so it must run after setContentView.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.fragment.AmiFansAuthLoginFragment;
import com.torverex.qmlm.fragment.AmiFansPwdLoginFragment;
import com.torverex.qmlm.widget.CustomViewPager;

/**
 * @Description: 登录界面
 */
public class AmiFansLoginActivity extends BaseActivity implements android.view.View.OnClickListener {
    private CustomViewPager pager;
    private MyPagerAdapter adapter;
    private Button[] btns;
    private View[] views;
    private Fragment[] fgs;
    /**
     * Target page: 0 is password login, 1 is auth-code login; it starts at 0, so password login is
     * shown first.
     */
    private int index = 0;
    /**
     * Page whose button and indicator are currently highlighted; it starts equal to index, so the
     * first highlight is done by hand in initView.
     */
    private int currentIndex = 0;
    private AmiFansPwdLoginFragment pwdLoginFragment;
    private AmiFansAuthLoginFragment authFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ami_fans_login);
        initView();
    }

    private void initView() {
        pager = (CustomViewPager) findViewById(R.id.vp_login);
        pager.setScanScroll(true);
        // btns, views and fgs are parallel arrays of two, so slot i of each belongs to pager page
        // i.
        btns = new Button[2];
        views = new View[2];
        btns[0] = (Button) findViewById(R.id.btn_pwd_login);
        btns[1] = (Button) findViewById(R.id.btn_authcode_login);
        views[0] = findViewById(R.id.vv0);
        views[1] = findViewById(R.id.vv1);
        btns[0].setOnClickListener(this);
        btns[1].setOnClickListener(this);
        fgs = new Fragment[2];
        fgs[0] = new AmiFansPwdLoginFragment();
        fgs[1] = new AmiFansAuthLoginFragment();
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(index);
        // Highlights the first page directly, because setOnPageSelcted skips highlighting while
        // index equals currentIndex (both 0 here).
        btns[index].setSelected(true);
        views[index].setVisibility(View.VISIBLE);
        pager.setOnPageChangeListener(listener);
    }

    /**
     * Serves the two fragments built in initView by position; the page count is fgs.length, which
     * is 2.
     */
    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fgs[arg0];
        }

        @Override
        public int getCount() {
            return fgs.length;
        }
    }
    /**
     * Only page selection matters here; a swipe sets index and reuses the same highlight logic as
     * a button tap.
     */
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            index = arg0;
            setOnPageSelcted();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Example: on page 0 the auth-code button is tapped, so index is 1 and the pager moves to page
     * 1; button 1 becomes selected and button 0 is cleared, views[1] is shown and views[0] is
     * gone, and currentIndex becomes 1. When the swipe listener calls this for a page that is
     * already highlighted, the guard stops it from toggling anything twice.
     */
    private void setOnPageSelcted() {
        pager.setCurrentItem(index);
        if (index != currentIndex) {
            btns[index].setSelected(true);
            btns[currentIndex].setSelected(false);
            views[index].setVisibility(View.VISIBLE);
            views[currentIndex].setVisibility(View.GONE);
            currentIndex = index;
        }
    }

    /**
     * An unknown view id leaves index unchanged, so the call below changes nothing visible.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_pwd_login:
                index = 0;
                break;
            case R.id.btn_authcode_login:
                index = 1;
                break;
            default:
                break;
        }
        setOnPageSelcted();
    }

}
