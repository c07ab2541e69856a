/*
 * Shows the "me" tab: a main layout holds a LinearLayout whose single child is swapped between a
 * logged-in header and a logged-out header, both inflated apart from the main view. When the app
 * reports a login, the fragment fetches the profile through UserImpl, caches it in shared
 * preferences and fills the header views from it. EventBus events update the unread-message badge,
 * the member badge and the VIP row, and can force the logged-out header. Click listeners open
 * other activities, and some of them first check login and otherwise call GetAuthToken. The views
 * must be inflated, then looked up, then given listeners, in that order.
 */
package com.torverex.qmlm.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.AddFriendActivity;
import com.torverex.qmlm.activity.AdviseActivity;
import com.torverex.qmlm.activity.EditPerInfoActivity;
import com.torverex.qmlm.activity.FansGroundActivity;
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.MsgTypeActivity;
import com.torverex.qmlm.activity.MyVipActivity;
import com.torverex.qmlm.activity.OrderListActivity;
import com.torverex.qmlm.activity.PhotoActivity;
import com.torverex.qmlm.activity.SettingActivity;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.activity.WebInviteActivity;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.OpenMemberEvent;
import com.torverex.qmlm.event.UnReadMsgEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.TagEntity;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.UserResponse;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.StringUtils;
import com.torverex.qmlm.widget.RoundPhoto;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我
 */
public class TabMeFragment extends BaseFragment implements View.OnClickListener {
    private TextView txt_setting;
    private Button btn_unreadmsg;
    private Button btn_member;

    /**
     * Counters in the logged-in header, filled from the user's followed, feed and fans counts in
     * setInfoOnView.
     */
    private TextView txt_dynamic_num;
    private TextView txt_atten_num;
    private TextView txt_fans_num;
    // 认证信息
    private TextView txt_identify;

    /**
     * rl_dynamic, rl_atten and rl_fans are found in loginView; the other rows are found in the
     * main layout.
     */
    private RelativeLayout rl_dynamic;
    private RelativeLayout rl_atten;
    private RelativeLayout rl_fans;
    private RelativeLayout rl_addfriend;
    private RelativeLayout rl_mymsg;
    private RelativeLayout rl_fansground;
    private RelativeLayout rl_askfriend;
    private RelativeLayout rl_myvip;
    private RelativeLayout rl_myorder;
    private RelativeLayout rl_agent;


    // 头像
    private RoundPhoto img_head;
    //v证
    private ImageView img_v;
    // 昵称
    private TextView txt_nick_name;
    // 家庭住址
    private TextView txt_addre;
    // 年龄
    private TextView txt_age;
    // 个性签名
    private TextView txt_sign;
    // 用户信息显示数据
    private User user;

    /**
     * The three tag slots, gathered into txtTags so that setInfoOnView can index them.
     */
    private TextView txt_sign1;
    private TextView txt_sign2;
    private TextView txt_sign3;

    /**
     * Always holds three entries, set in initView; the tag loop writes into it by index.
     */
    private TextView[] txtTags;


    private LinearLayout li_tabs;

    private ImageView img_edit;
    /**
     * The tag list of the most recently loaded user, replaced on each successful fetch.
     */
    private List<TagEntity> tags;

    private Button btn_register;
    private Button btn_go_login;
    private Button btn_search;

    //已登录布局
    private View loginView;
    /**
     * Avatar view in the logged-out header; it is looked up but gets no listener or image here.
     */
    private RoundPhoto img_head_unlogin;
    //未登录布局
    private View unLoginView;
    /**
     * Tag count parsed from the profile; it limits how many tags are shown and is passed to
     * EditPerInfoActivity. It keeps its old value, starting at 0, when the loaded user has no
     * tags.
     */
    private int iTag_num;
    /**
     * Container for the header; isLogin, the fetch error path and the unread event each clear it
     * before adding one header.
     */
    private LinearLayout group;
    private TextView tv;

    /**
     * Display options for the avatar image, built once per fragment instance.
     */
    private DisplayImageOptions option0 = ImageOptionsUtil.getOption(0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The main layout and both headers are inflated with a null root, so the headers have no
        // parent yet and can be added to group later.
        View v = inflater.inflate(R.layout.fragment_tab_me1, null);
        loginView = inflater.inflate(R.layout.head_login, null);
        unLoginView = inflater.inflate(R.layout.head_unlogin, null);

        // onCreateView runs again whenever the view is recreated, but greenrobot EventBus rejects
        // a second register call for the same subscriber, so registration happens only once until
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView reads views out of loginView and unLoginView, so it must follow the inflation;
        // isLogin and setOnclickOnView use the fields it sets.
        initView(v);
        isLogin();
        setOnclickOnView();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我");
        // Checking again on every resume picks up a login or logout made in another activity, and
        // a logged-in user's profile is fetched again each time.
        isLogin();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我");
    }

    /**
     * Finds every view, choosing the main layout, loginView or unLoginView according to which
     * layout owns each id.
     */
    private void initView(View v) {
        txtTags = new TextView[3];
        //  我的 页面top按钮
        txt_setting = (TextView) v.findViewById(R.id.txt_setting);
        group = (LinearLayout) v.findViewById(R.id.li_group_login);
        btn_unreadmsg = (Button) v.findViewById(R.id.btn_unreadmsg);
        btn_member = (Button) v.findViewById(R.id.btn_member);
        rl_myorder = (RelativeLayout) v.findViewById(R.id.rl_myorder);


        txt_dynamic_num = (TextView) loginView.findViewById(R.id.txt_dynamic_num);
        txt_atten_num = (TextView) loginView.findViewById(R.id.txt_atten_num);
        txt_fans_num = (TextView) loginView.findViewById(R.id.txt_fans_num);
        rl_dynamic = (RelativeLayout) loginView.findViewById(R.id.rl_dynamic);
        rl_atten = (RelativeLayout) loginView.findViewById(R.id.rl_atten);
        rl_fans = (RelativeLayout) loginView.findViewById(R.id.rl_fans);
        // 认证信息
        txt_identify = (TextView) loginView.findViewById(R.id.txt_identify);
        //我的 页面中部
        rl_addfriend = (RelativeLayout) v.findViewById(R.id.rl_addfriend);
        rl_mymsg = (RelativeLayout) v.findViewById(R.id.rl_mymsg);
        rl_fansground = (RelativeLayout) v.findViewById(R.id.rl_fansground);
        rl_askfriend = (RelativeLayout) v.findViewById(R.id.rl_askfriend);
        rl_myvip = (RelativeLayout) v.findViewById(R.id.rl_myvip);
        rl_agent = (RelativeLayout) v.findViewById(R.id.rl_agent);

        img_head = (RoundPhoto) loginView.findViewById(R.id.img_head);
        // The avatar listener is attached here, not in setOnclickOnView; it reads the user field
        // at click time.
        img_head.setOnClickListener(toBigPic());
        img_v = (ImageView) loginView.findViewById(R.id.img_v);
        txt_nick_name = (TextView) loginView.findViewById(R.id.txt_nick_name);
        txt_addre = (TextView) loginView.findViewById(R.id.txt_addre);
        txt_age = (TextView) loginView.findViewById(R.id.txt_age);
        txt_sign = (TextView) loginView.findViewById(R.id.txt_sign);

        txt_sign1 = (TextView) loginView.findViewById(R.id.txt_sign1);
        txt_sign2 = (TextView) loginView.findViewById(R.id.txt_sign2);
        txt_sign3 = (TextView) loginView.findViewById(R.id.txt_sign3);
        li_tabs = (LinearLayout) loginView.findViewById(R.id.li_tabs);

        txtTags[0] = txt_sign1;
        txtTags[1] = txt_sign2;
        txtTags[2] = txt_sign3;


        img_edit = (ImageView) loginView.findViewById(R.id.img_edit);

        // Only the login button and the avatar come from the logged-out header.
        btn_go_login = (Button) unLoginView.findViewById(R.id.btn_go_login);
        img_head_unlogin = (RoundPhoto) unLoginView.findViewById(R.id.img_head_unlogin);

    }

    /**
     * Most rows get their own listener object; rl_myorder, rl_myvip and rl_agent share the
     * fragment's onClick, which switches on the view id.
     */
    private void setOnclickOnView() {
        img_edit.setOnClickListener(toEditPer());
        btn_go_login.setOnClickListener(toLogin());
        rl_addfriend.setOnClickListener(toAddFriend());
        rl_mymsg.setOnClickListener(toMyMsg());
        txt_setting.setOnClickListener(toSetting());
//    点击 ，动态，关注，粉丝

        rl_dynamic.setOnClickListener(toUserInfoActivity(0));
        // The index extra picks the page to show: 0 for feeds, 1 for followed and 2 for fans.
        rl_atten.setOnClickListener(toUserInfoActivity(1));
        rl_fans.setOnClickListener(toUserInfoActivity(2));
        rl_fansground.setOnClickListener(toFeedGround());
        rl_askfriend.setOnClickListener(toShare());
        rl_myorder.setOnClickListener(this);
        rl_myvip.setOnClickListener(this);
        rl_agent.setOnClickListener(this);

    }

    //   判断是否登录，显示已登录或未登录布局
    private void isLogin() {
        // removeAllViews comes before each addView because a view can have only one parent; adding
        // loginView a second time while it is still attached would throw IllegalStateException.
        if (MyApplication.getInstance().isLogin()) {
            LogMgr.d("登陆状态id:" + MyApplication.getInstance().sharedPreferencesFactory.getUserId());


            group.removeAllViews();
            group.addView(loginView);
            // The header is attached at once with its old contents; the fresh data appears only
            // when the asynchronous request succeeds.
            getUsreIfo();
        } else {
            LogMgr.d("未登录状态");
            group.removeAllViews();
            group.addView(unLoginView);
        }
    }

    /**
     * 获取 用户信息通接口
     */
    private void getUsreIfo() {
        // On success the user field is replaced, the user is written to shared preferences and the
        // views are refreshed. On error the fragment falls back to the logged-out header.
        UserImpl impl = new UserImpl();
        impl.getUserInfo(BaseParams.instance.getParams(), new OnLoadDataFinished<UserResponse>() {

                    @Override
                    public void onSucces(UserResponse t) {
                        user = t.getData().getUser();
                        MyApplication.getInstance().sharedPreferencesFactory.saveUser(user);
                        // 设置到页面上
                        setInfoOnView();
                    }

                    @Override
                    public void onError(String e) {
                        LogMgr.d("error---------" + e);
                        // An error string of exactly "5" also starts the auth-token flow. Every
                        // error, including that one, swaps in the logged-out header.
                        if (!TextUtils.isEmpty(e) && e.equals("5")) {
                            GetAuthToken.getAuth(getActivity());
                        }
                //未登录
                        group.removeAllViews();
                        group.addView(unLoginView);

                    }
                }
        );
    }

    /**
     * 设置到页面上
     */
    @SuppressLint("NewApi")
    private void setInfoOnView() {

        // The VIP row is only ever shown here, never hidden. Any value other than the string "0",
        // null included, makes it visible.
        if (!"0".equals(user.getAlliance_member_num())) {
            rl_myvip.setVisibility(View.VISIBLE);
        }

        // The tag count is stored in an app-wide static field as a string.
        MyApplication.TAG_NUMBER = user.getTag_num() + "";
        // All three slots are hidden first, so tags left from an earlier fetch disappear when the
        // new user has fewer tags.
        txtTags[0].setVisibility(View.GONE);
        txtTags[1].setVisibility(View.GONE);
        txtTags[2].setVisibility(View.GONE);

        img_edit.setVisibility(View.VISIBLE);
        txt_atten_num.setText(user.getFollowedCount());
        txt_dynamic_num.setText(user.getFeedCount());
        txt_fans_num.setText(user.getFansCount());

        ImageLoader.getInstance().displayImage(user.getAvatar(), img_head, option0);


        // The verified badge and the identify line show only for VIP users, and the identify line
        // also needs non-empty text.
        if (user.isVip()) {

            img_v.setVisibility(View.VISIBLE);
            String identify = user.getIdentify_info();
            if (!TextUtils.isEmpty(identify)) {
                txt_identify.setText("认证信息：" + identify);
                txt_identify.setVisibility(View.VISIBLE);
            } else {
                txt_identify.setVisibility(View.GONE);
            }
        } else {
            txt_identify.setVisibility(View.GONE);
            img_v.setVisibility(View.GONE);
        }
        txt_nick_name.setText(user.getNick_name());

        txt_addre.setText(user.getCity());
        txt_sign.setText(user.getDesc());
        Drawable drawable;
        // 设置性别
        if (user.getGender().equals("2")) {
            drawable = getResources().getDrawable(R.drawable.female);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
          txt_age.setCompoundDrawables(drawable, null, null, null);
        } else if (user.getGender().equals("1")) {
            drawable = getResources().getDrawable(R.drawable.male);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            txt_age.setCompoundDrawables(drawable, null, null, null);
        }
        txt_age.setCompoundDrawablePadding(2);

//   设置年龄
        if (!TextUtils.isEmpty(user.getBirthday()) && !user.getBirthday().equals("0")) {
            String date = StringUtils.getDateEN(Long.valueOf(user.getBirthday()));
            int age = StringUtils.getAge(date);
            txt_age.setText(age + "");
        } else {
            txt_age.setText("");
        }

        // 设置标签
        tags = user.getTag();
        if (tags != null && tags.size() > 0) {
            int size = tags.size();
            Log.e("TabMe:", "tag_num=" + user.getTag_num());
            // The server gives the tag count as a string, so it is parsed here.
            iTag_num = Integer.parseInt(user.getTag_num());
            // The loop stops at the smaller of the list size and iTag_num. For example, with 2
            // tags and a tag_num of 3 it shows "#a" and "#b" and leaves the third slot hidden.
            for (int i = 0; i < size && i < iTag_num; i++) {
                txtTags[i].setVisibility(View.VISIBLE);
                txtTags[i].setText("#" + tags.get(i).getName());
            }
        }

    }


    /**
     * 处理事件 开通会员
     */
    @SuppressLint("NewApi")
    public void onEventMainThread(OpenMemberEvent event) {
        // Only status 1 reveals the VIP row; other statuses leave its visibility as it is.
        if (event.getStatus() == 1) {
            rl_myvip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理事件 未读消息数的变化
     */
    @SuppressLint("NewApi")
    public void onEventMainThread(UnReadMsgEvent event) {
        // A positive count shows a red dot with the number, so 4 shows "4". A count of -1 means
        // logged out and swaps in the logged-out header without changing the badge. Zero and other
        // values restore the arrow and clear the text.
        if (event.num > 0) {
            btn_unreadmsg.setBackground(getResources().getDrawable(R.drawable.red_poi));
            btn_unreadmsg.setText(event.num + "");
        } else if (event.num == -1) {
            group.removeAllViews();
            group.addView(unLoginView);
        } else {
            btn_unreadmsg.setBackground(getResources().getDrawable(R.drawable.btn_right_arrow));
            btn_unreadmsg.setText("");
        }


        // A positive member count shows the pointed arrow with no number. A count of -1 also swaps
        // in the logged-out header, and any other value shows the plain arrow.
        if (event.member_num > 0) {
            btn_member.setBackground(getResources().getDrawable(R.drawable.arrow_point));
            btn_member.setText("");
        } else if (event.member_num == -1) {
            group.removeAllViews();
            group.addView(unLoginView);
        } else {
            btn_member.setBackground(getResources().getDrawable(R.drawable.btn_right_arrow));
            btn_member.setText("");
        }

    }

    /**
     * 跳转到登录界面
     *
     * @return
     */
    private View.OnClickListener toLogin() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        };
    }

    /**
     * 跳转到编辑个人信息界面
     *
     * @return
     */
    @SuppressLint("NewApi")
    private View.OnClickListener toEditPer() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EditPerInfoActivity.class);
                // Passes the tag limit from the last profile load, or 0 if none has loaded.
                intent.putExtra("iTag_num", iTag_num);
                startActivity(intent);
            }
        };
    }

    /**
     * 跳转到添加好友界面
     *
     * @return
     */
    private View.OnClickListener toAddFriend() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AddFriendActivity.class));
            }
        };
    }

    /**
     * 跳转到我的消息界面
     *
     * @return
     */
    private View.OnClickListener toMyMsg() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Logged-out users are sent to the auth-token flow instead of the message screen.
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(getActivity());
                } else {

                    startActivity(new Intent(getActivity(), MsgTypeActivity.class));
                }
            }
        };
    }

    /**
     * 跳转到设置界面
     *
     * @return
     */
    private View.OnClickListener toSetting() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        };
    }

    /**
     * 动态、关注 粉丝页面监听
     */

    private View.OnClickListener toUserInfoActivity(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                // Opens the user-info screen for the stored own user id, with "ME" set to "1" and
                // the page index taken from the calling row.
                intent.putExtra("id", MyApplication.getInstance().sharedPreferencesFactory.getUserId());
                intent.putExtra("index", position);
                intent.putExtra("ME", "1");
                startActivity(intent);
            }
        };
    }

    private View.OnClickListener toFeedGround() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FansGroundActivity.class);
                startActivity(intent);
            }
        };
    }

    // 查看头像大图
    private View.OnClickListener toBigPic() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Does nothing until a profile has loaded and while it has no avatar URL.
                if (user == null) {
                    return;
                }
                if (user.getAvatar() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PhotoActivity.class);
                ArrayList<String> picUrls = new ArrayList<String>();
                picUrls.add(user.getAvatar());
                // The viewer receives a one-item list, so the start position is always 0.
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("pics", picUrls);
                startActivity(intent);
            }
        };
    }

    /**
     * 邀请好友界面
     *
     * @return
     */
    private View.OnClickListener toShare() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(getActivity());
                } else {
                    // Like the messages row, this row is gated on login.
                    getActivity().startActivity(new Intent(getActivity(), WebInviteActivity.class));
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time register in onCreateView and ends event delivery for this
        // instance.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        // Only the order row checks login first; the VIP and agent rows open their screens
        // straight away.
        switch (v.getId()) {
            case R.id.rl_myorder://我的订单
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(getActivity());
                } else {
                    Intent intentOrder = new Intent(getActivity(), OrderListActivity.class);
                    startActivity(intentOrder);
                }
                break;
            case R.id.rl_myvip://我的vip
                Intent intent = new Intent(getActivity(), MyVipActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_agent://加盟代理
                Intent intentFeedBack = new Intent(getActivity(), AdviseActivity.class);
                startActivity(intentFeedBack);
                break;
            default:
                break;
        }
    }
}
