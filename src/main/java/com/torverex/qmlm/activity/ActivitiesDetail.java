/*
 * Shows one event activity: a header with title, organizer, time, address, fees, sign-up deadline,
 * an HTML description and sign-up avatars, above a paged list of feed posts about that activity.
 * Outside preview, onResume loads the detail through getData into fillHead and reloads the feed
 * through onRefresh and getFeed. For logged-in users it also calls checkSignUp, whose server
 * status drives the join button in initSignButton(SignStatusEntity). A tap on the join button runs
 * toCheckUserInfo and then checkNeedPay, which opens payment, opens order creation, signs up, or
 * asks to cancel; Tip dialogs answer through mHandler, and mCurrentEvent picks the action.
 * EventBus events open topics, adjust comment counts and close preview pages, and they offer to
 * share a new post to WeChat Moments or Sina Weibo through tipRelation, mHandlerRelation,
 * authListener, post_file and post_text.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.ActivitiesFeedAdapter;
import com.torverex.qmlm.adapter.SingActivityHeadsAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.event.PublishActivitiesEvent;
import com.torverex.qmlm.event.RelationFeedToThirdEvent;
import com.torverex.qmlm.event.TopicClickEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ActivityEntity;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.SignStatusEntity;
import com.torverex.qmlm.model.SkuInfo;
import com.torverex.qmlm.model.TopicEntity;
import com.torverex.qmlm.modelimf.ActivitiesImpl;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.modelimf.ServiceImpl;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.mywebview.JavascriptInterface;
import com.torverex.qmlm.mywebview.MyWebViewClient;
import com.torverex.qmlm.response.ActivitiesResponse;
import com.torverex.qmlm.response.FeedListResponse;
import com.torverex.qmlm.response.SignListResponse;
import com.torverex.qmlm.response.SignListResult;
import com.torverex.qmlm.response.SignUser;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.widget.EditActivitiesTip;
import com.torverex.qmlm.widget.Tip;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 活动详情
 */
public class ActivitiesDetail extends BaseActivity implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener, View.OnClickListener {
    private final String TAG = "ActivitiesDetail";
    /**
     * checkNeedPay compares this against the join button's current text, so the server's status
     * message must match it exactly for that branch to be taken.
     */
    protected static final String GOPAY = "去支付";
    private static final String SIGNPEOPLEFULL = "人数已报满";
    private static final String SIGNCLOSE = "已截止报名";
    /**
     * Written to the join button by initSignButton(ActivityEntity) for logged-out users, and
     * compared in checkNeedPay to choose signUp.
     */
    private static final String SIGNUP = "我要报名";
    /**
     * checkNeedPay compares this with the button text, which comes from the server message, to
     * choose cancelSignUp.
     */
    private static final String SIGNOUT = "取消报名";
    private static final String SIGN_JOIN_UNION = "点击加入联盟并报名";
    private static final String SINGUPFULL = "报名人数已满";
    private static final String FORBIDDENTOCANCEL = "本活动不支持取消及退票";
    /**
     * The message.what value that post_text's worker thread sends to mHandlerRelation after an
     * HTTP 200. It is kept apart from 0, which mHandlerRelation treats as a tip confirm.
     */
    private static final int POST_RESPONSE_SUCCESS = 100;
    /**
     * Activity id from the "id" extra, sent as activity_id in every request here and in the share
     * links. It stays null if the extra is missing.
     */
    private String id; // 活动id
    /**
     * When true, the page shows the entity passed in the intent, makes no network loads and cannot
     * be signed up to.
     */
    private boolean isPreview;
    private ActivityEntity preEntity;
    /**
     * Static, so one value is shared by every instance of this screen and outlives it. In this
     * class it is written only by checkNeedPay.
     */
    private static int optType = -1; // 0. 取消报名 1. 报名
    /**
     * Picks what btn_submit does in preview: show EditActivitiesTip when true, or post
     * PublishActivitiesEvent(0) when false.
     */
    private boolean isEdit;
    private RelativeLayout rl_phone;
    private RelativeLayout rl_people;
    private TextView txt_people;
    private TextView txt_phone;
    private Button btn_join;
    private Button btn_submit;
    private TextView txt_member;
    private WebView txt_activity_des;
    private ImageView img_activty_content;
    /**
     * True between onResume and onStop. TopicClickEvent is ignored while false, so only a visible
     * detail page opens the topic.
     */
    private boolean currentPageIsOpen;
    private GridView gr_heads;
    private LinearLayout li_signup;
    private TextView txt_activity_title;
    private ImageView iv_setting;
    private ImageView iv_update;
    private LinearLayout li_des;
    /**
     * The list header, inflated on its own and added with addHeaderView. That is why its child
     * views are looked up through head.findViewById rather than the activity.
     */
    private View head;
    private RelativeLayout rl_activities_address;
    private TextView tv_from;
    private TextView txt_time;
    private TextView txt_etime;
    private RelativeLayout rl_etime;
    private LinearLayout ll_to_union;
    private TextView txt_vs;
    private TextView txt_rule;
    private TextView txt_more;
    private TextView txt_addre;
    private TextView txt_take;
    private ActivitiesImpl impl;
    private ServiceImpl serviceImpl;
    private UnionImpl unionImpl;
    private AutoListView mlv;
    /**
     * Organizer role string from the detail. "0" or "2" shows the edit icon and, together with
     * need_sign_in, the sign-in counts.
     */
    private String level;
    private String need_sign_in;
    /**
     * Latest loaded detail. It is null until fillHead runs, and onJoinActivity and
     * onPublishFeedForActivities check for that.
     */
    private ActivityEntity entity;
    private RelativeLayout rl_vs;
    private RelativeLayout rl_rule;
    /**
     * Status type from the last isAllowedSignUp answer, parsed in
     * initSignButton(SignStatusEntity). checkNeedPay uses 6 and 7, and signUp uses 5 and 6.
     */
    private int signStatus;
    private View v_line_etime;
    private boolean isHasSingUpTime;
    private RelativeLayout rl_activity_like;
    private ImageView img_match_type;
    private String isVip;
    /**
     * "1" shows the offline split as a total amount and "0" as a per-person amount; it is only
     * read for charge_type "1".
     */
    private String isTotal;
    /**
     * Pending order number, taken from the status data content when the type is 7 and passed to
     * OrderPayActivity.
     */
    private String orderNo;
    private String msg;
    private boolean isFromMsg;
    private RelativeLayout rl_people_limit;
    private TextView txt_people_limit;
    private Context mContext;
    /**
     * Set to true by status 6 and never cleared here. It enables the joined-alliance toasts in
     * checkNeedPay and signUp.
     */
    private boolean isNeedJoin;
    /**
     * option1 is the display option used for the activity banner in fillHead.
     */
    private DisplayImageOptions option1 = ImageOptionsUtil.getOption(100);
    private DisplayImageOptions option2 = ImageOptionsUtil.getOption(2);
    private ImageButton ib_comment;
    /**
     * Backing list of grAdapter. fillSignUpList clears and refills this same instance so that each
     * adapter built in fillHead sees the update.
     */
    private List<SignUser> signUsers = new ArrayList<SignUser>();
    private SingActivityHeadsAdapter grAdapter;
    /**
     * Backing list of the feed adapter. A refresh replaces its content and a load-more appends to
     * it; topic clicks and comment events also search it.
     */
    private List<FeedEntity> list = new ArrayList<FeedEntity>();
    /**
     * Inflated in onCreate separately from setContentView, so these views are a detached copy and
     * not the ones on screen.
     */
    public View rootView;
    private Button btn_edit_activities;
    private ActivitiesFeedAdapter adapter;
    private FeedRequestImpl feedImpl;
    private Button btn_activity_like;
    private String needPayPrice;
    private boolean isNeedPay;//是否收费
    private boolean isSingleGoods;//是否是单类商品收费  单类商品可编辑数量
    private List<SkuInfo> sku_info;
    private String url;
    /**
     * mName, mAddress and mTime start empty, are set by fillHead, and are forwarded to the order
     * and payment screens.
     */
    private String mName = "";
    private String mAddress = "";
    private String mTime = "";
    /**
     * Chooses what a confirm on a user-info tip does: 1017, 1018 and 1019 open profile or alliance
     * forms, and any other value calls signUp. showDialog sets it from the server code and
     * cancelSignUp sets it to 0.
     */
    private int mCurrentEvent;
    /**
     * Created on the first preview submit in edit mode, then reused.
     */
    private EditActivitiesTip mEditActivitiesTip;

    /**
     * Created without a Looper while the activity is built, so messages from the Tip and
     * EditActivitiesTip views given this handler run on the main thread. A what of 0 is a confirm,
     * 1 is a cancel, and 11 to 14 are edit notification choices.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // One event is built for every message but posted only for 11 to 14, which map to
            // notify types "1" to "4".
            PublishActivitiesEvent event = new PublishActivitiesEvent(0);
            switch (msg.what) {
                case 0:// 提示框确认
                    // 1017, 1018 and 1019 are the checkUserInfo error codes that showDialog stores
                    // in mCurrentEvent.
                    if (mCurrentEvent == 1017) {
                        Intent intent = new Intent(ActivitiesDetail.this, RealUserInfoActivity.class);
                        startActivity(intent);
                    } else if (mCurrentEvent == 1018) {
                        Intent intent = new Intent(ActivitiesDetail.this, ApplyJoinUnionForm2Activity.class);
                        intent.putExtra("open_type", "4");
                        // The organizer's org code identifies the alliance that the form applies
                        // to.
                        intent.putExtra("aliance_id", entity.getOrg_code());
                        startActivity(intent);
                    } else if (mCurrentEvent == 1019) {
                        Intent intent = new Intent(ActivitiesDetail.this, ApplyJoinUnionUpdateActivity.class);
                        intent.putExtra("open_type", "4");
                        intent.putExtra("id", entity.getOrg_code());
                        startActivity(intent);
                    } else {
                        signUp();
                    }
                    // The tap handler disabled btn_join, so both confirm and cancel enable it
                    // again; without this the button would stay dead after the dialog.
                    btn_join.setEnabled(true);
                    break;

                case 1:// 提示框取消
                    btn_join.setEnabled(true);
                    break;

                // 编辑活动的通知类型
                case 11:
                    // Subscribers receive a PublishActivitiesEvent with code 0 whose notify type
                    // tells them which edit notice was chosen.
                    event.setmEditNotifyType("1");
                    EventBus.getDefault().post(event);
                    break;

                case 12:
                    event.setmEditNotifyType("2");
                    EventBus.getDefault().post(event);
                    break;

                case 13:
                    event.setmEditNotifyType("3");
                    EventBus.getDefault().post(event);
                    break;

                case 14:
                    event.setmEditNotifyType("4");
                    EventBus.getDefault().post(event);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView = LayoutInflater.from(this).inflate(
                R.layout.activity_activities_detail, null);
        setContentView(R.layout.activity_activities_detail);
        // The request helpers must exist before initView and onResume, which trigger loads that
        // use them.
        impl = new ActivitiesImpl();
        serviceImpl = new ServiceImpl();
        unionImpl = new UnionImpl();
        mContext = this;
        initIntent();
        initView();
        // In preview, onResume returns before any loading, so the header is filled here from the
        // entity in the intent.
        if (isPreview) {
            fillHead(preEntity);
        }
    }

    /**
     * 话题点击事件(打开对应话题详情)
     *
     * @param event
     */
    public void onEventMainThread(TopicClickEvent event) {
        // Code 1 means a topic was clicked. The page-open check keeps hidden instances of this
        // screen from also opening the topic.
        if (event.code == 1 && currentPageIsOpen) {
            String topicName = event.topicName;
            String id = "";
            boolean isBreak = false;
            // Searches the feeds in list order and stops at the first topic whose text equals the
            // clicked name. If nothing matches, id stays "" and the topic page still opens with an
            // empty id.
            for (int i = 0; i < list.size() && !isBreak; i++) {
                FeedEntity feedEntity = list.get(i);
                List<TopicEntity> topic_list = feedEntity.getTopic_list();
                for (int j = 0; j < topic_list.size(); j++) {
                    TopicEntity topicEntity = topic_list.get(j);
                    String topic = topicEntity.getTopic();
                    if (topicName.equals(topic)) {
                        id = topicEntity.getId();
                        isBreak = true;
                        break;
                    }
                }
            }
            Log.e("yufs", "话题id=" + id + ",话题name=" + topicName);
            Intent intent = new Intent(this, TopicDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }


    private void initIntent() {
        // Without an "id" extra, id stays null and is sent that way in every request.
        if (getIntent().hasExtra("id")) {
            id = getIntent().getStringExtra("id");
        }
        isPreview = getIntent().getBooleanExtra("isPreview", false);
        if (isPreview) {
            // The preview entity is only read when isPreview is set, and fillHead ignores a null
            // entity.
            preEntity = (ActivityEntity) getIntent().getSerializableExtra(
                    "info");
        }
        isEdit = getIntent().getBooleanExtra("isEdit", false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // btn_join, iv_setting, iv_update, ib_comment and btn_submit belong to the activity
        // layout; the other views belong to the list header.
        iv_setting = (ImageView) findViewById(R.id.txt_setting);
        iv_update = (ImageView) findViewById(R.id.iv_update);
        txt_people = (TextView) findViewById(R.id.txt_people);
        rl_people = (RelativeLayout) findViewById(R.id.rl_people);

        mlv = (AutoListView) findViewById(R.id.lv_activities_detail);
        head = LayoutInflater.from(this).inflate(R.layout.activities_details_head, null);
        txt_activity_title = (TextView) head.findViewById(R.id.txt_activity_title);
        tv_from = (TextView) head.findViewById(R.id.tv_from);
        txt_take = (TextView) head.findViewById(R.id.txt_take);
        txt_addre = (TextView) head.findViewById(R.id.txt_addre);
        txt_time = (TextView) head.findViewById(R.id.txt_time);
        txt_etime = (TextView) head.findViewById(R.id.txt_etime);
        ll_to_union = (LinearLayout) head.findViewById(R.id.ll_to_union);
        txt_activity_des = (WebView) head.findViewById(R.id.txt_activity_des);
        // 报名人员
        txt_member = (TextView) head.findViewById(R.id.txt_member);
        // 活动规则
        txt_rule = (TextView) head.findViewById(R.id.txt_rule);
        txt_vs = (TextView) head.findViewById(R.id.txt_vs);
        txt_phone = (TextView) head.findViewById(R.id.txt_phone);
        btn_join = (Button) findViewById(R.id.btn_join);
        rl_activities_address = (RelativeLayout) head.findViewById(R.id.rl_activities_address);
        img_activty_content = (ImageView) head.findViewById(R.id.img_activty_content);
        gr_heads = (GridView) head.findViewById(R.id.gr_heads);

        img_match_type = (ImageView) head.findViewById(R.id.img_match_type);
        btn_edit_activities = (Button) head.findViewById(R.id.btn_edit_activities);
        // The header's edit button and iv_update both open PublishActivities in edit mode with
        // request code 10.
        btn_edit_activities.setOnClickListener(toEditActivities());
        rl_vs = (RelativeLayout) head.findViewById(R.id.rl_vs);
        rl_rule = (RelativeLayout) head.findViewById(R.id.rl_rule);
        rl_phone = (RelativeLayout) head.findViewById(R.id.rl_phone);
        li_signup = (LinearLayout) head.findViewById(R.id.li_signup);
        li_des = (LinearLayout) head.findViewById(R.id.li_des);
        rl_people_limit = (RelativeLayout) head.findViewById(R.id.rl_people_limit);
        txt_people_limit = (TextView) head.findViewById(R.id.txt_people_limit);
        txt_more = (TextView) head.findViewById(R.id.txt_more);
        v_line_etime = head.findViewById(R.id.v_line_etime);
        rl_etime = (RelativeLayout) head.findViewById(R.id.rl_etime);
        ib_comment = (ImageButton) findViewById(R.id.ibt_publish_activities_feed);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        // The header must be added before setAdapter because older ListView versions reject
        // addHeaderView after an adapter is set.
        mlv.addHeaderView(head);

        adapter = new ActivitiesFeedAdapter(this, list);
        mlv.setAdapter(adapter);

        // The join button has its own listener; the other clickable views share onClick(View),
        // which switches on the view id.
        btn_join.setOnClickListener(onJoinActivity());
        ll_to_union.setOnClickListener(this);
        iv_update.setOnClickListener(this);
        rl_activities_address.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("活动详情");
        MobclickAgent.onResume(this);
        currentPageIsOpen = true;
        if (isPreview) {
            return;
        }
        // Detail, feed and sign status reload every time the page comes back to the front, so
        // changes made on the edit or payment screens show up. When logged in, onRefresh also
        // calls checkSignUp, so two status requests go out and initSignButton applies whichever
        // answer arrives last.
        getData();
        onRefresh();
        if (MyApplication.getInstance().isLogin()) {
            checkSignUp();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop rather than onPause.
        currentPageIsOpen = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("活动详情");
        MobclickAgent.onPause(this);
    }

    public void onShareActivity(View v) {
        // entity must already be loaded because its logo, name and organizer fill the share card.
        // The share link is built from the activity id.
        UMWeb web = new UMWeb("http://admin.league.example/online/webapp/activity/activityDetail?id=" + id);
        UMImage image = new UMImage(this, entity.getLogo_url());
        web.setTitle(entity.getActivity_name());
        web.setThumb(image);
        web.setDescription(entity.getName() + "的活动，欢迎报名围观。");
        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setCallback(shareListener).open();
    }

    /**
     * Only reports the outcome of onShareActivity with a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ActivitiesDetail.this, "成功了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ActivitiesDetail.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ActivitiesDetail.this, "取消了", Toast.LENGTH_SHORT).show();
        }
    };

    private void getData() {
        // Adds flag "1" and the activity id to the base parameters. On success the detail goes to
        // fillHead; on error the server text is shown, or a reload hint when the text is empty.
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("flag", "1");
        map.put("activity_id", id);
        impl.getActivitiesDetail(map, new OnLoadDataFinished<ActivitiesResponse>() {

            @Override
            public void onSucces(ActivitiesResponse t) {
                fillHead(t.getData());
            }

            @Override
            public void onError(String e) {
                ToastMgr.showShort(ActivitiesDetail.this, TextUtils.isEmpty(e) ? "加载异常,请刷新当前界面再操作" : e);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fillHead(ActivityEntity item) {
        if (item == null) {
            return;
        }
        sku_info = item.getSku_info();
        if (!isPreview) {
            iv_setting.setVisibility(View.VISIBLE);
        }
        mlv.setVisibility(View.VISIBLE);

        entity = item;
        // Cached for checkNeedPay. The fields default to "" so comparisons made before the first
        // load do not hit null.
        charge_type = item.getCharge_type();
        org_code = item.getOrg_code();
        // person_limit must be a numeric string when present. Empty, "0" or less hides the limit
        // row, and "20" shows "20人及以内".
        boolean isMemberLimit = !TextUtils.isEmpty(entity.getPerson_limit()) && Integer.valueOf(entity.getPerson_limit()) > 0;
        if (isMemberLimit) {
            rl_people_limit.setVisibility(View.VISIBLE);
            txt_people_limit.setText(entity.getPerson_limit() + "人及以内");
        } else {
            rl_people_limit.setVisibility(View.GONE);
        }
        level = item.getLevel();
        if (!isPreview) {
            // An empty level leaves iv_update's visibility as it was; any level other than "0" or
            // "2" hides it.
            if (!TextUtils.isEmpty(level)) {
                if (level.equals("0") || level.equals("2")) {
                    iv_update.setVisibility(View.VISIBLE);
                } else {
                    iv_update.setVisibility(View.GONE);
                }
            }
            // The avatar list loads asynchronously, and its callback uses grAdapter, which is
            // created further down in this method.
            getSignUpPeople();
        }
        need_sign_in = item.getNeed_sign_in();
        Log.d(TAG, "活动详情头部信息 " + item.toString());
        tv_from.setText(item.getName());
        mName = item.getActivity_name();
        txt_activity_title.setText(mName);
        mAddress = item.getAddress();
        if (!TextUtils.isEmpty(item.getShort_address())) {
            txt_addre.setText(item.getShort_address() + " " + mAddress);
        } else {
            txt_addre.setText(mAddress);
        }
        Log.d(TAG, "s " + item.getActivity_start_time() + " e " + item.getActivity_end_time());
        // The server sends seconds and TimeUtil receives milliseconds, so "60" becomes 60000.
        // parseLong throws on an empty or non-numeric time.
        mTime = TimeUtil.getActivitiesDate(Long.parseLong(item.getActivity_start_time()) * 1000, Long.parseLong(item.getActivity_end_time()) * 1000);
        txt_time.setText(mTime);
        String closeTime = item.getSign_up_close_time();// 报名截止时间
        // The deadline row is shown only when a close time is set (not "0") and differs from the
        // end time. With close time equal to the end time the row is hidden, since it would repeat
        // the schedule.
        if (!closeTime.equals("0") && !item.getActivity_end_time().equals(closeTime)) {
            rl_etime.setVisibility(View.VISIBLE);
            v_line_etime.setVisibility(View.VISIBLE);
            txt_etime.setText(TimeUtil.getTimeMdHm(Long.parseLong(closeTime) * 1000));
        } else {
            rl_etime.setVisibility(View.GONE);
            v_line_etime.setVisibility(View.GONE);
        }
        String signUpStartTime = item.getSign_up_start_time();
        // Set to true only when a start time is present and not "0"; it is never reset to false
        // here.
        if (!TextUtils.isEmpty(signUpStartTime) && !signUpStartTime.equals("0")) {
            isHasSingUpTime = true;
        }
        // Logged-out button state comes from the entity here. Logged-in state comes later from
        // checkSignUp.
        if (!isPreview) {
            initSignButton(item);
        } else {
            ib_comment.setVisibility(View.GONE);
        }
        String phone = item.getContact_phone();
        String contact_name = item.getContact_name();
        // Name and phone are joined with no separator, for example "Li" and "138" give "Li138".
        // The row hides only when both are empty strings.
        String contact_info = contact_name + phone;
        if (TextUtils.isEmpty(contact_info)) {
            rl_phone.setVisibility(View.GONE);
        } else {
            rl_phone.setVisibility(View.VISIBLE);
            Log.e("ActivitiesDetail", "活动详情的联系人信息======" + contact_info);
            txt_phone.setText(contact_info);
        }
        String des = item.getActivity_content();
        // An empty description hides the section, and des becomes "" so the replacements and
        // parsing below still run.
        if (TextUtils.isEmpty(des)) {
            li_des.setVisibility(View.GONE);
            des = "";
        } else {
            li_des.setVisibility(View.VISIBLE);
        }

        // The two-character text backslash-n becomes <br> before other backslashes are stripped.
        // In the other order, "a\nb" would turn into "anb" instead of "a<br>b".
        if (des.contains("\\n")) {
            des = des.replace("\\n", "<br>");
        }
        if (des.contains("\\")) {
            des = des.replace("\\", "");
        }
        ImageLoader.getInstance().displayImage(item.getActivity_banner(), img_activty_content, option1);
        // When isFromMsg is set, each keyword found in msg (fee, time, name, place) colors the
        // matching header field with bg_title.
        if (isFromMsg) {
            if (msg.contains("费用")) {
                txt_take.setTextColor(getResources().getColor(R.color.bg_title));
            }
            if (msg.contains("时间")) {
                txt_time.setTextColor(getResources().getColor(R.color.bg_title));
            }
            if (msg.contains("名称")) {
                txt_activity_title.setTextColor(getResources().getColor(R.color.bg_title));
            }
            if (msg.contains("地点")) {
                txt_addre.setTextColor(getResources().getColor(R.color.bg_title));
            }
        }
        // Charge type "0" is free, "1" is an offline split shown as total or per person, and "2"
        // is a paid activity whose text lists each SKU.
        if (item.getCharge_type().equals("0")) {
            txt_take.setText("免费");
        } else if ("1".equals(item.getCharge_type())) {
            isTotal = item.getIs_total();
            if ("1".equals(isTotal)) {
                txt_take.setText("线下AA " + "总共¥" + item.getCharge_amount());
            } else if ("0".equals(isTotal)) {
                txt_take.setText("线下AA " + "每人¥" + item.getCharge_amount());
            }
        } else if ("2".equals(item.getCharge_type())) {
            needPayPrice = item.getCharge_amount();//获取参与活动所需要支付的费用
            isNeedPay = true;
            List<SkuInfo> sku_info = item.getSku_info();
            // One SKU or none counts as single goods, whose quantity the avatar and more-people
            // screens let users edit.
            isSingleGoods = sku_info.size() <= 1;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sku_info.size(); i++) {
                SkuInfo skuInfo = sku_info.get(i);
                // A sku_num of "0" prints only name and price; otherwise the remaining count from
                // sku_limit is appended. Every entry but the last ends in a newline, so A ¥10 with
                // num "0" and B ¥20 with num "1" and limit 5 give "A  ¥10\nB  ¥20 余5件".
                if ("0".equals(skuInfo.getSku_num())) {
                    if (i == sku_info.size() - 1) {
                        sb.append(skuInfo.getSku_name() + "  ¥" + skuInfo.getSku_price());
                    } else {
                        sb.append(skuInfo.getSku_name() + "  ¥" + skuInfo.getSku_price() + "\n");
                    }
                } else {
                    if (i == sku_info.size() - 1) {
                        sb.append(skuInfo.getSku_name() + "  ¥" + skuInfo.getSku_price() + " 余" + skuInfo.getSku_limit() + "件");
                    } else {
                        sb.append(skuInfo.getSku_name() + "  ¥" + skuInfo.getSku_price() + " 余" + skuInfo.getSku_limit() + "件\n");
                    }
                }
            }
            txt_take.setText(sb.toString());
        }
        // Rebuilt on every fill so that it gets the current isNeedPay and isSingleGoods. It is
        // bound to the shared signUsers list.
        grAdapter = new SingActivityHeadsAdapter(this, signUsers, isNeedPay, isSingleGoods);
        gr_heads.setAdapter(grAdapter);
        des = getNewContent(des);
        // A null base URL loads the sanitized HTML as a standalone page.
        txt_activity_des.loadDataWithBaseURL(null, des, "text/html", "utf-8", null);//显示数据
        // JavaScript and the "imagelistner" bridge are enabled after loadDataWithBaseURL, and the
        // page loaded here has passed through Jsoup.clean in getNewContent.
        txt_activity_des.getSettings().setJavaScriptEnabled(true);
        txt_activity_des.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        txt_activity_des.setWebViewClient(new MyWebViewClient());
        // Preview locks the join button and shows btn_submit, whose action depends on isEdit.
        if (isPreview) {
            btn_join.setBackgroundColor(getResources().getColor(R.color.gray5));
            btn_join.setEnabled(false);
            btn_join.setText("预览状态不可报名");
            btn_submit.setVisibility(View.VISIBLE);
        }
    }

    private String getNewContent(String htmltext) {
        // Jsoup.clean with the relaxed whitelist drops tags and attributes outside that list
        // before parsing. The parsed result is a full document with html, head and body.
        Document doc = Jsoup.parse(Jsoup.clean(htmltext, Whitelist.relaxed()));
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            // 图片宽度设置为100%，高度自适应
            element.attr("width", "100%").attr("height", "auto");
        }
        Log.d("VACK", doc.toString());
        // Returns the whole document HTML, not only the body content.
        return doc.toString();
    }

    @SuppressLint("NewApi")
    private void initSignButton(ActivityEntity item) {
        String state = item.getIsSignUp();
        if (TextUtils.isEmpty(state)) {
        }
        String endTime = item.getActivity_end_time();// 活动结束时间
        String close = item.getSign_up_close_time();// 报名截止时间
        String s = item.getSign_up_start_time();// 报名开始时间
        // The server times are in seconds, so the current time is divided by 1000 first. With end
        // time 1000, a now of 1001 shows the ended state and 1000 still allows sign-up.
        long now = System.currentTimeMillis() / 1000;
        // 未登录时只按活动结束时间判断能否报名
        if (!MyApplication.getInstance().isLogin()) {
            if (now > Long.parseLong(endTime)) {
                btn_join.setEnabled(false);
                btn_join.setText("活动已结束");
                btn_join.setBackgroundColor(getResources().getColor(R.color.gray5));
            } else {
                btn_join.setEnabled(true);
                btn_join.setText(SIGNUP);
                btn_join.setBackgroundColor(getResources().getColor(R.color.main_color));
            }
        }

    }

    private void getSignUpPeople() {
        // Requests only the first page of six sign-ups for the avatar grid; onMorePeople opens the
        // full list.
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("flag", "1");
        map.put("activity_id", id);
        map.put("currentPage", "1");
        map.put("pageSize", "6");
        impl.getSignList(map, new OnLoadDataFinished<SignListResponse>() {

            @Override
            public void onSucces(SignListResponse t) {
                fillSignUpList(t.getData());
            }

            @Override
            public void onError(String e) {
                // Error "4" hides the sign-up section; other errors leave it as it was.
                if (!TextUtils.isEmpty(e) && e.equals("4")) {
                    li_signup.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Number of users on the returned page, not the overall count, which comes from getTotalNum.
     */
    int total;// 报名总人数

    private void fillSignUpList(SignListResult _resp) {
        // Clears and refills the shared list in place and then notifies grAdapter, so fillHead
        // must already have created that adapter.
        List<SignUser> resp = _resp.getResult();
        signUsers.clear();
        total = resp.size();
        if (total == 0) {
            li_signup.setVisibility(View.GONE);
        } else {
            // 队长或者组织者可查看已签到和已报名人数
            if ("1".equals(need_sign_in) && hasPersonPermission(level)) {
                txt_member.setText("已报名：" + _resp.getTotalNum() + " " + "已签到：" + _resp.getSignInCount());
                txt_more.setText("活动签到 >");
            } else {
                txt_member.setText(String.format("报名人员(已报%s人)", _resp.getTotalNum()));
                txt_more.setText("全部 >");
            }
            li_signup.setVisibility(View.VISIBLE);
            signUsers.addAll(resp);
            grAdapter.notifyDataSetChanged();
            li_signup.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasPersonPermission(String level) {
        // Levels "0" and "2" are the roles with management rights on this page.
        return level.equals("0") || level.equals("2");
    }

    private View.OnClickListener onJoinActivity() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once to block repeated taps. It is enabled again by the null-entity
                // branch, by toCheckUserInfo's error callback, by mHandler's confirm and cancel,
                // and by signUp's callbacks.
                btn_join.setEnabled(false);
                if (entity == null) {
                    ToastMgr.showShort(ActivitiesDetail.this, "加载异常,请刷新当前界面再操作");
                    btn_join.setEnabled(true);
                } else if (!MyApplication.getInstance().isLogin()) {
                    // Logged-out users go to the login flow instead of signing up.
                    GetAuthToken.getAuth(ActivitiesDetail.this);
                } else {
                    toCheckUserInfo();
                }
            }
        };
    }

    private void checkNeedPay() {
        // The order of checks matters. Status 7 means an unpaid order exists and opens payment for
        // it. Paid activities then go to order creation. Only the remaining activities go by the
        // button text.
        if (signStatus == 7) {
            Intent intent = new Intent(this, OrderPayActivity.class);
            intent.putExtra("link_id", id);
            intent.putExtra("mName", mName);
            intent.putExtra("orderNo", orderNo);
            intent.putExtra("mAddress", mAddress);
            intent.putExtra("mTime", mTime);
            intent.putExtra("isActivity", true);
            intent.putExtra("open_type", "4");
            startActivity(intent);
        } else if ("2".equals(charge_type)) {// 需要支付费用的活动
            if (isNeedJoin && signStatus == 6) {
                ToastMgr.showLong(mContext, "加入联盟成功");
            }
            enterSignPay();
        } else {
            String states = btn_join.getText().toString();
            // Status 6 signs up even if the server text is not SIGNUP. Otherwise the choice
            // depends on the button showing exactly SIGNUP or SIGNOUT.
            if (states.equals(SIGNUP) || signStatus == 6) {
                optType = 1;
                signUp();
            } else if (states.equals(SIGNOUT)) {
                optType = 0;
                cancelSignUp();
            } else if (states.equals(GOPAY)) {

            }
        }
    }

    private Tip tipUserInfo;
    private String charge_type = "";
    private String org_code = "";

    /**
     * 验证用户信息，通过后进入报名流程，否则按返回码提示完善信息或加入联盟
     */
    private void toCheckUserInfo() {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("activity_id", entity.getId());
        serviceImpl.checkUserInfo(map, new OnLoadDataFinished<String>() {

            @Override
            public void onSucces(String t) {
                checkNeedPay();
            }

            @Override
            public void onError(String message) {
                btn_join.setEnabled(true);
                // A message of four characters or fewer only re-enables the button. For "Fill in
                // profile1017", code is "1017" and s is "Fill in profile", the text shown in the
                // dialog.
                if (message.length() > 4) {
                    message.length();
                    String code = message.substring(message.length() - 4);
                    String s = message.substring(0, message.length() - 4);
                    if ("1017".equals(code)) {
                        showDialog(s, "1017");
                    } else if ("1018".equals(code)) {
                        showDialog(s, "1018");
                    } else if ("1019".equals(code)) {
                        showDialog(s, "1019");
                    } else if ("1020".equals(code)) {
                    } else if ("1021".equals(code)) {
                        // 1021 opens the alliance application with the organizer's code and name;
                        // 1022 opens the application form with only the code.
                        Intent intent = new Intent(mContext, ApplyJoinUnionActivity.class);
                        intent.putExtra("data", entity.getOrg_code());
                        intent.putExtra("info", entity.getName());
                        startActivity(intent);
                    } else if ("1022".equals(code)) {
                        Intent intent = new Intent(mContext, ApplyJoinUnionFormActivity.class);
                        intent.putExtra("id", entity.getOrg_code());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void applyJoin() {
        // Joins the organizer's alliance in one request. On success it calls onResume directly,
        // which reloads the detail, the feed and the sign status.
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("alliance_id", entity.getOrg_code());
        unionImpl.fastJoinUnion(params, new OnLoadDataFinished<String>() {

            @SuppressLint("NewApi")
            @Override
            public void onSucces(String t) {
                ToastMgr.showShort(mContext, "加入成功");
                onResume();
            }

            @Override
            public void onError(String e) {
                if (!TextUtils.isEmpty(e)) {
                    ToastMgr.showShort(mContext, e);
                }
            }
        });
    }

    private Tip tip;

    /**
     * The tip is built once and reused. mCurrentEvent 0, set on every call, routes its confirm to
     * the else-branch in mHandler, which calls signUp().
     */
    private void cancelSignUp() {
        // Only the first cancel builds the tip and adds it to the window; later calls reuse it.
        if (tip == null) {
            tip = new Tip(this, mHandler);
            tip.setContent("确定取消报名？");
            CommonMethods.addViewInWindowTop(this, tip);
        }
        mCurrentEvent = 0;
        tip.show();
    }

    private void checkSignUp() {
        // On success the server status goes to initSignButton(SignStatusEntity). Errors are
        // ignored, so the button keeps its previous state.
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("activity_id", id);
        impl.isAllowedSignUp(map, new OnLoadDataFinished<SignStatusEntity>() {

            @Override
            public void onSucces(SignStatusEntity item) {
                initSignButton(item);
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void showDialog(String message, String code) {
        // A new tip is built and added to the window top on every call, unlike cancelSignUp's
        // reused tip. The code is stored first so that mHandler's confirm knows which form to
        // open.
        tipUserInfo = new Tip(this, mHandler);
        tipUserInfo.setContent(message);
        tipUserInfo.setButtonContent("再看看", "去完善");
        mCurrentEvent = Integer.parseInt(code);
        CommonMethods.addViewInWindowTop(this, tipUserInfo);
        tipUserInfo.show();
    }

    @SuppressLint("NewApi")
    private void initSignButton(SignStatusEntity _item) {
        // Both text and color come from the server: the message becomes the button label, and the
        // parsed type sets enabled state and color. Integer.valueOf throws on a non-numeric type.
        if (_item == null) {
            return;
        }
        btn_join.setText(_item.getMessage());
        signStatus = Integer.valueOf(_item.getData().getType());
        // Types 0, 6, 7 and 8 enable the button in the main color, 5 enables it in orange, and 1
        // to 4 and 9 disable it in gray. Any other type leaves enabled state and color unchanged.
        switch (signStatus) {
            case 0:
                btn_join.setEnabled(true);

                btn_join.setBackgroundColor(getResources().getColor(R.color.main_color));
                break;

            case 1:
                btn_join.setEnabled(false);
                btn_join.setBackgroundColor(getResources().getColor(R.color.gray5));
                break;

            case 2:
                btn_join.setEnabled(false);
                btn_join.setBackgroundColor(getResources().getColor(R.color.gray5));
                break;

            case 3:
                btn_join.setEnabled(false);
                btn_join.setBackgroundColor(getResources().getColor(R.color.gray5));
                break;

            case 4:
                btn_join.setEnabled(false);
                btn_join.setBackgroundColor(getResources().getColor(R.color.gray5));
                break;

            case 5:
                btn_join.setEnabled(true);
                btn_join.setBackgroundColor(getResources().getColor(R.color.orange));
                break;

            case 6:
                btn_join.setEnabled(true);
                btn_join.setBackgroundColor(getResources().getColor(R.color.main_color));
                isNeedJoin = true;
                break;

            case 7:
                btn_join.setEnabled(true);
                btn_join.setBackgroundColor(getResources().getColor(R.color.main_color));
                // For a pending order, the data content carries the order number that checkNeedPay
                // hands to OrderPayActivity.
                orderNo = _item.getData().getContent();
                break;

            case 8:
                btn_join.setEnabled(true);
                btn_join.setBackgroundColor(getResources().getColor(R.color.main_color));
                break;

            case 9:
                btn_join.setEnabled(false);
                btn_join.setBackgroundColor(getResources().getColor(R.color.gray5));
                break;

            default:
                break;
        }
    }

    private void signUp() {
        // On success the button is enabled again, a join message is shown when the page reached
        // sign-up through status 6, and the avatar list and button status are reloaded. Error "5"
        // sends the user to login; any other non-empty error is shown.
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("activity_id", id);
        impl.signActivity(map, new OnLoadDataFinished<String>() {

            @SuppressLint("NewApi")
            @Override
            public void onSucces(String t) {
                btn_join.setEnabled(true);
                if (isNeedJoin) {
                    if (signStatus == 5) {

                    } else if (signStatus == 6) {
                        ToastMgr.showLong(mContext, "加入联盟成功，报名成功");
                    }
                }
                getSignUpPeople();
                checkSignUp();
            }

            @Override
            public void onError(String e) {
                btn_join.setEnabled(true);
                if (!TextUtils.isEmpty(e)) {

                    if (e.equals("5")) {
                        GetAuthToken.getAuth(ActivitiesDetail.this);
                    } else {
                        ToastMgr.showShort(ActivitiesDetail.this, e);
                    }
                }
            }
        });
    }

    protected void enterSignPay() {
        // Passes the whole entity, which is Serializable, so the order screen can read prices and
        // SKUs without another request.
        Intent intent = new Intent(this, CreateOrderActivity.class);
        intent.putExtra("activity_entity", entity);
        intent.putExtra("open_type", "4");
        intent.putExtra("mName", mName);
        intent.putExtra("mAddress", mAddress);
        intent.putExtra("mTime", mTime);
        startActivity(intent);
    }

    public void onMorePeople(View v) {
        // The more-people screen gets the same role, sign-in and goods flags, so it shows counts
        // and editing the way this page does.
        Intent intent = new Intent(this, MoreSignUpActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("need_sign_in", need_sign_in);
        intent.putExtra("id", id);
        intent.putExtra("isNeedPay", isNeedPay);// 判断人数显示样式
        intent.putExtra("isSingleGoods", isSingleGoods);// 判断单类商品是否可以编辑
        startActivity(intent);
    }

    public void onPublishFeedForActivities(View v) {
        Intent intent = new Intent(this, PublishActivity.class);
        Bundle bundle = new Bundle();
        // Does nothing until the detail has loaded, since the post needs the organizer's org code.
        if (entity != null) {
            bundle.putString("data", entity.getOrg_code());
            bundle.putString("id", id);
            bundle.putString("open_type", "4");// 表示活动动态
            intent.putExtra("activities", bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onLoad() {
        if (!isPreview) {
            // The next page number comes from how many feeds are already loaded. With 20 loaded
            // and a page size of 10 it requests page 3.
            getFeed(1, mlv.getPageSize(), mlv.getCurrentSize()
                    / mlv.getPageSize() + 1);
        } else {
            mlv.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh() {
        if (!isPreview) {
            // Refreshing always requests page 1 and, when logged in, also refreshes the join
            // button.
            getFeed(0, mlv.getPageSize(), 1);
            if (MyApplication.getInstance().isLogin()) {
                checkSignUp();
            }
        } else {
            mlv.onRefreshComplete();
        }
    }

    private void getFeed(final int what, int pageSize, int curPage) {
        // A new request helper is made on every call and replaces the previous one in feedImpl.
        feedImpl = new FeedRequestImpl();
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("currentPage", String.valueOf(curPage));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("activity_id", id);
        map.put("flag", "1");
        LogMgr.d(TAG, "活动feed： " + map.toString());
        feedImpl.getActivitiesFeed(map, new OnLoadDataFinished<FeedListResponse>() {

            @Override
            public void onSucces(FeedListResponse t) {
                List<FeedEntity> tmp = t.getData().getResult();
                // A what of 0 replaces the list after a refresh, and 1 appends a load-more page; a
                // null page changes nothing.
                switch (what) {
                    case 0:// 刷新
                        mlv.onRefreshComplete();
                        // Resets the list view's loaded-size counter before the list is refilled.
                        mlv.setCurrentSize(0);
                        list.clear();
                        if (tmp != null) {
                            list.addAll(tmp);
                        }
                        break;

                    case 1:// 加载更多
                        mlv.onLoadComplete();
                        if (tmp != null) {
                            list.addAll(tmp);
                        }
                        break;

                    default:
                        break;
                }
                // Reports how many items this page returned, 0 when it was null, so the list view
                // can update its paging state.
                mlv.setResultSize(tmp == null ? 0 : tmp.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                // Refresh completion runs on every error, and load completion runs only for
                // load-more, so neither spinner is left running.
                mlv.onRefreshComplete();
                if (what == 1) {
                    mlv.onLoadComplete();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Umeng needs the activity result so that its share and authorization listeners receive
        // answers from the platform apps.
        UMShareAPI.get(this).onActivityResult(arg0, arg1, arg2);
        switch (arg0) {
            default:
                break;
        }
    }


    private View.OnClickListener toEditActivities() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the editor with the current entity. Request code 10 is not handled here,
                // but the page reloads in onResume when it returns.
                Intent intent = new Intent(ActivitiesDetail.this, PublishActivities.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", entity);
                intent.putExtra("edit", bundle);
                startActivityForResult(intent, 10);
            }
        };
    }


    /**
     * Index in list of the feed whose comments are being changed; CommentEvent only adjusts the
     * feed at this index.
     */
    private int mlvPosition;

    public void setPosition(int position) {
        mlvPosition = position;
    }

    public void onEventMainThread(CommentEvent event) {
        // An index beyond the list, for example after a refresh shrank it, leaves the event
        // unhandled.
        if (mlvPosition >= list.size()) {
            return;
        }
        FeedEntity item = list.get(mlvPosition);
        String feedId = item.getFeed_id();
        // Only type "2" comments whose object id matches the feed at mlvPosition change the count.
        // A delete turns "3" into "2" and an add turns it into "4".
        if (event.comment_type.equals("2") && event.comment_object_id.equals(feedId)) {
            int total;
            if (event.isDel) {
                total = Integer.valueOf(item.getCommentCount()) - 1;
            } else {
                total = Integer.valueOf(item.getCommentCount()) + 1;
            }

            item.setCommentCount(total + "");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 预览状态下收到发布事件时关闭页面
     *
     * @param event
     */
    public void onEventMainThread(PublishActivitiesEvent event) {
        // Code 1 closes only preview pages. This page's own PublishActivitiesEvent has code 0.
        if (event.code == 1) {
            if (isPreview) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_to_union:
                // Opens the organizing alliance's page, found by the entity's org code.
                intent = new Intent(this, UnionMainActivity.class);
                intent.putExtra("id", entity.getOrg_code());
                startActivity(intent);
                break;

            case R.id.rl_activities_address:
                Intent intentAddress = new Intent(this, ActivitiesAddressInMapActivity.class);
                // A latitude at or below zero, including "0", shows the no-navigation toast.
                // parseDouble throws on an empty latitude.
                if (Double.parseDouble(entity.getLatitude()) > 0) {
                    intentAddress.putExtra("latitude", entity.getLatitude());
                    intentAddress.putExtra("longitude", entity.getLongitude());
                    intentAddress.putExtra("activitiesName", entity.getActivity_name());
                    intentAddress.putExtra("address", mAddress);
                    intentAddress.putExtra("markerName", entity.getShort_address());
                    startActivity(intentAddress);
                } else {
                    ToastMgr.showShort(this, "该活动暂不支持导航");
                }


                break;

            case R.id.iv_update:
                Intent intentUpdate = new Intent(this, PublishActivities.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", entity);
                intentUpdate.putExtra("edit", bundle);
                startActivityForResult(intentUpdate, 10);
                break;

            case R.id.btn_submit:
                // btn_submit is shown only in preview, where isEdit chooses between the edit
                // notice dialog and publishing directly.
                if (isEdit) {
                    if (mEditActivitiesTip == null) {
                        mEditActivitiesTip = new EditActivitiesTip(this, mHandler);
                        CommonMethods.addViewInWindowTop(this, mEditActivitiesTip);
                    }
                    mEditActivitiesTip.show();
                } else {
                    PublishActivitiesEvent event = new PublishActivitiesEvent(0);
                    EventBus.getDefault().post(event);
                }
                break;
        }
    }

    /**
     * wechat_url, feed_id and content are kept from the last RelationFeedToThirdEvent for the
     * WeChat share and the Weibo posts.
     */
    private String wechat_url;
    private String feed_id;
    private String content;

    public void onEventMainThread(RelationFeedToThirdEvent event) {
        // url is copied before the code check, so it is replaced by every event of this type. A
        // non-empty url makes the Weibo post include its image.
        url = event.url;
        if (event.code == 1) {
            // Only open type "4" posts are handled here. Types 1, 2 and 3 decide which prompts
            // appear.
            if ("4".equals(event.getOpen_type())) {
                // 获取传递过来的数据
                feed_id = event.getFeed_id();
                content = event.content;
                if ("1".equals(event.getType())) {
                    wechat_url = event.getLink_url();
                    Log.e("yufs", "发布动态第一张本地图片地址：" + event.getUrl());
                    // tipRelation is created once and shared by all three types; its current event
                    // records which step a confirm belongs to.
                    if (tipRelation == null) {
                        tipRelation = new Tip(this, mHandlerRelation);
                        CommonMethods.addViewInWindowTop(this, tipRelation);
                    }
                    // Type 1 resets the text every time because the shared tip may still show the
                    // Sina prompt.
                    tipRelation.setContent(getResources().getString(R.string.tips_relation_wechat));
                    // In the type 1 chain, cancelling the WeChat prompt moves on to the Sina
                    // prompt instead of ending the flow.
                    tipRelation.setOnTipCancelListener(new Tip.OnTipCancelListener() {
                        @Override
                        public void onCancel() {
                            if (tipRelation.getCurrentEvent() == 1) {
                                tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                                tipRelation.setCurrentEvent(3);
                                tipRelation.show();
                            }
                        }
                    });
                    tipRelation.setCurrentEvent(1);
                    tipRelation.show();
                } else if ("2".equals(event.getType())) {
                    wechat_url = event.getLink_url();
                    Log.e("yufs", "发布动态第一张本地图片地址：" + event.getUrl());
                    if (tipRelation == null) {
                        tipRelation = new Tip(this, mHandlerRelation);
                        CommonMethods.addViewInWindowTop(this, tipRelation);
                    }
                    tipRelation.setContent(getResources().getString(R.string.tips_relation_wechat));
                    // Type 2 offers only WeChat; its cancel listener is not replaced here.
                    tipRelation.setCurrentEvent(2);
                    tipRelation.show();
                } else if ("3".equals(event.getType())) {
                    if (tipRelation == null) {
                        tipRelation = new Tip(this, mHandlerRelation);
                        CommonMethods.addViewInWindowTop(this, tipRelation);
                    }
                    // Type 3 goes straight to the Sina prompt.
                    tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                    tipRelation.setCurrentEvent(3);
                    tipRelation.show();
                }
            }
        }
    }

    private Tip tipRelation;

    /**
     * Handles tipRelation results. A what of 0 is a confirm: step 3 starts Sina authorization and
     * steps 1 and 2 share the post to WeChat Moments. POST_RESPONSE_SUCCESS from post_text is only
     * logged.
     */
    private Handler mHandlerRelation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (tipRelation.getCurrentEvent() == 3) {//发布新浪绑定
                        UMShareAPI.get(ActivitiesDetail.this).doOauthVerify(ActivitiesDetail.this, SHARE_MEDIA.SINA, authListener);
                    } else if (tipRelation.getCurrentEvent() == 2 || tipRelation.getCurrentEvent() == 1) {//分享动态到微信朋友圈
                        UMWeb web = new UMWeb(wechat_url);
                        // The app logo is the thumbnail unless the post had a local image, in
                        // which case that file is used.
                        UMImage image = new UMImage(ActivitiesDetail.this, R.drawable.app_logo);
                        if (!TextUtils.isEmpty(url)) {
                            image = new UMImage(ActivitiesDetail.this, new File(url));
                        }
                        String nickName = MyApplication.getInstance().sharedPreferencesFactory.getUserName();
                        // The share title names the current user from stored preferences, and the
                        // post text becomes the description.
                        web.setTitle("快来围观" + nickName + "的一条动态");//标题
                        web.setThumb(image);
                        web.setDescription(content);//描述
                        new ShareAction(ActivitiesDetail.this).withMedia(web)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListenerRelation).share();

                    }
                    break;
                case POST_RESPONSE_SUCCESS:
                    Log.e("yufs", "微博信息同步成功");
                    break;
            }
        }
    };


    //友盟回调
    private UMShareListener shareListenerRelation = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // After a WeChat share in the type 1 chain, success moves on to the Sina prompt; in
            // type 2, success closes this page.
            if (tipRelation.getCurrentEvent() == 1) {
                if (tipRelation == null) {
                    tipRelation = new Tip(ActivitiesDetail.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(ActivitiesDetail.this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                tipRelation.setCurrentEvent(3);
                tipRelation.show();
            } else if (tipRelation.getCurrentEvent() == 2) {
                finish();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ActivitiesDetail.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
            // In the type 1 chain a failed WeChat share still moves on to the Sina prompt, after a
            // failure toast.
            if (tipRelation.getCurrentEvent() == 1) {
                if (tipRelation == null) {
                    tipRelation = new Tip(ActivitiesDetail.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(ActivitiesDetail.this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                tipRelation.setCurrentEvent(3);
                tipRelation.show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancelled WeChat share in the type 1 chain also moves on to the Sina prompt.
            if (tipRelation.getCurrentEvent() == 1) {
                if (tipRelation == null) {
                    tipRelation = new Tip(ActivitiesDetail.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(ActivitiesDetail.this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                tipRelation.setCurrentEvent(3);
                tipRelation.show();
            }
        }
    };

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The dialog is shown while authorization runs and is closed in every end callback.
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            // Only Sina results post anything. The access token returned by authorization signs
            // the Weibo request.
            if (platform == SHARE_MEDIA.WEIXIN) {

            } else if (platform == SHARE_MEDIA.SINA) {
                Log.e("yufs", "授权信息获取成功");
                if (!TextUtils.isEmpty(url)) {// 动态含有图片

                    // The status is the post text with every "#" removed, followed by the feed
                    // detail link for feed_id, so "#run# today" becomes "run today" plus the link.
                    String s = content.replaceAll("#", "");
                    s = s + "http://admin.league.example/online/webapp/feed/feedDetail?id=" + feed_id;
                    String access_token = data.get("access_token");
                    String[] ss = {s, access_token};
                    LogMgr.e("yufs", "新浪发布动态时已获取access_token");

                    Map<String, Object> map = new HashMap<>();
                    map.put("access_token", access_token);
                    map.put("status", s);

                    File file = new File(url);

                    // With a local image the status goes as a multipart upload that includes the
                    // file.
                    post_file("https://api.weibo.com/2/statuses/share.json", map, file);
                } else {
                    //仅文字动态
                    Map<String, String> map = new HashMap<>();
                    String access_token = data.get("access_token");
                    LogMgr.e("yufs", "新浪发布动态时已获取access_token");

                    map.put("access_token", access_token);
                    // Text-only posts go form-encoded, and post_text builds the status text
                    // itself.
                    post_text("https://api.weibo.com/2/statuses/share.json", map);

                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(ActivitiesDetail.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(ActivitiesDetail.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };


    protected void post_file(String url, Map<String, Object> map, File file) {
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file != null) {
            // MediaType.parse() 里面是上传的文件类型。
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            // 参数分别为， 请求key ，文件名称 ， RequestBody
            requestBody.addFormDataPart("pic", file.getName(), body);
        }
        if (map != null) {
            // map 里面是请求中所需要的 key 和 value
            for (Map.Entry entry : map.entrySet()) {
                requestBody.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(requestBody.build()).tag(this).build();
        // readTimeout("请求超时时间" , 时间单位);
        client.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build().newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("yfs", "发布失败onFailure" + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body can be read once; both branches read it only to log it.
                            String str = response.body().string();
                            Log.e("yufs", response.message() + " , body " + str);
                        } else {
                            Log.e("yufs", response.message() + " error : body " + response.body().string());
                        }

                    }
                });
    }

    //新浪发布微博动态不带图片
    private void post_text(final String url, Map<String, String> params) {

        // Builds the same status text as the image path, then encodes it with the token into a
        // form body.
        String s = content.replaceAll("#", "");
        s = s + "http://admin.league.example/online/webapp/feed/feedDetail?id=" + feed_id;

        params.put("status", s);

        // getRequestData URL-encodes the values, so the body is ASCII and the default charset of
        // getBytes does not change it.
        final byte[] data = getRequestData(params, "UTF-8").toString().getBytes();//获得请求体
        // Network I/O cannot run on the main thread, so the POST runs on a new thread and the
        // result returns through mHandlerRelation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL temUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) temUrl.openConnection();
                    connection.setRequestMethod("POST");
                    // Only the connect timeout is set; reading uses the connection's default.
                    connection.setConnectTimeout(5000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data);
                    outputStream.close();
                    int response = connection.getResponseCode();            //获得服务器的响应码

                    // Only HTTP 200 is read and reported to mHandlerRelation; other codes are
                    // logged.
                    if (response == HttpURLConnection.HTTP_OK) {
                        DataInputStream dis = new DataInputStream(
                                connection.getInputStream());
                        String result = dealResponseResult(dis);                     //处理返回的响应结果
                        dis.close();
                        LogMgr.e("yufs", "sina发布成功:" + result);
                        Message message = Message.obtain();
                        message.obj = result;
                        message.what = POST_RESPONSE_SUCCESS;
                        mHandlerRelation.sendMessage(message);
                    } else {
                        Log.e("yufs", "网络请求失败：" + connection.getResponseCode());
                    }
                    // Exceptions skip disconnect and are only printed.
                    connection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Function  :   封装请求体信息
     *
     * @param params
     * @param encode
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // Drops the trailing "&". For an empty map the index is -1 and the exception is
            // caught, so an empty buffer is returned.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * Function :处理服务器的响应结果（将输入流转化成字符串）
     *
     * @param inputStream 服务器的响应输入流
     */
    public static String dealResponseResult(InputStream inputStream) {
        String resultData = null;      //存储处理结果
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }
}
