/*
 * Shows one group-buy's details, its buyer avatars and its feed in a single pull-to-refresh list,
 * whose header carries the group-buy details. Each onResume starts two independent chains: the
 * activity-detail request supplies link_id and level, then the group-buy request fills the header
 * and starts the buyer-list request, while onRefresh reloads the first feed page. Fields such as
 * link_id, level, entity, mStatus and mCanPay are written by these callbacks and read later by the
 * click handlers. The buy, share, publish and union actions therefore depend on those requests
 * having succeeded first.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.GroupBuyEntity;
import com.torverex.qmlm.model.GroupBuyResponse;
import com.torverex.qmlm.model.SkuInfo;
import com.torverex.qmlm.modelimf.ActivitiesImpl;
import com.torverex.qmlm.modelimf.BuyingImpl;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.mywebview.JavascriptInterface;
import com.torverex.qmlm.mywebview.MyWebViewClient;
import com.torverex.qmlm.response.ActivitiesResponse;
import com.torverex.qmlm.response.FeedListResponse;
import com.torverex.qmlm.response.SignListResponse;
import com.torverex.qmlm.response.SignListResult;
import com.torverex.qmlm.response.SignUser;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupBuyDetailActivity extends BaseActivity implements
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener, View.OnClickListener {

    /**
     * Log tag used by both Log and LogMgr calls in this class.
     */
    private static final String TAG = "yufs:GroupBuyDetailActivity";
    private View rootView;
    private View head;
    private GridView gr_heads;
    private SingActivityHeadsAdapter grAdapter;
    private WebView txt_activity_des;
    private ImageView img_activty_content;
    private TextView txt_setting;
    private TextView tv_title;
    private TextView tv_gift;
    private TextView tv_from;
    private TextView tv_shopList;
    private TextView tv_time;
    private TextView tv_number;
    private TextView tv_more;
    private LinearLayout li_signup;
    private LinearLayout ll_to_union;
    private LinearLayout li_des;
    private AutoListView lv_buy_detail;
    private ImageButton ibt_publish_activities_feed;
    private Button btn_gobuy;

    /**
     * Backing list shared with grAdapter; fillSignUpList mutates it in place and then notifies the
     * adapter.
     */
    private List<SignUser> signUsers = new ArrayList<SignUser>();
    /**
     * Backing list for the feed adapter, replaced on refresh and appended to on load-more.
     */
    private List<FeedEntity> list = new ArrayList<FeedEntity>();
    private ActivitiesFeedAdapter adapter;
    private GroupBuyEntity entity;
    private FeedRequestImpl feedImpl;
    private BuyingImpl impl;

    private String id;
    /**
     * mStatus holds the buy status copied in initSignButton ("0" buy, "1" pay), which onClick
     * reads to choose the next screen.
     */
    private String mActivityId = "";
    private String mStatus = "";
    private String openType = "";
    private String link_id = "";
    private String level;
    private ActivitiesImpl activityImpl;
    private FeedRequestImpl feedRequestImpl;
    private Context mContext;
    /**
     * Starts false and becomes true only once the activity-detail request succeeds; the pay branch
     * in onClick checks it.
     */
    private boolean mCanPay;

    /**
     * Reports the outcome of a share started from onShareActivity as a toast, with the error
     * message appended on failure.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(GroupBuyDetailActivity.this, "成功了", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(GroupBuyDetailActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(GroupBuyDetailActivity.this, "取消了", Toast.LENGTH_SHORT).show();
        }
    };
    private DisplayImageOptions option1 = ImageOptionsUtil.getOption(100);
    /**
     * Number of buyer records on the last fetched page; it is not the overall count, which comes
     * from getTotalNum.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_groupbuy_detail, null);
        // The views are found from this content layout, not from rootView.
        setContentView(R.layout.activity_groupbuy_detail);
        mContext = this;

        // initUI must run before setListener because the listeners attach to header views it
        // creates; no data is requested here because onResume does that.
        initUI();
        setListener();
        initData();
    }


    private void setListener() {
        tv_more.setOnClickListener(this);
        btn_gobuy.setOnClickListener(this);
        ll_to_union.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        txt_setting = (TextView) findViewById(R.id.txt_setting);
        lv_buy_detail = (AutoListView) findViewById(R.id.lv_buy_detail);
        ibt_publish_activities_feed = (ImageButton) findViewById(R.id.ibt_publish_activities_feed);

        head = LayoutInflater.from(this).inflate(R.layout.activity_groubuydetail_head, null);
        img_activty_content = (ImageView) head.findViewById(R.id.img_activty_content);
        tv_title = (TextView) head.findViewById(R.id.tv_title);
        tv_from = (TextView) head.findViewById(R.id.tv_from);
        ll_to_union = (LinearLayout) head.findViewById(R.id.ll_to_union);
        tv_shopList = (TextView) head.findViewById(R.id.tv_shopList);
        tv_time = (TextView) head.findViewById(R.id.tv_time);
        tv_number = (TextView) head.findViewById(R.id.tv_number);
        tv_more = (TextView) head.findViewById(R.id.tv_more);
        gr_heads = (GridView) head.findViewById(R.id.gr_heads);
        tv_gift = (TextView) head.findViewById(R.id.tv_gift);
        // The two false flags are passed unchanged to the adapter; avatars are drawn from
        // signUsers.
        grAdapter = new SingActivityHeadsAdapter(this, signUsers, false, false);
        gr_heads.setAdapter(grAdapter);
        li_signup = (LinearLayout) head.findViewById(R.id.li_signup);
        btn_gobuy = (Button) head.findViewById(R.id.btn_gobuy);
        txt_activity_des = (WebView) head.findViewById(R.id.txt_activity_des);
        li_des = (LinearLayout) head.findViewById(R.id.li_des);

        lv_buy_detail.setOnRefreshListener(this);
        lv_buy_detail.setOnLoadListener(this);
        lv_buy_detail.addHeaderView(head);

        adapter = new ActivitiesFeedAdapter(this, list);
        lv_buy_detail.setAdapter(adapter);
    }

    private void initData() {
        // open_type and id come from the launching Intent; id is the activity id used for both the
        // detail and the feed requests.
        openType = getIntent().getStringExtra("open_type");
        id = getIntent().getStringExtra("id");
        impl = new BuyingImpl();
        feedImpl = new FeedRequestImpl();
        feedRequestImpl = new FeedRequestImpl();
        activityImpl = new ActivitiesImpl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("团购详情"); //统计页面
        MobclickAgent.onResume(this);     //统计时长
        getData();
        onRefresh();
    }

    /**
     * First step of the detail chain: fetch the activity to learn its link_id, which is the
     * group-buy id required by every later group-buy request.
     */
    private void getData() {
        // 获取详情
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("flag", "1");
        params.put("activity_id", id);
        activityImpl.getActivitiesDetail(params, new OnLoadDataFinished<ActivitiesResponse>() {

            @Override
            public void onSucces(ActivitiesResponse t) {
                // Only after this point are link_id and level known, so the pay branch and the
                // "more buyers" screen rely on this success.
                mCanPay = true;
                Log.e(TAG, "获取LinkID,可以去支付了");
                link_id = t.getData().getLink_id();
                level = t.getData().getLevel();
                // Chained here rather than from onResume because getGroupBuyInfo needs the link_id
                // just received.
                getGroupBuyInfo();


            }

            @Override
            public void onError(String e) {

            }
        });
    }

    /**
     * Loads the group-buy record by link_id and hands it to fillHead; errors are ignored, leaving
     * the header unfilled.
     */
    protected void getGroupBuyInfo() {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("flag", "1");
        map.put("groupBuyId", link_id);
        impl.getGroupBuyInfo(map, new OnLoadDataFinished<GroupBuyResponse>() {

            @Override
            public void onSucces(GroupBuyResponse t) {
                fillHead(t.getData());
            }

            @Override
            public void onError(String e) {

            }
        });
    }

    /**
     * Requires entity to have been set by fillHead, since the org code is read from it.
     */
    public void onPublishFeedForActivities(View v) {
        Intent intent = new Intent(this, PublishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data", entity.getOrg_code());
        bundle.putString("id", id);
        intent.putExtra("activities", bundle);
        startActivity(intent);
    }

    /**
     * Builds a web share card from the loaded entity (banner as thumbnail, group-buy name as
     * title) and opens the platform chooser with shareListener as callback.
     */
    public void onShareActivity(View v) {
        UMWeb web = new UMWeb("http://share.example/online/webapp/activity/activityDetail?id=" + id);
        UMImage image = new UMImage(this, entity.getGroup_buy_banner());//网络图片
        web.setTitle(entity.getGroup_buy_name());//标题
        web.setThumb(image);  //缩略图
        web.setDescription(entity.getName() + "的活动！快来球迷联盟APP报名参加吧！");//描述

        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setCallback(shareListener)
                .open();
    }

    @Override
    public void onBack(View v) {
        finish();
    }


    /**
     * 填充头部
     */
    protected void fillHead(GroupBuyEntity data) {

        entity = data;
        if (data != null) {
            txt_setting.setVisibility(View.VISIBLE);
            ibt_publish_activities_feed.setVisibility(View.VISIBLE);
            lv_buy_detail.setVisibility(View.VISIBLE);
            getBuyPeople();
            initSignButton(data);//设置是否可以点击，状态
            Log.e(TAG, "详情数据===" + data.toString());
            ImageLoader.getInstance().displayImage(data.getGroup_buy_banner(), img_activty_content, option1);
            tv_from.setText(data.getName());
            tv_title.setText(data.getGroup_buy_name());
            tv_gift.setText(data.getProduct_name());
            List<SkuInfo> sku_info = data.getSku_info();
            // Builds one line per SKU, "name  ¥price", adding " 余limit件" when sku_num is not "0",
            // and a newline after every entry but the last; e.g. A at 10 with num "0" and B at 20
            // with num "3", limit 5, give "A  ¥10\nB  ¥20 余5件".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sku_info.size(); i++) {
                SkuInfo skuInfo = sku_info.get(i);
                if ("0".equals(skuInfo.getSku_num())) {
                    if (i == sku_info.size() - 1) {
                        sb.append(skuInfo.getSku_name() + "  ¥" + skuInfo.getSku_price());
                    } else {
                        sb.append(skuInfo.getSku_name() + "  ¥" + skuInfo.getSku_price() + "\n");
                    }
                } else {
                    if (i == sku_info.size() - 1) {
                        sb.append(skuInfo.getSku_name() + "  ¥" + skuInfo.getSku_price() + " 余"
                                + skuInfo.getSku_limit() + "件");
                    } else {
                        sb.append(skuInfo.getSku_name() + "  ¥" + skuInfo.getSku_price() + " 余"
                                + skuInfo.getSku_limit() + "件\n");
                    }
                }
            }
            tv_shopList.setText(sb.toString());
            tv_time.setText(data.getStart_time() + "-" + data.getClose_time());
            // Times are Unix seconds, multiplied by 1000L for milliseconds; a close time of two
            // characters or fewer is treated as absent, so only the start time plus "开售" is shown.
            String mCloseTime = data.getClose_time();
            if (mCloseTime.length() > 2) {
                tv_time.setText(TimeUtil.getTimeMdHm(Long.parseLong(data.getStart_time()) * 1000L) + "-" + TimeUtil.getTimeMdHm(Long.parseLong(data.getClose_time()) * 1000L));

            } else {
                tv_time.setText(TimeUtil.getTimeMdHm(Long.parseLong(data.getStart_time()) * 1000L) + "开售");
            }

            String des = data.getGroup_buy_desc();
            if (TextUtils.isEmpty(des)) {
                li_des.setVisibility(View.GONE);
                // Reset to empty so the contains and replace calls below work on a non-null
                // string.
                des = "";
            } else {
                li_des.setVisibility(View.VISIBLE);
            }
            // The literal two-character sequence backslash-n becomes an HTML line break, and any
            // remaining backslashes are stripped before rendering.
            if (des.contains("\\n")) {
                des = des.replace("\\n", "<br>");
            }
            if (des.contains("\\")) {
                des = des.replace("\\", "");
            }

            // Rendered as HTML with a null base URL; JavaScript, the "imagelistner" bridge and the
            // custom client are set after the load call.
            txt_activity_des.loadDataWithBaseURL(null, des, "text/html", "utf-8", null);
            txt_activity_des.getSettings().setJavaScriptEnabled(true);
            txt_activity_des.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
            txt_activity_des.setWebViewClient(new MyWebViewClient());
        }
    }

    @SuppressLint("NewApi")
    private void initSignButton(GroupBuyEntity data) {
        //buyStatus 1 可支付  0可购买
        String mBuyStatus = data.getBuyStatus();
        mStatus = mBuyStatus;
        String mCloseTime = data.getClose_time();
        if (mCloseTime.length() > 2) {
            //团购结束时间
            long lCloseTime = Long.parseLong(mCloseTime);
            if (lCloseTime < System.currentTimeMillis() / 1000) {
                btn_gobuy.setEnabled(false);
                btn_gobuy.setText("已结束");
                btn_gobuy.setBackground(getResources().getDrawable(R.drawable.signbtn_status_2));
            } else {
                if ("0".equals(mBuyStatus)) {
                    btn_gobuy.setText("我要购买");
                } else if ("1".equals(mBuyStatus)) {
                    btn_gobuy.setText("去支付");
                }
                btn_gobuy.setEnabled(true);
                btn_gobuy.setBackground(getResources().getDrawable(R.drawable.signbtn_status_1));
            }
        } else {
            if ("0".equals(mBuyStatus)) {
                btn_gobuy.setText("我要购买");
                btn_gobuy.setEnabled(true);
            } else if ("1".equals(mBuyStatus)) {
                btn_gobuy.setText("去支付");
                btn_gobuy.setEnabled(true);
            }
            btn_gobuy.setEnabled(true);
            btn_gobuy.setBackground(getResources().getDrawable(R.drawable.signbtn_status_1));
        }
    }

    /**
     * 获取列表
     */
    private void getBuyPeople() {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("flag", "1");
        map.put("groupBuyId", link_id);
        map.put("currentPage", "1");
        map.put("pageSize", "6");
        impl.getGroupSignList(map, new OnLoadDataFinished<SignListResponse>() {

            @Override
            public void onSucces(SignListResponse t) {
                fillSignUpList(t.getData());
            }

            @Override
            public void onError(String e) {
                if (!TextUtils.isEmpty(e)) {
                    if (e.equals("4")) {
                        li_signup.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Replaces the avatar list with this page; an empty page hides the section, otherwise the
     * label shows the server's total count, which can exceed the six shown.
     */
    protected void fillSignUpList(SignListResult _resp) {
        List<SignUser> resp = _resp.getResult();
        signUsers.clear();
        total = resp.size();
        if (total == 0) {
            li_signup.setVisibility(View.GONE);
        } else {
            tv_number.setText("已购人员：" + _resp.getTotalNum() + "人");
            li_signup.setVisibility(View.VISIBLE);
            signUsers.addAll(resp);
            grAdapter.notifyDataSetChanged();
            li_signup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("团购详情");
        MobclickAgent.onPause(this);
    }

    /**
     * Refresh always requests page 1 with flag 0, so the result replaces the feed.
     */
    @Override
    public void onRefresh() {
        getFeed(0, lv_buy_detail.getPageSize(), 1);
    }

    @Override
    public void onLoad() {
        // Next page is derived from the list's current size, e.g. a current size of 20 with page
        // size 10 requests page 3.
        getFeed(1, lv_buy_detail.getPageSize(), lv_buy_detail.getCurrentSize()
                / lv_buy_detail.getPageSize() + 1);
    }

    /**
     * what selects the handling: 0 replaces the feed and resets the list's size counter, 1
     * appends; either way the received count is reported so the list can decide whether more pages
     * exist.
     */
    private void getFeed(final int what, final int pageSize, final int curPage) {

        feedImpl = new FeedRequestImpl();
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("currentPage", String.valueOf(curPage));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("activity_id", id);
        map.put("flag", "1");
        LogMgr.d(TAG, "团购feed： " + map.toString());
        feedImpl.getActivitiesFeed(map, new OnLoadDataFinished<FeedListResponse>() {

            @Override
            public void onSucces(FeedListResponse t) {
                List<FeedEntity> tmp = t.getData().getResult();
                switch (what) {
                    case 0:
                        lv_buy_detail.onRefreshComplete();
                        lv_buy_detail.setCurrentSize(0);
                        list.clear();
                        if (tmp != null)
                            list.addAll(tmp);
                        break;
                    case 1:
                        lv_buy_detail.onLoadComplete();
                        if (tmp != null)
                            list.addAll(tmp);
                        break;

                    default:
                        break;
                }
                lv_buy_detail.setResultSize(tmp == null ? 0 : tmp.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                // The matching progress indicator is closed on failure so the list can accept
                // another pull or load.
                if (what == 1) {
                    lv_buy_detail.onLoadComplete();
                } else {
                    lv_buy_detail.onRefreshComplete();
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_to_union:
                // Reads the org code from entity, so this needs fillHead to have run.
                String org_id = entity.getOrg_code();
                Intent intentGoUnion = new Intent(mContext, UnionMainActivity.class);
                intentGoUnion.putExtra("id", org_id);
                mContext.startActivity(intentGoUnion);
                break;

            case R.id.tv_more:
                Intent intent = new Intent(this, MoreSignUpActivity.class);
                intent.putExtra("id", link_id);
                intent.putExtra("level", level);
                intent.putExtra("open_type", "1");
                startActivity(intent);
                break;


            case R.id.btn_gobuy:
                // Status "0" opens ordering with the whole entity and stores link_id in
                // MyApplication.id; "1" opens payment only after the detail request succeeded; any
                // other status does nothing.
                if ("0".equals(mStatus)) {
                    Intent intentGoBuy = new Intent(this, CreateOrderActivity.class);
                    intentGoBuy.putExtra("open_type", "1");
                    intentGoBuy.putExtra("buy_entity", entity);//进入下单界面
                    MyApplication.id = link_id;//link_id记录下来
                    startActivity(intentGoBuy);
                } else if ("1".equals(mStatus)) {
                    if (mCanPay) {
                        Intent intentPay = new Intent(this, OrderPayActivity.class);
                        intentPay.putExtra("open_type", "1");
                        intentPay.putExtra("link_id", link_id);
                        startActivity(intentPay);
                    }
                }

                break;
        }
    }
}
