/*
 * Shows one topic's header (icon, name, description) above a paged list of that topic's feeds,
 * fetched through FeedRequestImpl with the topic id taken from the launching Intent. A refresh
 * replaces both the list and the header, while load-more appends the next page, whose number is
 * derived from the list view's current size. EventBus events received on the main thread trigger
 * reloads, open another topic, adjust one row's comment count, or start a share flow after
 * publishing. In that flow the Tip's current event number (1, 2 or 3) drives both the handler and
 * the share listener: a WeChat moments share through ShareAction, then optionally a Sina OAuth
 * followed by a multipart or form POST of a status. A bottom sheet expands and collapses with the
 * scroll direction and the share button.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.TopicFeedAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.event.DeleteTopicEvent;
import com.torverex.qmlm.event.PublishActivityEvent;
import com.torverex.qmlm.event.RelationFeedToThirdEvent;
import com.torverex.qmlm.event.TopicClickEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.TopicEntity;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.response.GetFeedListByTopicResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.widget.AutoListView;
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

public class TopicDetailActivity extends BaseActivity implements View.OnClickListener,AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
    /**
     * Value of msg.what that post_text's worker thread sends to mHandlerRelation after an HTTP
     * 200, so it never collides with case 0 of the handler.
     */
    private static final int POST_RESPONSE_SUCCESS = 100;

    // 话题图标
    private ImageView iv_icon;
    // 话题名称
    private TextView tv_name;
    // 话题描述
    private TextView tv_des;
    // 话题分享按钮
    private Button btn_topic_share;
    // 参加话题按钮
    private Button btn_open_publish;
    /**
     * Created in onCreate before the first onRefresh call, because onLoadData uses it right away.
     */
    private FeedRequestImpl impl;
    // 话题的id
    private String id;
    private AutoListView mlv;
    /**
     * The same instance is handed to the adapter, so clearing or appending here followed by
     * notifyDataSetChanged is what updates the rows; refresh replaces its contents and load-more
     * appends to them.
     */
    private List<FeedEntity> list = new ArrayList<FeedEntity>();
    /**
     * Created lazily by the first share event that needs it and added to the top of the window;
     * its current event number is the state that the handler and the share listener branch on.
     */
    private Tip tipRelation;
    private UnionImpl unionImpl;
    /**
     * wechat_url is the link shared to WeChat moments; all three values are held here because the
     * handler and auth callbacks run later, outside the event method.
     */
    private String feed_id, content,wechat_url;
    // 数据适配器
    private TopicFeedAdapter adapter;
    // 头部视图
    private View head;
    /**
     * Round display options for the topic icon, passing the same logo drawable for each of the
     * three drawable arguments.
     */
    private DisplayImageOptions roundOption = ImageOptionsUtil.getRoundImageOption(R.drawable.img_union_logo, R.drawable.img_union_logo, R.drawable.img_union_logo,0);
    // 底部滑动面板控制对象
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Stays null until the first successful refresh fills the header, and the publish button does
     * nothing while it is null.
     */
    private TopicEntity entity = null;
    /**
     * Overwritten by every RelationFeedToThirdEvent before its code is checked; when empty, the
     * share uses the app logo as thumbnail and Sina gets a text-only post instead of a picture
     * upload.
     */
    private String url;
    public View rootView;
    /**
     * Guards onWindowFocusChanged so that the sheet is expanded only on the first focus gain, not
     * each time focus returns.
     */
    private boolean initialize = false;
    private int mlvPosition;// 保存评论来自listview的哪一项
    /**
     * True between onResume and onStop; several stacked instances of this activity can be
     * registered on EventBus at once, and this flag lets only the visible one react to a topic
     * click.
     */
    private boolean currentPageIsOpent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // Checked first because registering the same subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_topic_detail, null);
        impl = new FeedRequestImpl();
        // The order matters: id must be read before onRefresh sends it, and initView must create
        // mlv before onRefresh asks it for the page size.
        initIntent();
        initView();
        onRefresh();
        setClickOnView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentPageIsOpent=true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        currentPageIsOpent=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 获取传入的话题id
     */
    private void initIntent() {
        id = getIntent().getStringExtra("id");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mlv = (AutoListView) findViewById(R.id.lv_union_main);

        // The header is inflated on its own and added to the list, so the icon, name and
        // description scroll together with the feeds.
        head = LayoutInflater.from(this).inflate(R.layout.head_topic_detail, null);
        iv_icon = (ImageView) head.findViewById(R.id.iv_icon);
        tv_name = (TextView) head.findViewById(R.id.tv_name);
        tv_des = (TextView) head.findViewById(R.id.tv_des);
        // Unlike the header views, these buttons are looked up in the activity layout itself.
        btn_topic_share = (Button) findViewById(R.id.btn_topic_share);
        btn_open_publish = (Button) findViewById(R.id.btn_open_publish);

        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        // Added before setAdapter, which older ListView versions require for header views.
        mlv.addHeaderView(head);
        adapter = new TopicFeedAdapter(this, list);
        adapter.setData(this,0);
        mlv.setAdapter(adapter);

        //加载底部滑动面板
        mBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.tab_layout));
        // A peek height of 0 means the collapsed state hides the sheet entirely.
        mBottomSheetBehavior.setPeekHeight(0);
        //滑动控制bottomspread显示/隐藏
        mlv.setOnScrollDirectionListener(new AutoListView.OnScrollDirectionListener() {

            @Override
            public void onTopScroll() {
                // Only settled states are switched, so a sheet that is dragging or settling is
                // left alone by the scroll callbacks.
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onDownScroll() {
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }

    /**
     * 底部滑动面板默认展开
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!initialize) {
            initialize = true;
            // Expanded here rather than in onCreate so the change happens once the window has
            // focus.
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void onEventMainThread(PublishActivityEvent event) {
        // A code of 1 after publishing reloads page 1 so the new feed appears.
        if (event.code == 1) {
            onRefresh();
        }
    }

    public void onEventMainThread(TopicClickEvent event) {
        // Handled only by the visible instance. The loop finds the first topic in any loaded feed
        // whose name equals the clicked name, and isBreak stops the outer loop too; for example,
        // feeds [A: {x, y}, B: {y}] with "y" clicked take y's id from A. If nothing matches, id
        // stays empty and a new instance is still started with it.
        if (event.code == 1 && currentPageIsOpent) {
            String topicName=event.topicName;
            String id="";
            boolean isBreak=false;
            for (int i = 0; i <list.size()&&!isBreak ; i++) {
                List<TopicEntity> topic_list = list.get(i).getTopic_list();
                for (int j = 0; j < topic_list.size(); j++) {
                    TopicEntity topicEntity = topic_list.get(j);
                    String topic = topicEntity.getTopic();
                    if (topicName.equals(topic)) {
                        id= topicEntity.getId();
                        isBreak=true;
                        break;
                    }
                }
            }
            Log.e("yufs","话题id="+id+",话题name="+topicName);
            Intent intent = new Intent(this, TopicDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    public void onEventMainThread(DeleteTopicEvent refreshEvent) {
        // Reloads from page 1 after a deletion so the removed item disappears.
        if (refreshEvent.code == 1) {
            onRefresh();
        }
    }

    private void setClickOnView() {
        btn_topic_share.setOnClickListener(this);
        btn_open_publish.setOnClickListener(this);
    }

    private void fillDataOnView(TopicEntity topicEntity) {
        String icon_url = topicEntity.getTopic_icon();
        // Kept so the publish button can pass the full topic to PublishActivity.
        this.entity = topicEntity;
        ImageLoader.getInstance().displayImage(icon_url, iv_icon, roundOption);
        tv_name.setText(topicEntity.getTopic());
        tv_des.setText(topicEntity.getDesc());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topic_share:
                // The share button toggles the sheet between expanded and collapsed; other states
                // are left unchanged.
                int state =mBottomSheetBehavior.getState();
                if(state ==BottomSheetBehavior.STATE_EXPANDED){
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }else if(mBottomSheetBehavior.getState() ==BottomSheetBehavior.STATE_COLLAPSED){
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            case R.id.btn_open_publish:
                if (entity != null) {
                    Intent publish = new Intent(TopicDetailActivity.this, PublishActivity.class);
                    // The value "13" is the same open type that the RelationFeedToThirdEvent
                    // handler requires, which ties the share prompts back to this screen.
                    publish.putExtra("open_type", "13");
                    publish.putExtra("topicEntity", entity);
                    startActivity(publish);
                }
                break;
        }
    }

    @Override
    public void onLoad() {
        // The next page number comes from integer division: with a page size of 10 and 20 rows
        // loaded, 20 / 10 + 1 requests page 3; with 25 rows it is also page 3.
        onLoadData(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize() + 1);
    }

    @Override
    public void onRefresh() {
        // 触发自动刷新
        onLoadData(0, mlv.getPageSize(), 1);
    }

    // what: 0 刷新, 1 加载更多
    private void onLoadData(final int what, int pageSize, int curPage) {
        // The request carries the common base parameters plus the topic id, page number and page
        // size; what decides whether the reply replaces or appends.
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("topic_id", id);
        params.put("currentPage", String.valueOf(curPage));
        params.put("pageSize", String.valueOf(pageSize));

        impl.getFeedByTopic(params, new OnLoadDataFinished<GetFeedListByTopicResponse>() {
            @Override
            public void onSucces(GetFeedListByTopicResponse t) {
                // The page result may be null, which both branches treat as an empty page; data
                // and feed list themselves are read without null checks.
                List<FeedEntity> tmp = t.getData().getFeedList().getResult();
                switch (what) {
                    case 0:
                        // On refresh the loaded count is reset to 0 before the list is replaced,
                        // so the next onLoad asks for page 2 again; the header is also refilled
                        // from the returned topic.
                        mlv.onRefreshComplete();
                        mlv.setCurrentSize(0);
                        list.clear();
                        if (tmp != null) {
                            list.addAll(tmp);
                        }
                        TopicEntity topic = t.getData().getTopic();
                        fillDataOnView(topic);

                        break;
                    case 1:
                        // Load-more only appends and leaves the header as it is.
                        mlv.onLoadComplete();
                        if (tmp != null) {
                            list.addAll(tmp);
                        }
                        break;
                }
                // The size of this page alone, 0 when null, is reported to the list view for both
                // refresh and load-more before the rows are redrawn.
                mlv.setResultSize(tmp == null ? 0 : tmp.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                // Any error ends the refresh and load states. The error string "4" also resets
                // the row counts.
                mlv.onRefreshComplete();
                mlv.onLoadComplete();
                if(!TextUtils.isEmpty(e) && e.equals("4")){
                    mlv.onRefreshComplete();
                    mlv.setCurrentSize(0);
                    mlv.setResultSize(0);
                    mlv.onLoadComplete();
                }
            }
        });
    }
    // 保存评论来自listview的哪一项
    public void setPosition(int position) {
        this.mlvPosition = position;
    }

    public void onEventMainThread(CommentEvent event) {
        // Returns early when the saved index is past the end, for example after a refresh brought
        // back fewer rows.
        if (mlvPosition >= list.size()) {
            return;
        }
        FeedEntity item = list.get(mlvPosition);
        String feedId = item.getFeed_id();
        // Only comment type "2" whose object id equals this row's feed id is counted; the string
        // count is parsed, changed by one and stored back, so "5" becomes "4" on delete and "6"
        // otherwise.
        if (event.comment_type.equals("2") && event.comment_object_id.equals(feedId)) {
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
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so a destroyed instance stops receiving events.
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI, which is needed for its OAuth and share callbacks to
        // fire after returning from the other app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(RelationFeedToThirdEvent event) {
        url = event.url;
        // Acts only on code 1 with open type "13". Type 1 prompts WeChat moments and then Sina,
        // type 2 prompts WeChat only, type 3 prompts Sina only.
        if (event.code == 1 && "13".equals(event.getOpen_type())) {
            /* feed_id、content在微博请求授权成功回调中使用，故用
                全局变量将feed_id、content保存下来  */
            feed_id = event.getFeed_id();
            content = event.content;
            // 显示授权分享界面
            if ("1".equals(event.getType())) {
                wechat_url=event.getLink_url();
                Log.e("yufs","发布动态第一张本地图片地址："+ event.getUrl());
                if (tipRelation == null) {
                    tipRelation = new Tip(this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_wechat));
                // Because it checks for event 1, this listener only moves the two-step flow on:
                // cancelling the WeChat prompt switches the same Tip to the Sina prompt as event
                // 3.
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
                // The event number is set before show so that the handler and listeners see it
                // when the user responds.
                tipRelation.setCurrentEvent(1);
                tipRelation.show();
            } else if ("2".equals(event.getType())) {
                wechat_url=event.getLink_url();
                Log.e("yufs","发布动态第一张本地图片地址："+ event.getUrl());
                if (tipRelation == null) {
                    tipRelation = new Tip(this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_wechat));
                tipRelation.setCurrentEvent(2);
                tipRelation.show();
            } else if ("3".equals(event.getType())) {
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
    // 提示事件: 1 微信朋友圈(之后提示新浪), 2 仅微信朋友圈, 3 新浪微博
    private Handler mHandlerRelation = new Handler() {
        // Runs on the main thread, since the handler is created in a field initializer during
        // construction of the activity. Case 0 starts the action for the Tip's current event, and
        // POST_RESPONSE_SUCCESS comes from post_text.
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (tipRelation.getCurrentEvent() == 3) {
                        // Event 3 starts Sina OAuth; the posting continues in
                        // authListener.onComplete once the token arrives.
                        UMShareAPI.get(TopicDetailActivity.this).doOauthVerify(TopicDetailActivity.this, SHARE_MEDIA.SINA, authListener);
                    } else if (tipRelation.getCurrentEvent() == 1 || tipRelation.getCurrentEvent() == 2) {
                        // Events 1 and 2 share a web card: the link is wechat_url, the thumbnail
                        // is the local image file or the app logo when url is empty, the title
                        // holds the user name and the description is content.
                        UMWeb web = new UMWeb(wechat_url);
                        UMImage image = null;
                        //本地路径
                        if (TextUtils.isEmpty(url)) {
                            image = new UMImage(TopicDetailActivity.this, R.drawable.app_logo);
                        } else {
                            image = new UMImage(TopicDetailActivity.this, new File(url));
                        }
                        String nickName = MyApplication.getInstance().sharedPreferencesFactory.getUserName();
                        web.setTitle("快来围观" + nickName + "的一条动态");
                        web.setThumb(image);
                        web.setDescription(content);
                        new ShareAction(TopicDetailActivity.this).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListenerRelation).share();
                    }
                    break;
                case POST_RESPONSE_SUCCESS:
                    // Success of the text post is only logged here.
                    Log.e("yufs","微博信息同步成功");
                    break;
            }
        }
    };
    private UMShareListener shareListenerRelation = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            // After a WeChat result, event 1 moves on to the Sina prompt, while event 2 ends the
            // flow by closing this activity.
            if (tipRelation.getCurrentEvent() == 1) {
                if (tipRelation == null) {
                    tipRelation = new Tip(TopicDetailActivity.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(TopicDetailActivity.this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                tipRelation.setCurrentEvent(3);
                tipRelation.show();
            } else if (tipRelation.getCurrentEvent() == 2) {
                TopicDetailActivity.this.finish();
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A failed WeChat share still advances event 1 to the Sina prompt, as success does,
            // after showing the error message.
            Toast.makeText(TopicDetailActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
            if (tipRelation.getCurrentEvent() == 1) {
                if (tipRelation == null) {
                    tipRelation = new Tip(TopicDetailActivity.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(TopicDetailActivity.this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                tipRelation.setCurrentEvent(3);
                tipRelation.show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancelling the WeChat share also advances event 1 to the Sina prompt.
            if (tipRelation.getCurrentEvent() == 1) {
                if (tipRelation == null) {
                    tipRelation = new Tip(TopicDetailActivity.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(TopicDetailActivity.this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_sina));
                tipRelation.setCurrentEvent(3);
                tipRelation.show();
            }
        }
    };
    /**
     * Receives the Sina OAuth outcome started by the handler; a dialog is shown at start and
     * closed on every outcome.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            if(SHARE_MEDIA.WEIXIN==platform){
            }else if(SHARE_MEDIA.SINA==platform){
                Log.e("yufs","授权信息:"+data.keySet());
                // With a local image path the status is uploaded with the picture through
                // post_file; otherwise post_text sends it as a plain form. The status is content
                // with every '#' removed plus the feed detail link for feed_id, so "#fun# day"
                // with feed id 42 becomes "fun day" followed by a link ending in id=42.
                if (!TextUtils.isEmpty(url)) {
                    String statusText = content.replaceAll("#", "");
                    statusText += "http://feeds.example/online/webapp/feed/feedDetail?id=" + feed_id;
                    String access_token = data.get("access_token");
                    String[] params = {statusText, access_token};
                    Map<String, Object> map = new HashMap<>();
                    map.put("access_token", access_token);
                    map.put("status", statusText);
                    File file = new File(url);
                    // The url parameter of post_file shadows the field, and the field is only used
                    // here to build the File.
                    post_file("https://api.weibo.com/2/statuses/share.json", map, file);
                } else {
                    Map<String, String> map = new HashMap<>();
                    String access_token = data.get("access_token");
                    map.put("access_token", access_token);
                    post_text("https://api.weibo.com/2/statuses/share.json", map);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText( TopicDetailActivity.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText( TopicDetailActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    protected void post_file(String url, Map<String, Object> map, File file) {
        OkHttpClient client = new OkHttpClient();
        // form 表单形式上传
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file != null) {
            // MediaType.parse() 里面是上传的文件类型。
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            // 参数分别为， 请求key ，文件名称 ， RequestBody
            requestBody.addFormDataPart("pic", file.getName(), body);
        }
        if (map != null) {
            // map 里面是请求中所需要的 key 和 value
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                requestBody.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(requestBody.build()).tag(this).build();
        // readTimeout("请求超时时间" , 时间单位);
        client.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("yfs", "发布失败onFailure" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body string can be read only once, so it is read into a local before
                    // logging.
                    String str = response.body().string();
                    Log.e("yufs", response.message() + " , body " + str);
                } else {
                    Log.e("yufs", response.message() + " error : body " + response.body().string());
                }
            }
        });
    }

    /**
     * Completes params with the status text, form-encodes them, and sends them on a new thread
     * with HttpURLConnection; on HTTP 200 it reads the body and posts POST_RESPONSE_SUCCESS to the
     * main-thread handler, and other codes and IO errors are only logged.
     */
    private void post_text(final String url, Map<String, String> params) {
        String statusText = content.replaceAll("#", "");
        statusText += "http://feeds.example/online/webapp/feed/feedDetail?id=" + feed_id;
        params.put("status", statusText);
        // Encoded on the calling thread before the worker starts; URLEncoder output is ASCII, so
        // the platform-default getBytes yields the same bytes as UTF-8.
        final byte[] data = getRequestData(params, "UTF-8").toString().getBytes();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL temUrl = new URL(url);
                    connection = (HttpURLConnection) temUrl.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(5000); //设置连接建立的超时时间
                    connection.setDoOutput(true); //发送POST请求必须设置允许输出
                    connection.setDoInput(true);  //设置是否从HttpUrlConnection读入，默认情况下是true;
                    connection.setUseCaches(false); //Post请求不能使用缓存
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream os = connection.getOutputStream(); //调用HttpURLConnection对象的getOutputStream()方法构建输出流对象
                    try {
                        os.write(data); //用输出流往服务器写入数据
                    } finally {
                        // Closed in finally so the stream is released even when the write throws,
                        // before the response code is read.
                        os.close();
                    }
                    //返回客户端的状态码 ,如果=200,成功
                    if (connection.getResponseCode() == 200) {
                        //获取响应的输入流对象
                        DataInputStream dis = new DataInputStream(connection.getInputStream());
                        String result;
                        try {
                            result = dealResponseResult(dis);
                        } finally {
                            dis.close();
                        }
                        LogMgr.e("yufs", "sina发布成功:" + result);
                        // Message.obtain reuses a pooled message, and sendMessage hands the result
                        // to the handler's thread, where views may be touched.
                        Message message = Message.obtain();
                        message.obj = result;
                        message.what = POST_RESPONSE_SUCCESS;
                        mHandlerRelation.sendMessage(message);
                    } else {
                        Log.e("yufs", "网络请求失败：" + connection.getResponseCode());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        // Disconnect runs on every path, including exceptions, once a connection
                        // was opened.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 对post参数进行编码处理
     *
     * @param params 要发送的参数
     * @param encode 编码
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        // Builds key=value pairs joined by '&', with only values URL-encoded in the given charset;
        // {status: "a b", access_token: "t"} yields "status=a+b&access_token=t", with the pair
        // order following the map's iteration. An empty map makes deleteCharAt(-1) throw, which is
        // caught, and an empty buffer is returned.
        StringBuffer stringBuffer = new StringBuffer();  //存储封装好的请求体信息
        try {
            for(Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * 处理服务器的响应结果（将输入流转化成字符串）
     *
     * @param inputStream 服务器的响应输入流
     */
    public static String dealResponseResult(InputStream inputStream) {
        // Copies the stream in 1024-byte chunks until read returns -1; an IOException stops the
        // copy and keeps the bytes read so far. The bytes are decoded with the platform default
        // charset, and the stream is left open for the caller to close.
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
