/*
 * Shows one league's feed: a header with the league's name, dates and icon and four shortcut tabs,
 * above a paged list of feed entries. After a publish, it walks the user through syncing that post
 * to WeChat Moments and Sina Weibo. onCreate registers with EventBus, builds the views, then loads
 * league info and the first page. onRefresh and onLoad both go through onLoadData, which fills the
 * list the adapter shows, and EventBus handlers reload it, change a comment count or open a topic.
 * The sync path keeps its state in fields and in a Tip prompt whose current event number sends
 * confirmations through mHandlerRelation to a share or a Weibo login and post.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.LeagueFeedAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.ClickButtonEvent;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.event.DeleteTopicEvent;
import com.torverex.qmlm.event.PublishActivityEvent;
import com.torverex.qmlm.event.RelationFeedToThirdEvent;
import com.torverex.qmlm.event.TopicClickEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.LeagueInfo;
import com.torverex.qmlm.model.TopicEntity;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.modelimf.ServiceImpl;
import com.torverex.qmlm.response.GetFeedLeagueResponse;
import com.torverex.qmlm.response.LeagueInfoResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.widget.RoundPhoto;
import com.torverex.qmlm.widget.Tip;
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

/**
 * Description:联赛动态
 */

public class LeagueFeedActivity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    public View rootView;
    private AutoListView mlv;
    /**
     * Rows shown by the adapter, which gets this object in initView. onLoadData clears it and
     * appends to it in place and then calls notifyDataSetChanged, so the field is never
     * reassigned.
     */
    private List<FeedEntity> list = new ArrayList<>();
    private FeedRequestImpl impl;
    private LeagueFeedAdapter adapter;
    private ImageButton ibt_publish;
    /**
     * League id from the launching intent's "id" extra, sent as league_id by both getLeagueInfo
     * and onLoadData. The header tabs in onClick use MyApplication.league_id instead.
     */
    private String mId;
    private ServiceImpl serviceImpl;
    private TextView tv_1, tv_2, tv_3, tv_4;
    private DisplayImageOptions option1 = ImageOptionsUtil.getOption(100);

    private View head;
    private RoundPhoto img_head;
    private TextView tv_league_time;
    private TextView tv_league_name;
    private Button btn_topic_share;
    /**
     * True from onResume until onStop, so a TopicClickEvent posted while another screen covers
     * this one does not start a second topic screen from here.
     */
    private boolean currentPageIsOpen;//当前页面是否可见



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league_feed);
        // The isRegistered check keeps EventBus from being handed the same subscriber twice, which
        // it rejects. The registration is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A second, separate inflation of the same layout; every view used below is looked up
        // through findViewById on the layout that setContentView attached.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_league_feed, null);
        impl = new FeedRequestImpl();
        serviceImpl = new ServiceImpl();

        // The order matters: setListener and initData both use the views that initView looks up,
        // and initData's callbacks write into the header views.
        initView();
        setListener();
        initData();
    }

    private void initData() {
        // Read before both requests because getLeagueInfo and onRefresh each put it into their
        // parameters as league_id.
        mId = getIntent().getStringExtra("id");
        getLeagueInfo();
        // The first page is loaded through the refresh path (what = 0), so the list is cleared
        // before the rows are added.
        onRefresh();
    }

    /**
     * 联赛详情
     */
    private void getLeagueInfo() {
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("league_id", mId);
        serviceImpl.getLeagueInfo(params, new OnLoadDataFinished<LeagueInfoResponse>() {
            @Override
            public void onSucces(LeagueInfoResponse leagueInfoResponse) {
                fillHead(leagueInfoResponse.getData());
            }

            @Override
            public void onError(String e) {

            }
        });
    }

    /**
     * 填充当前联赛信息
     */
    private void fillHead(LeagueInfo leagueInfo) {
        // The start and end strings are joined with a hyphen, so "A" and "B" display as "A-B".
        tv_league_time.setText(leagueInfo.getLeague_start_time_str() + "-" + leagueInfo.getLeague_end_time_str());
        tv_league_name.setText(leagueInfo.getLeague_name());
        ImageLoader.getInstance().displayImage(leagueInfo.getLeague_icon(), img_head, option1);
    }

    private void initView() {
        ibt_publish = (ImageButton) findViewById(R.id.ibt_publish);
        mlv = (AutoListView) findViewById(R.id.lv_union_main);

        // Header view holding the league info and the four tab texts. It is inflated without a
        // parent and then added to the list as a header row.
        head = LayoutInflater.from(this).inflate(R.layout.head_feed_league, null);
        tv_1 = (TextView) head.findViewById(R.id.tv_1);
        tv_2 = (TextView) head.findViewById(R.id.tv_2);
        tv_3 = (TextView) head.findViewById(R.id.tv_3);
        tv_4 = (TextView) head.findViewById(R.id.tv_4);
        img_head = (RoundPhoto) head.findViewById(R.id.img_head);
        tv_league_time = (TextView) head.findViewById(R.id.tv_league_time);
        tv_league_name = (TextView) head.findViewById(R.id.tv_league_name);
        // Looked up in the activity layout, not in the header, unlike the views above it.
        btn_topic_share = (Button) findViewById(R.id.btn_topic_share);

        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        mlv.addHeaderView(head);
        adapter = new LeagueFeedAdapter(this, list);
        adapter.setData(this,0);
        mlv.setAdapter(adapter);
    }

    private void setListener() {
        ibt_publish.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
    }

    /**
     * Row index that the CommentEvent handler updates. It is set from outside through setPosition
     * and is 0 until then.
     */
    private int mlvPosition;

    public void setPosition(int position) {
        this.mlvPosition = position;
    }

    /**
     * 删除后刷新列表
     *
     * @param event
     */
    public void onEventMainThread(DeleteTopicEvent event) {
        // Only code 1 triggers a reload. It reloads from page 1 and does not remove the one row
        // locally.
        if (event.code == 1) {
            onRefresh();
        }
    }

    /**
     * 评论
     *
     * @param event
     */
    public void onEventMainThread(CommentEvent event) {
        // A comment event is ignored unless mlvPosition indexes a row of list. Only comments of
        // type "2" on that row's feed change its count.
        if (mlvPosition < 0 || mlvPosition >= list.size()) {
            return;
        }
        // Only the single row at mlvPosition is checked, so a comment on any other feed leaves the
        // list unchanged.
        FeedEntity item = list.get(mlvPosition);
        String feedId = item.getFeed_id();
        if (event.comment_type.equals("2") && event.comment_object_id.equals(feedId)) {
            // Count arithmetic on the string field. For example, "5" becomes "4" on a delete and
            // "6" otherwise. A non-numeric count makes Integer.valueOf throw
            // NumberFormatException.
            int total;
            if (event.isDel) {
                total = Integer.valueOf(item.getCommentCount()) - 1;
            } else {
                total = Integer.valueOf(item.getCommentCount()) + 1;
            }
            item.setCommentCount("" + total);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentPageIsOpen = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        currentPageIsOpen = false;
    }

    /**
     * 点击话题
     */
    public void onEventMainThread(TopicClickEvent event) {
        // Topic text is matched against the topic lists of the loaded rows. The first equal
        // TopicEntity in row order gives the id, so duplicates in later rows are never reached.
        if (event.code == 1) {
            if (currentPageIsOpen) {
                String topicName = event.topicName;
                boolean isBreak = false;
                // Stays "" when no loaded row has the clicked topic, and the detail screen is
                // still started with that empty id.
                String id = "";
                //遍历话题集合，将点击的文字所对应的话题id找到
                for (int i = 0; i < list.size(); i++) {
                    // The inner break leaves only the topic loop; this flag stops the outer row
                    // loop on the next pass.
                    if (isBreak)
                        break;
                    List<TopicEntity> topic_list = list.get(i).getTopic_list();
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
                Log.e("feedlog","话题id="+id+",话题name="+topicName);
                Intent intent = new Intent(this, TopicDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }
    }

    /**
     * 发布动态
     *
     * @param event
     */
    public void onEventMainThread(PublishActivityEvent event) {
        // A successful publish (code 1) reloads the list from page 1 so the new entry appears.
        if (event.code == 1) {
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Built before the switch but used only by the four tab cases, which copy the pattern of
        // setting a URL, posting and finishing.
        ClickButtonEvent event = new ClickButtonEvent(1);
        switch (v.getId()) {
            case R.id.ibt_publish://发布
                Intent intent = new Intent(this, PublishActivity.class);
                // The same open_type value is checked in the RelationFeedToThirdEvent handler, so
                // only relation events tagged with it are handled by this screen.
                intent.putExtra("open_type", "14");
                startActivity(intent);
                break;
            case R.id.tv_1://赛程
                String url1 = "http://www.league-app.example/webapp/league/league-schedule?league_id=" + MyApplication.league_id;
                // Each tab posts a ClickButtonEvent carrying a league page address with
                // MyApplication.league_id appended, for any ClickButtonEvent subscriber. finish()
                // then closes this screen.
                event.setUrl(url1);
                EventBus.getDefault().post(event);
                finish();
                break;
            case R.id.tv_2://比分
                String url2 = "http://www.league-app.example/webapp/league/league-scoreboard?league_id=" + MyApplication.league_id;
                event.setUrl(url2);
                EventBus.getDefault().post(event);
                finish();
                break;
            case R.id.tv_3://数据
                String url3 = "http://www.league-app.example/webapp/league/league-personalboard?league_id=" + MyApplication.league_id;
                event.setUrl(url3);
                EventBus.getDefault().post(event);
                finish();
                break;
            case R.id.tv_4://名片
                String url4 = "http://www.league-app.example/webapp/league/league-card?league_id=" + MyApplication.league_id;
                event.setUrl(url4);
                EventBus.getDefault().post(event);
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always requests page 1 with the list's page size.
        onLoadData(0, mlv.getPageSize(), 1);
    }

    @Override
    public void onLoad() {
        // The next page number comes from how many rows are loaded, using integer division. With a
        // page size of 10, a current size of 20 asks for page 3, and 25 also gives 25/10 + 1 = 3.
        onLoadData(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize() + 1);
    }

    /**
     * @param what 0:刷新 1:加载更多
     */
    private void onLoadData(final int what, int pageSize, int curPage) {
        FeedRequestImpl impl = new FeedRequestImpl();
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("league_id", mId);
        //动态类型
        params.put("flag", "1");
        params.put("currentPage", String.valueOf(curPage));
        params.put("pageSize", String.valueOf(pageSize));
        impl.getLeagueFeed(params, new OnLoadDataFinished<GetFeedLeagueResponse>() {

            @Override
            public void onSucces(GetFeedLeagueResponse t) {
                // The result may be null; both branches guard addAll, and setResultSize below
                // reports it as 0.
                List<FeedEntity> tmp = t.getData().getFeedList().getResult();
                switch (what) {
                    case 0:
                        mlv.onRefreshComplete();
                        // The refresh branch ends the pull indicator, resets the list's current
                        // size to 0 and replaces all rows. The load-more branch ends its indicator
                        // and appends the new rows.
                        mlv.setCurrentSize(0);
                        list.clear();
                        if (tmp != null) {
                            list.addAll(tmp);
                        }
                        break;
                    case 1:
                        mlv.onLoadComplete();
                        if (tmp != null) {
                            list.addAll(tmp);
                        }
                        break;
                }
                // Tells the list how many rows this batch brought (0 when null) before the adapter
                // is told to redraw.
                mlv.setResultSize(tmp == null ? 0 : tmp.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                // On failure only the matching progress indicator is ended; the rows already shown
                // stay. A toast appears only when the error text is non-empty.
                switch (what) {
                    case 0:
                        mlv.onRefreshComplete();
                        break;
                    case 1:
                        mlv.onLoadComplete();
                        break;
                }
                if (!TextUtils.isEmpty(e)) {
                    Toast.makeText(LeagueFeedActivity.this, e, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus no longer delivers events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** attention to this below ,must add this**/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The fields below hold state from the last RelationFeedToThirdEvent. The prompt handler, the
     * share listener and the auth listener read them later, after their asynchronous steps return.
     */
    private Tip tipRelation;
    private String url;
    private String feed_id;
    private String content;

    /**
     * 关联第三方平台
     *
     * @param event
     */
    public void onEventMainThread(RelationFeedToThirdEvent event) {
        // url is stored before the code and open_type check, so an event that fails the check
        // still replaces it. Going by its log text, it is the local path of the post's first
        // image, used later as the share thumbnail or Weibo picture.
        url = event.url;
        if (event.code == 1 && "14".equals(event.getOpen_type())) {
            feed_id = event.getFeed_id();
            content = event.content;

            // Type "1" is the first WeChat prompt and sets current event 1. Type "2" is the
            // expired-link prompt and sets 2. Type "3" asks about Sina and sets 3. The handler and
            // the listeners branch on these numbers.
            if ("1".equals(event.getType())) {//关联微信
                wechat_url = event.getLink_url();
                Log.e("feedlog", "发布动态第一张本地图片地址：" + event.getUrl());
                // One Tip is created lazily, added at the top of the window, and reused by every
                // later prompt.
                if (tipRelation == null) {
                    tipRelation = new Tip(this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_wechat));
                // The cancel listener is installed only in this branch but stays on the reused
                // Tip. It acts only while the current event is 1, turning a first WeChat decline
                // into the Sina prompt.
                tipRelation.setOnTipCancelListener(new Tip.OnTipCancelListener() {
                    @Override
                    public void onCancel() {
                        if (tipRelation.getCurrentEvent() == 1) {//第一次点击取消，提示是否关联新浪
                            tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                            tipRelation.setCurrentEvent(3);
                            tipRelation.show();
                        }
                    }
                });
                tipRelation.setCurrentEvent(1);
                tipRelation.show();
            } else if ("2".equals(event.getType())) {//微信账号关联失效
                wechat_url = event.getLink_url();
                Log.e("feedlog", "发布动态第一张本地图片地址：" + event.getUrl());
                if (tipRelation == null) {
                    tipRelation = new Tip(this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_wechat));
                tipRelation.setCurrentEvent(2);
                tipRelation.show();
            } else if ("3".equals(event.getType())) {//关联新浪
                if (tipRelation == null) {
                    tipRelation = new Tip(this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                tipRelation.setCurrentEvent(3);
                tipRelation.show();
            }
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so messages sent from
     * post_text's worker thread are handled on the main thread.
     */
    private Handler mHandlerRelation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://处理关联提示的确认
                    // On confirm, current event 3 starts Sina OAuth, which continues in
                    // authListener. Events 1 and 2 share a web card to WeChat Moments, which
                    // continues in shareListenerRelation.
                    if (tipRelation.getCurrentEvent() == 3){//新浪关联回调
                        UMShareAPI.get(LeagueFeedActivity.this).doOauthVerify(LeagueFeedActivity.this, SHARE_MEDIA.SINA, authListener);
                    }else if (tipRelation.getCurrentEvent() == 2 || tipRelation.getCurrentEvent() == 1) {//微信朋友圈
                        // The card links to wechat_url. Its thumbnail is the app logo unless url
                        // names a local file, which is then used instead; its description is the
                        // post content.
                        UMWeb web = new UMWeb(wechat_url);
                        UMImage image = new UMImage(LeagueFeedActivity.this, R.drawable.app_logo);
                        if (!TextUtils.isEmpty(url)) {
                            image = new UMImage(LeagueFeedActivity.this, new File(url));//本地文件
                        }
                        String nickName = MyApplication.getInstance().sharedPreferencesFactory.getUserName();
                        web.setTitle("快来围观" + nickName + "的一条动态");
                        web.setThumb(image);  //缩略图
                        web.setDescription(content);//描述
                        new ShareAction(LeagueFeedActivity.this).withMedia(web)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListenerRelation)
                                .share();
                    }
                    break;
                // Sent by post_text only after an HTTP 200 from Weibo, and only logged here.
                case POST_RESPONSE_SUCCESS:
                    Log.e("feedlog", "微博信息同步成功");
                    break;
            }
        }
    };
    /**
     * Share outcome for the WeChat step. After a first-time share, error or cancel at current
     * event 1, the Tip moves to the Sina prompt (event 3). A successful share at event 2 closes
     * the screen, and an error at event 2 only shows a toast.
     */
    private UMShareListener shareListenerRelation = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (tipRelation.getCurrentEvent() == 1) {//首次关联微信后，提示是否关联新浪
                if (tipRelation == null) {
                    tipRelation = new Tip(LeagueFeedActivity.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(LeagueFeedActivity.this, tipRelation);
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
            Toast.makeText(LeagueFeedActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
            if (tipRelation.getCurrentEvent() == 1) {//第一次关联
                if (tipRelation == null) {
                    tipRelation = new Tip(LeagueFeedActivity.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(LeagueFeedActivity.this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                tipRelation.setCurrentEvent(3);
                tipRelation.show();
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (tipRelation.getCurrentEvent() == 1) {
                if (tipRelation == null) {
                    tipRelation = new Tip(LeagueFeedActivity.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(LeagueFeedActivity.this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                tipRelation.setCurrentEvent(3);
                tipRelation.show();
            }
        }
    };

    /**
     * Sina login result. A WEIXIN completion does nothing, while a SINA completion posts the feed
     * to Weibo using the access_token returned in data.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            if (platform == SHARE_MEDIA.WEIXIN) {

            } else if (platform == SHARE_MEDIA.SINA) {//access_token
                Log.e("feedlog", "授权信息:" + data.keySet());
                if (!TextUtils.isEmpty(url)) {//带图分享
                    String brr[] = new String[2];
                    String URl = "https://api.weibo.com/2/statuses/share.json";
                    // Every '#' is removed from the content and a feed detail link ending in
                    // feed_id is appended. For example, "#Final# won" becomes "Final won" followed
                    // by the link and the id.
                    String cont = content.replaceAll("#", "");
                    String arl = "http://admin.league-app.example/online/webapp/feed/feedDetail?id=";
                    cont += arl + feed_id;
                    String access_token = data.get("access_token");
                    brr[0] = cont;
                    brr[1] = access_token;
                    LogMgr.e("feedlog", "新浪发布动态时access_token：" + (TextUtils.isEmpty(access_token) ? "无" : "***"));
                    Map<String, Object> map = new HashMap<>();
                    map.put("access_token", access_token);
                    map.put("status", cont);
                    // With an image path the status goes out as a multipart upload that includes
                    // the picture. Without one, post_text sends a form-encoded text status.
                    File file = new File(url);
                    post_file(URl, map, file);
                } else {
                    String URl = "https://api.weibo.com/2/statuses/share.json";
                    Map<String, String> map = new HashMap<>();
                    String access_token = data.get("access_token");
                    LogMgr.e("feedlog", "新浪发布动态时access_token：" + (TextUtils.isEmpty(access_token) ? "无" : "***"));
                    map.put("access_token", access_token);
                    post_text(URl, map);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(LeagueFeedActivity.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(LeagueFeedActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    protected void post_file(String url, Map<String, Object> map, File file) {
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);   //构建要上传其他的参数
        if (file != null) {  //参数分别为， 请求key ，文件名称 ， RequestBody
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);   //创建RequestBody 把上传的文件放入
            requestBody.addFormDataPart("pic", file.getName(), body);
        }
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                requestBody.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(requestBody.build()).tag(this)   //添加标记
                .build();
        OkHttpClient mOkHttpClient = client.newBuilder().readTimeout(5000L, TimeUnit.MILLISECONDS).build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's own threads. Both callbacks only log, and string()
        // reads the whole body, so nothing here touches the UI.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("fdlog", "发布失败onFailure" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    Log.e("feedlog", response.message() + " , body " + str);

                } else {
                    Log.e("feedlog", response.message() + " error : body " + response.body().string());
                }
            }
        });
    }

    /**
     * Message code that mHandlerRelation receives for a successful Weibo text post.
     */
    private static final int POST_RESPONSE_SUCCESS = 100;
    private String wechat_url;

    /**
     * 新浪发布微博--微博文字
     *
     * @param URl
     * @param map 提交参数
     */
    private void post_text(String URl, Map<String, String> map) {
        // Builds the status the same way as the image branch, removing '#' and appending the
        // detail link with feed_id, then encodes the map before the thread starts.
        String cont = content.replaceAll("#", "");
        String arl = "http://admin.league-app.example/online/webapp/feed/feedDetail?id=";
        cont += arl + feed_id;
        map.put("status", cont);
        final StringBuffer data = getRequestData(map, "UTF-8");
        // After URL encoding, the body text is plain ASCII, so the default charset of getBytes
        // gives the same bytes as UTF-8.
        final byte[] tdata = data.toString().getBytes();
        final  String tURl = URl;
        // Network I/O runs on a new thread. Only an HTTP 200 reads the reply and posts
        // POST_RESPONSE_SUCCESS to the handler; other codes and exceptions are only logged, and
        // finally always disconnects.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(tURl);
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");
                    con.setConnectTimeout(5000);         //设置连接超时时间
                    con.setDoOutput(true);                 //打开输出流，以便向服务器提交数据
                    con.setDoInput(true);                 //打开输入流，以便从服务器获取数据
                    con.setUseCaches(false);             //使用Post方式不能使用缓存
                    //设置请求体的类型是文本类型
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream outputStream = con.getOutputStream();
                    outputStream.write(tdata);
                    outputStream.close();
                    int responseCode = con.getResponseCode();
                    if (responseCode == 200) {
                        DataInputStream dis = new DataInputStream(con.getInputStream());
                        String str = dealResponseResult(dis);
                        dis.close();
                        LogMgr.e("feedlog", "sina发布成功:" + str);
                        Message msg = Message.obtain();
                        msg.obj = str;
                        msg.what = POST_RESPONSE_SUCCESS;
                        mHandlerRelation.sendMessage(msg);
                    } else {
                        Log.e("feedlog", "网络请求失败：" + con.getResponseCode());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }

            }
        }).start();

    }

    /*
    * Function  :   封装请求体信息
    * Param     :   params请求体内容，encode编码格式
    */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        // Joins the entries as key=value pairs separated by '&'. Only the values are URL-encoded
        // with the given charset, and the order follows the map's iteration order. For example, a
        // value "a b&c" is written as "a+b%26c".
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // Removes the trailing '&'. With an empty map the index is -1, the exception is
            // caught, and an empty buffer is returned.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /*
    * Function  :   处理服务器的响应结果（将输入流转化成字符串）
    * Param     :   inputStream服务器的响应输入流
    */
    public static String dealResponseResult(InputStream inputStream) {
        // Copies the stream in 1024-byte chunks until read returns -1. On an IOException the bytes
        // read so far are kept. The bytes are decoded with the platform default charset, and
        // closing the stream is left to the caller.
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
