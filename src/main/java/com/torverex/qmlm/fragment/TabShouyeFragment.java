/*
 * Runs the home page's three tabs (follow, recommend, group) over one frame container and keeps
 * static flags in MyApplication telling which tab is open. Creating the view binds the buttons,
 * builds the three child fragments, selects tab 1 and sets the flags to match. A tap on a tab
 * hides the other two fragments, adds the chosen one on first use, shows it, and moves the
 * selected state and indicator to it. The publish button requires login; the login button opens
 * LoginActivity.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.PublishActivity;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.utils.GetAuthToken;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页
 */
public class TabShouyeFragment extends BaseFragment implements
        View.OnClickListener {
    private View rootView;
    private Button btn_publish, btn_guanzhu, btn_tuijian, btn_shouye_group, btn_login;
    private Button[] btns;
    private View[] views;
    /**
     * Fixed order: follow at 0, recommend at 1, group at 2; onClick and setTabSelected index btns,
     * views and fragments with these same numbers.
     */
    private Fragment[] fragments;
    private ShouyeAttentionFragment attentionFragment;  //关注
    private ShouyeRecommendFragment recommendFragment;  //推荐
    private ShouyeFeedGroundFragment feedgroupFragment; //圈子

    private int index; // 当前所在的fragment的索引
    private View empty;
    /**
     * Read and updated only by setTabSelected; onClick does not change it.
     */
    private int currentTabIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_shouye, null);
        initView();
        // initFragment must run before isLogin, because the first tab click reads the fragments
        // array.
        initFragment();
        isLogin();
        // Only the recommend flag is true, matching tab 1 just selected by isLogin; these are
        // static fields, so they outlive this fragment instance.
        MyApplication.shouYeAttenIsOpen = false;
        MyApplication.shouYeRecommendIsOpen = true;
        MyApplication.shouYeFeedGroundIsOpen = false;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("首页"); //统计页面

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页");

    }

    //判断是否登陆
    private void isLogin() {
        // Opens the recommend tab (index 1) as the starting tab.
        if (MyApplication.getInstance().isLogin()) {
            onClick(btns[1]);
        }else {
            onClick(btns[1]);
        }
    }


    private void initView() {

        btns = new Button[3];
        views = new View[3];
        //tab
        views[0] = rootView.findViewById(R.id.v1);
        views[1] = rootView.findViewById(R.id.v2);
        views[2] = rootView.findViewById(R.id.v3);
        btn_guanzhu = (Button) rootView.findViewById(R.id.btn_shoueye_guanzhu);
        btn_tuijian = (Button) rootView.findViewById(R.id.btn_shouye_tuijian);
        btn_shouye_group = (Button) rootView.findViewById(R.id.btn_shouye_group);
        empty = rootView.findViewById(R.id.lv_empty);

        btns[0] = btn_guanzhu;
        btns[1] = btn_tuijian;
        btns[2] = btn_shouye_group;

        btn_guanzhu.setOnClickListener(this);
        btn_tuijian.setOnClickListener(this);
        btn_shouye_group.setOnClickListener(this);
        //跳转至发布界面
        btn_publish = (Button) rootView.findViewById(R.id.btn_publish);
        // Publish and login have their own listeners, so the shared onClick switch handles only
        // the three tab buttons.
        btn_publish.setOnClickListener(toPublish());
        //跳转至登陆界面
        btn_login = (Button) rootView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(goLogin());
    }

    private void initFragment() {
        if (attentionFragment == null) {
            attentionFragment = new ShouyeAttentionFragment();
        }
        if (recommendFragment == null) {
            recommendFragment = new ShouyeRecommendFragment();
        }
        if (feedgroupFragment == null) {
            feedgroupFragment = new ShouyeFeedGroundFragment();
        }

        fragments = new Fragment[]{attentionFragment, recommendFragment, feedgroupFragment};
    }

    /**
     * Moves from currentTabIndex to _index; the transaction runs only when the index changes, but
     * button and indicator states are reset every time. Example: going from 1 to 0 hides the
     * recommend fragment, adds the follow fragment if new, shows it, and sets currentTabIndex to
     * 0.
     */
    private void setTabSelected(int _index) {
        if (currentTabIndex != _index) {
            FragmentTransaction ft = (getActivity().getSupportFragmentManager())
                    .beginTransaction();
            ft.hide(fragments[currentTabIndex]);
            // Adding an already added fragment would throw, so it is added only on first use.
            if (!fragments[_index].isAdded()) {
                ft.add(R.id.fl_shouye, fragments[_index]);
            }
            ft.show(fragments[_index]).commitAllowingStateLoss();
        }
        btns[currentTabIndex].setSelected(false);
        views[currentTabIndex].setVisibility(View.GONE);

        btns[_index].setSelected(true);
        views[_index].setVisibility(View.VISIBLE);
        currentTabIndex = _index;
    }

    //跳转至发布界面
    private View.OnClickListener toPublish() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without login GetAuthToken.getAuth is called and PublishActivity is not started.
                if (!MyApplication.getInstance().isLogin()) {  //没有登陆
                    GetAuthToken.getAuth(getActivity());
                    return;
                }
                startActivity(new Intent(getActivity(), PublishActivity.class));
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Each tab case sets exactly one of the three MyApplication flags to true before
        // switching, so the flags name the tab being shown.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.btn_shoueye_guanzhu:
                MyApplication.shouYeAttenIsOpen = true;
                MyApplication.shouYeRecommendIsOpen = false;
                MyApplication.shouYeFeedGroundIsOpen = false;
                index = 0;
                // The other fragments are hidden, not removed, so they keep their state;
                // commitAllowingStateLoss lets the switch happen even after state is saved, though
                // it may then be lost on restore.
                ft.hide(fragments[1]).hide(fragments[2]);
                if (!fragments[0].isAdded()) {
                    ft.add(R.id.fl_shouye, fragments[0]);
                }
                ft.show(fragments[0]).commitAllowingStateLoss();

                // Selection and indicator visibility are set for all three tabs, so the result
                // does not depend on which tab was shown before.
                btns[0].setSelected(true);
                views[0].setVisibility(View.VISIBLE);
                btns[2].setSelected(false);
                views[2].setVisibility(View.GONE);
                btns[1].setSelected(false);
                views[1].setVisibility(View.GONE);
                break;
            case R.id.btn_shouye_tuijian:
                MyApplication.shouYeAttenIsOpen = false;
                MyApplication.shouYeRecommendIsOpen = true;
                MyApplication.shouYeFeedGroundIsOpen = false;
                index = 1;
                ft.hide(fragments[0]).hide(fragments[2]);
                if (!fragments[1].isAdded()) {
                    ft.add(R.id.fl_shouye, fragments[1]);
                }
                ft.show(fragments[1]).commitAllowingStateLoss();

                btns[1].setSelected(true);
                views[1].setVisibility(View.VISIBLE);
                btns[2].setSelected(false);
                views[2].setVisibility(View.GONE);
                btns[0].setSelected(false);
                views[0].setVisibility(View.GONE);
                break;
            case R.id.btn_shouye_group:
                MyApplication.shouYeAttenIsOpen = false;
                MyApplication.shouYeRecommendIsOpen = false;
                MyApplication.shouYeFeedGroundIsOpen = true;
                index = 2;
                ft.hide(fragments[1]).hide(fragments[0]);
                if (!fragments[2].isAdded()) {
                    ft.add(R.id.fl_shouye, fragments[2]);
                }
                ft.show(fragments[2]).commitAllowingStateLoss();

                btns[2].setSelected(true);
                views[2].setVisibility(View.VISIBLE);
                btns[0].setSelected(false);
                views[0].setVisibility(View.GONE);
                btns[1].setSelected(false);
                views[1].setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    //跳转至登陆界面
    private View.OnClickListener goLogin() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts LoginActivity without checking the current login state.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        };
    }
}
