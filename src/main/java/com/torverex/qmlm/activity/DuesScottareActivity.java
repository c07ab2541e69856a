/*
 * Shows the dues roster as a two-page pager, with paid members on the first page and unpaid
 * members on the second, and a button above each page. Tapping a button and swiping the pager both
 * go through setOnPageSelcted, which moves the pager and swaps the selected button, so index and
 * currentIndex keep buttons and pages in step. Counts arriving in a DuesListEvent relabel the two
 * buttons, and the title bar's right action opens the renewal reminder screen.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.event.DuesListEvent;
import com.torverex.qmlm.fragment.DuesAlreadyFragment;
import com.torverex.qmlm.fragment.DuesNotFragment;
import com.torverex.qmlm.widget.CustomViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员名单
 *
 */
public class DuesScottareActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_title_back;
    private TextView tv_title_name;
    private TextView tv_title_right;
    private CustomViewPager pagers;
    private Button[] btns;
    /**
     * Page the user asked for: 0 is paid and 1 is unpaid, matching the order of btns and
     * fragments.
     */
    private int index;//现在哪一个页面

    private MyPagerAdapter adapter;
    /**
     * Page whose button is currently shown selected; setOnPageSelcted compares it with index to
     * know which button to clear.
     */
    private int currentIndex;//之前的页面
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dues_scottare);
        initUI();
        initData();
        setListener();
    }

    private void initUI() {
        pagers = (CustomViewPager) findViewById(R.id.vp_content);
        pagers.setScanScroll(true);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_back = (TextView) findViewById(R.id.tv_title_back);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        //pager内容视图
        btns = new Button[2];
        btns[0] = (Button) findViewById(R.id.btn_already);
        btns[1] = (Button) findViewById(R.id.btn_not);
        fragments.add(new DuesAlreadyFragment());
        fragments.add(new DuesNotFragment());
        // index is still 0 here, so the paid page and its button start selected.
        pagers.setCurrentItem(index);//创建刷新
        btns[index].setSelected(true);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pagers.setAdapter(adapter);
    }

    /**
     * Rewrites both button labels with the totals from the event, e.g. pay 12 and notpay 3 give
     * "已经缴纳（12）" and "尚未缴纳（3）".
     */
    public void onEventMainThread(DuesListEvent event) {
        btns[0].setText("已经缴纳（" + event.getPay() + "）");
        btns[1].setText("尚未缴纳（" + event.getNotpay() + "）");

    }

    private void initData() {
        tv_title_name.setText("会费缴纳名单");
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setText("续费提醒");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("会员缴费名单");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("会员缴费名单");
        MobclickAgent.onPause(this);
    }

    private void setListener() {
        btns[0].setOnClickListener(this);
        btns[1].setOnClickListener(this);
        pagers.setOnPageChangeListener(listener);
        tv_title_back.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
    }

    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps index in step with swipes so the button highlight follows the page.
            index = position;
            setOnPageSelcted();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Worked case: on the paid page (currentIndex 0), a tap on the unpaid button sets index 1, the
     * pager moves to page 1, button 1 is selected, button 0 is cleared and currentIndex becomes 1;
     * a repeated call for the same page changes no selection because the guard fails.
     */
    private void setOnPageSelcted() {
        pagers.setCurrentItem(index);
        if (index != currentIndex) {
            btns[index].setSelected(true);
            btns[currentIndex].setSelected(false);
            currentIndex = index;
        }
    }

    class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragments built in initUI rather than new ones, so the only valid
            // positions are 0 and 1.
            return DuesScottareActivity.this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return DuesScottareActivity.this.fragments.size();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.tv_title_right:
                // 续费提醒
                Intent intent = new Intent(this, RenewReminActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_already:
                // Button taps set index first and then go through the same method as swipes.
                index = 0;
                setOnPageSelcted();
                break;
            case R.id.btn_not:
                index = 1;
                setOnPageSelcted();
                break;

            default:
                break;
        }
    }
}
