/*
 * Shows one alliance's home page. onCreate reads the alliance id, builds the list with its header
 * and loads the first feed page; every onResume then fetches the alliance detail, and
 * fillDataOnView turns it into header views and the al_level and joinState fields. Those two
 * fields decide which entries toOpt puts into mOptList and what the join button does. A PopUnion
 * menu pick comes back to mHandler as an index into mOptList, and the exit confirmation comes back
 * through a Tip to mHander. EventBus events open topics and adjust comment counts; a feed-publish
 * event starts a chain that shares to WeChat moments and then to Sina Weibo through OAuth and a
 * direct HTTP post.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.UnionFeedAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.event.RelationFeedToThirdEvent;
import com.torverex.qmlm.event.TopicClickEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.TopicEntity;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.response.FeedListResponse;
import com.torverex.qmlm.response.UnionResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.PopUnion;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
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
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Serves as its own click listener for the header and option views, and as the refresh and
 * load-more listener of the AutoListView, so paging and the header actions all come back to this
 * class.
 */
public class UnionMainActivity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {

    /**
     * Holds a separately inflated copy of the layout; initView finds its views in the tree set by
     * setContentView, not in this one.
     */
    public View rootView;
    private RelativeLayout tt;
    private AutoListView mlv;
    private View head;
    private ImageView img_uinon_logo;
    private TextView txt_union_name;
    private TextView txt_union_des;
    private TextView txt_union_addre;
    private RelativeLayout rl_vip;
    private RelativeLayout rl_des;
    private ImageView img_union_des;
    private RelativeLayout rl_activities;
    private RelativeLayout rl_danamic;
    private ImageView btn_join;
    private RelativeLayout rl_logo;
    private ImageView iv_union_vip;
    private Button btn_union_opt;
    /**
     * Created on the first toOpt and reused after that; the exit-success callback also pushes the
     * updated mOptList into it.
     */
    private PopUnion pop = null;

    /**
     * Stays null until the first detail fetch succeeds, which is why the click paths check it
     * before reading fields.
     */
    private UnionEntity unionEntity;

    /**
     * Parsed from the entity's al_level in fillDataOnView and 0 until then; toOpt builds its menu
     * from the values 0, 1 and 2.
     */
    private int al_level;
    /**
     * Read from the server only when al_level is not 0; applyJoin and confirmCancelSignUp also
     * change it locally after their requests succeed.
     */
    private int joinState;                  //0未加入，1已加入，2正在申请中

    private UnionFeedAdapter adapter;
    /**
     * Shared with the adapter from initView and changed in place: a refresh clears and refills it,
     * load-more appends, and the comment handler edits items in it.
     */
    private List<FeedEntity> list = new ArrayList<FeedEntity>();

    private TextView txt_empty;
    private ImageButton ibt_publish;

    private UnionImpl unionImpl;


    /**
     * Taken from the intent extras. It is sent as alliance_id and orgCode in requests and
     * forwarded to every child screen; when it is empty, getUnoinInfo only shows a toast.
     */
    private String id;// 联盟ID
    /**
     * Starts from the intent extra and is replaced by the server's is_vip in fillDataOnView; toOpt
     * compares it with "1".
     */
    private String is_vip="";

    private DisplayImageOptions roundOption = ImageOptionsUtil.getRoundImageOption(R.drawable.img_union_logo, R.drawable.img_union_logo, R.drawable.img_union_logo, 0);

    /**
     * Each label is both an entry handed to PopUnion and the key mHandler matches a pick against,
     * so renaming one changes both.
     */
    private static final String SHAREUNION = "分享联盟";
    private static final String PUBLISHACTIVITY = "发布活动";
    private static final String PUBLISHBUYING = "发布团购";
    private static final String UNIONSET = "设置联盟";
    private static final String EXITUNION = "退出联盟";
    private static final String VIPINFO = "我的资料";


    /**
     * Rebuilt on every toOpt. mHandler reads it by position, so the order of the add calls decides
     * which action each index starts.
     */
    List<String> mOptList = new ArrayList<String>();

    /**
     * msg.what is an index into mOptList, and its label picks the action. Example: with al_level
     * 1, joinState 1 and no VIP entry the list is [SHAREUNION, EXITUNION], so what 1 opens the
     * exit confirmation.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String arg = mOptList.get(msg.what);
            // Sharing needs the loaded entity for the name, logo and description; a user who is
            // not logged in is sent to authorisation instead.
            if (arg.equals(SHAREUNION) && unionEntity != null) {//分享联盟
                if(!MyApplication.getInstance().isLogin()){
                    GetAuthToken.getAuth(UnionMainActivity.this);
                }else {
                    String decription = unionEntity.getAlliance_decription();
                    // The fixed invitation text comes first and the alliance description is
                    // appended only when it is not empty.
                    String context = "快来加入组织！和志同道合的小伙伴一起活动！";
                    if (!TextUtils.isEmpty(decription)) {
                        context += decription;
                    }
                    // The shared web page carries this alliance's id as a query parameter, and the
                    // logo URL is its thumbnail.
                    UMWeb web = new UMWeb("http://admin.unionapp.example/online/webapp/shareApi/allianceShare?source=android&alliance_id=" + id);
                    UMImage image = new UMImage(UnionMainActivity.this, unionEntity.getLogo_url());
                    // The title joins the current user's stored name with the alliance name.
                    web.setTitle(MyApplication.getInstance().sharedPreferencesFactory.getUserName() + "邀请你加入" + unionEntity.getName());
                    web.setThumb(image);
                    web.setDescription(context);
                    new ShareAction(UnionMainActivity.this)
                            .withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                            .setCallback(shareListener)
                            .open();

                }
            } else if (arg.equals(PUBLISHACTIVITY) && unionEntity != null) {//发布活动
                // The publish screen gets the VIP flag, the alliance name and the id; isMember is
                // added only when the server sent one.
                Intent intent = new Intent(UnionMainActivity.this, PublishActivities.class);
                Bundle bundler = new Bundle();
                bundler.putString("info", unionEntity.getIs_vip());
                bundler.putString("alianceName", unionEntity.getName());
                if (!TextUtils.isEmpty(unionEntity.getIs_member())) {
                    bundler.putString("isMember", unionEntity.getIs_member());
                }
                bundler.putString("id", id);
                intent.putExtra("data", bundler);
                startActivity(intent);

            } else if (arg.equals(PUBLISHBUYING)) {//发布团购
                // Only the alliance id is needed here, so this branch does not check unionEntity.
                Intent intent = new Intent(UnionMainActivity.this, PublishBuyingActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            } else if (arg.equals(UNIONSET)) {//设置联盟
                // The settings screen receives the whole serialized entity, so it cannot open
                // before the detail has loaded.
                if (unionEntity == null) {
                    ToastMgr.showShort(UnionMainActivity.this, "联盟信息异常");
                } else {
                    Intent intent = new Intent(UnionMainActivity.this, UnionSetActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", unionEntity);
                    intent.putExtra("info", bundle);
                    startActivity(intent);
                }

            } else if (arg.equals(EXITUNION)) {//退出联盟
                // The confirmation Tip is built once, attached to the top of the window and
                // reused; it reports to mHander, not to this handler.
                if(tip==null){
                    tip = new Tip(UnionMainActivity.this,mHander);
                    tip.setContent("确定退出联盟？");
                    CommonMethods.addViewInWindowTop(UnionMainActivity.this,tip);
                }
                tip.show();

            } else if (arg.equals(VIPINFO)) {
                Intent intent = new Intent(UnionMainActivity.this, ApplyJoinUnionUpdateActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }
    };
    /**
     * Handles the exit confirmation Tip: what 0 disables the join button and sends the exit
     * request, and what 1 enables the button again.
     */
    Handler mHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    btn_join.setEnabled(false);
                    confirmCancelSignUp();
                    break;
                case 1:
                    btn_join.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };
    Tip tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initIntent must run before onRefresh because onLoadData sends the id, and initView must
        // run before it because onRefresh reads the page size from mlv.
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_union_main, null);
        setContentView(R.layout.activity_union_main);
        // The isRegistered guard keeps the activity from being registered with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        unionImpl = new UnionImpl();


        initIntent();
        initView();
        // Only the first feed page is loaded here; the alliance detail waits for onResume.
        onRefresh();
        setClickOnView();

    }

    /**
     * Handles only code 1 and only while this page is visible between onResume and onStop. The
     * feeds are searched in list order and the first topic whose name matches gives the id; if
     * none matches, the detail screen still opens with an empty id.
     */
    public void onEventMainThread(TopicClickEvent event) {
        if (event.code == 1&&currentPageIsOpen) {
            String topicName = event.topicName;
            String id = "";

            boolean isBreak = false;
            // isBreak stops the outer loop as soon as the inner loop has found a match.
            for (int i = 0; i < list.size()&&!isBreak; i++) {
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
            Log.e("devlog", "话题id=" + id + ",话题name=" + topicName);
            Intent intent = new Intent(UnionMainActivity.this, TopicDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // The detail is fetched on every resume, so changes made in the settings, join or member
        // screens appear when the user comes back.
        super.onResume();
        MobclickAgent.onPageStart("联盟主页");
        MobclickAgent.onResume(this);
        getUnoinInfo();
        currentPageIsOpen =true;
    }
    /**
     * Set true in onResume and false in onStop; it keeps topic clicks from opening screens while
     * this page is hidden.
     */
    private boolean currentPageIsOpen;
    @Override
    protected void onStop() {
        super.onStop();
        currentPageIsOpen =false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("联盟主页");
        MobclickAgent.onPause(this);
    }

    private void initIntent() {
        // Both extras are optional; without "id" the field stays null and the detail fetch only
        // shows a toast.
        if (getIntent().hasExtra("id")){
            id = getIntent().getStringExtra("id");
            Log.e("devlog:UnmonMainActivity", "联盟主页id=" + id);
        }
        if(getIntent().hasExtra("is_vip")){
            is_vip = getIntent().getStringExtra("is_vip");
        }
    }


    /**
     * The header fields are found in the separately inflated head view, and the list, publish
     * button, option button and empty text in the activity layout.
     */
    private void initView() {
        tt = (RelativeLayout) findViewById(R.id.tt);
        mlv = (AutoListView) findViewById(R.id.lv_union_main);
        head = LayoutInflater.from(this).inflate(R.layout.head_union_main, null);
        img_uinon_logo = (ImageView) head.findViewById(R.id.img_uinon_logo);
        ibt_publish = (ImageButton) findViewById(R.id.ibt_publish);
        txt_union_name = (TextView) head.findViewById(R.id.txt_union_name);
        txt_union_des = (TextView) head.findViewById(R.id.txt_union_des);
        txt_union_addre = (TextView) head.findViewById(R.id.txt_union_addre);
        rl_vip = (RelativeLayout) head.findViewById(R.id.rl_vip);
        rl_des = (RelativeLayout) head.findViewById(R.id.rl_des);
        img_union_des = (ImageView) head.findViewById(R.id.img_union_des);
        rl_activities = (RelativeLayout) head.findViewById(R.id.rl_activities);
        rl_danamic = (RelativeLayout) head.findViewById(R.id.rl_danamic);
        btn_join = (ImageView) head.findViewById(R.id.btn_join);
        rl_logo = (RelativeLayout) head.findViewById(R.id.rl_logo);
        iv_union_vip = (ImageView) head.findViewById(R.id.iv_union_vip);
        btn_union_opt = (Button) findViewById(R.id.btn_union_opt);
        txt_empty = (TextView) findViewById(R.id.txt_empty);

        btn_join.setOnClickListener(this);
        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        // The header is added before setAdapter, which older ListView versions require.
        mlv.addHeaderView(head);


        adapter = new UnionFeedAdapter(UnionMainActivity.this, list);
        mlv.setAdapter(adapter);
    }

    /**
     * Runs after onRefresh in onCreate; these listeners do not depend on loaded data, and btn_join
     * already got its listener in initView.
     */
    private void setClickOnView() {
        rl_activities.setOnClickListener(this);
        rl_danamic.setOnClickListener(this);
        rl_vip.setOnClickListener(this);
        iv_union_vip.setOnClickListener(this);
        btn_union_opt.setOnClickListener(this);
    }

    private void getUnoinInfo() {

        if (TextUtils.isEmpty(id)) {
            ToastMgr.showShort(UnionMainActivity.this, "数据异常");
        } else {
            // flag "1" is sent along with the alliance id. On success the entity is replaced and
            // the views are refilled; an error changes nothing on screen.
            HashMap<String, String> params = BaseParams.instance.getParams();
            params.put("alliance_id", id);
            params.put("flag", "1");
            unionImpl.getUnionDetail(params, new OnLoadDataFinished<UnionResponse>() {

                @Override
                public void onSucces(UnionResponse t) {
                    unionEntity = t.getData().getAlliance_info();
                    fillDataOnView();
                }

                @Override
                public void onError(String e) {
                    if (!TextUtils.isEmpty(e)) {
                    }
                }
            });

        }
    }

    /**
     * Sets all header views from unionEntity. The login check decides iv_union_vip's visibility
     * first, but the is_vip branch at the end sets it again, so the final state follows is_vip.
     */
    @SuppressLint("NewApi")
    private void fillDataOnView() {
        String is_member = unionEntity.getIs_member();
        if (MyApplication.getInstance().isLogin()) {
            iv_union_vip.setVisibility(View.VISIBLE);
        } else {
            iv_union_vip.setVisibility(View.GONE);
        }
        // is_member values "1" to "4" show the member image; any other value, null included, shows
        // the non-member image.
        if ("1".equals(is_member) || "2".equals(is_member) || "3".equals(is_member) || "4".equals(is_member)) {
            iv_union_vip.setImageResource(R.drawable.union_vip);
        } else {
            iv_union_vip.setImageResource(R.drawable.union_not_vip);
        }

        txt_union_name.setText(unionEntity.getName());
        txt_union_addre.setText(unionEntity.getPlace());
        txt_union_des.setText(unionEntity.getAlliance_decription());
        ImageLoader.getInstance().displayImage(unionEntity.getLogo_url(), img_uinon_logo, roundOption);
        // Integer.valueOf throws NumberFormatException when al_level is not numeric, and the
        // adapter receives the parsed level.
        al_level = Integer.valueOf(unionEntity.getAl_level());
        adapter.setData(UnionMainActivity.this, al_level);
        String intro = unionEntity.getAlliance_introduce();
        Log.e("tag", "Alliance_introduce=" + intro);
        // The intro click is attached only when there is an intro text, and the arrow icon is
        // shown to match.
        if (!TextUtils.isEmpty(intro)) {
            img_union_des.setVisibility(View.VISIBLE);
            rl_des.setOnClickListener(toUniondes());
        } else {
            img_union_des.setVisibility(View.GONE);
        }
        // At al_level 0 the join button is hidden and publishing is always offered, and joinState
        // is left as it was.
        if (al_level == 0) {
            btn_join.setVisibility(View.GONE);
            ibt_publish.setVisibility(View.VISIBLE);
        } else {
            btn_join.setVisibility(View.VISIBLE);
            // Values other than 0, 1 or 2 leave the button background and the publish button as
            // they were.
            joinState = Integer.valueOf(unionEntity.getSelf_is_join());
            switch (joinState) {
                case 0:
                    btn_join.setBackground(getResources().getDrawable(R.drawable.btn_union_unjoin));
                    ibt_publish.setVisibility(View.GONE);
                    break;
                case 1:
                    btn_join.setBackground(getResources().getDrawable(R.drawable.btn_union_hasjoin));
                    ibt_publish.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    btn_join.setBackground(getResources().getDrawable(R.drawable.btn_union_apply));
                    ibt_publish.setVisibility(View.GONE);
                    break;
            }
        }

        String isVip = unionEntity.getIs_vip();
        // Copies the server value so that toOpt uses the current VIP state, not the intent extra.
        is_vip = isVip;
        if (isVip.equals("1")) {
            Drawable drawable = getResources().getDrawable(R.drawable.img_union_v);
            // setCompoundDrawables draws a drawable only inside its bounds, so the bounds are set
            // to the drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            txt_union_name.setCompoundDrawables(null, null, drawable, null);
            txt_union_name.setCompoundDrawablePadding(4);
            iv_union_vip.setVisibility(View.VISIBLE);
        } else {
            txt_union_name.setCompoundDrawables(null, null, null, null);
            iv_union_vip.setVisibility(View.GONE);

        }
    }

    /**
     * Login is required; open_type "5" is the same value the RelationFeedToThirdEvent handler
     * checks before it offers the follow-up shares.
     */
    public void onPublishFeedForOrg(View v) {
        if(!MyApplication.getInstance().isLogin()){
            GetAuthToken.getAuth(this);
        }else {
            Intent intent = new Intent(this, PublishActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", "1");
            intent.putExtra("open_type", "5");
            startActivity(intent);
        }
    }

    /**
     * The list screen gets the al_level string under "type" and the VIP flag under "info", and it
     * does nothing until the detail has loaded.
     */
    private void toActivities() {

        if (unionEntity != null) {
            Intent intent = new Intent(UnionMainActivity.this, ActivitiesListActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("alianceName", unionEntity.getName());
            bundle.putString("dues_type", unionEntity.getDues_type());
            bundle.putString("type", unionEntity.getAl_level());
            bundle.putString("info", unionEntity.getIs_vip());
            intent.putExtra("look", bundle);
            startActivity(intent);
        }
    }

    /**
     * An empty al_level becomes level 1; any other value is parsed and throws if it is not
     * numeric.
     */
    private void toVip() {
        if (unionEntity != null) {
            int level;
            if (TextUtils.isEmpty(unionEntity.getAl_level())) {
                level = 1;
            } else {
                level = Integer.valueOf(unionEntity.getAl_level());
            }
            Intent intent = new Intent(this, MemberActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putInt("data", level);
            bundle.putString("check_Status", unionEntity.getCheck_status());
            intent.putExtra("info", bundle);
            startActivity(intent);
        }
    }

    /**
     * Passes the al_level string under "data" in the "info" bundle.
     */
    private void toDynamic() {
        if (unionEntity != null) {
            Intent intent = new Intent(UnionMainActivity.this, FeedForUnionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("data", unionEntity.getAl_level());
            intent.putExtra("info", bundle);
            startActivity(intent);
        }
    }

    /**
     * Builds the menu from al_level, joinState and the VIP check. Example: al_level 2, joined,
     * is_vip "1" and check_status "2" give [PUBLISHACTIVITY, PUBLISHBUYING, SHAREUNION, VIPINFO,
     * UNIONSET, EXITUNION]. Level 0 never adds EXITUNION, and any other level leaves the list
     * empty.
     */
    private void toOpt() {
        mOptList.clear();
        if (al_level == 1) {
            mOptList.add(SHAREUNION);
            // VIPINFO needs all three: a VIP alliance, check_status "2" (condition review) and a
            // self_is_join value of "1" from the server.
            if("1".equals(is_vip)&&unionEntity.getCheck_status().equals("2")&&"1".equals(unionEntity.getSelf_is_join())) {
                mOptList.add(VIPINFO);
            }
            if (joinState == 1) {
                mOptList.add(EXITUNION);
            }

        } else if (al_level == 2) {
            mOptList.add(PUBLISHACTIVITY);
            mOptList.add(PUBLISHBUYING);
            mOptList.add(SHAREUNION);
            if("1".equals(is_vip)&& unionEntity.getCheck_status().equals("2")&&"1".equals(unionEntity.getSelf_is_join())) {
                mOptList.add(VIPINFO);
            }
            mOptList.add(UNIONSET);
            if (joinState == 1) {
                mOptList.add(EXITUNION);
            }

        } else if (al_level == 0) {
            mOptList.add(PUBLISHACTIVITY);
            mOptList.add(PUBLISHBUYING);
            mOptList.add(SHAREUNION);
            if("1".equals(is_vip)&&unionEntity!=null&& unionEntity.getCheck_status().equals("2")&&"1".equals(unionEntity.getSelf_is_join())) {
                mOptList.add(VIPINFO);
            }
            mOptList.add(UNIONSET);
        }
        // PopUnion receives mHandler, which is how a tapped entry comes back as an index into
        // mOptList.
        if (pop == null) {
            pop = new PopUnion(UnionMainActivity.this, this, mHandler, 2);
        }
        pop.setData(mOptList);
        pop.show(btn_union_opt);
    }

    /**
     * A pending application (2) does nothing, and a member (1) does nothing here because leaving
     * goes through the menu. Users who are not logged in are sent to authorisation first.
     */
    private void toJoin() {
        if (joinState == 2) {

        } else {
            if (!MyApplication.getInstance().isLogin()) {
                GetAuthToken.getAuth(UnionMainActivity.this);
            } else {
                if (joinState == 0) {
                    checkIsApply();
                } else if (joinState == 1) {
                }
            }
        }
    }


    private void checkIsApply() {
        // check_status "0" joins at once, "1" opens the application screen, and "2" opens the
        // condition form; any other value does nothing. The two screens take the id under
        // different extra keys.
        if (unionEntity.getCheck_status().equals("0")) {
            //没设置需要审核加入,直接加入
            applyJoin();
        } else if (unionEntity.getCheck_status().equals("1")) {
            //设置需要填写表单审核
            Intent intent = new Intent(UnionMainActivity.this, ApplyJoinUnionActivity.class);
            intent.putExtra("data", id);
            intent.putExtra("info", unionEntity.getName());
            startActivity(intent);
        } else if (unionEntity.getCheck_status().equals("2")) {
            //设置需要条件审核
            Intent intent = new Intent(UnionMainActivity.this, ApplyJoinUnionFormActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    private void applyJoin() {
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("alliance_id", id);
        // Success updates joinState, the button and the publish entry locally; the next resume
        // fetch replaces them with the server values.
        unionImpl.fastJoinUnion(params, new OnLoadDataFinished<String>() {

            @SuppressLint("NewApi")
            @Override
            public void onSucces(String t) {
                // joinState, the background and the publish entry follow the join here; the next
                // fetch on resume refreshes them from the server.
                ToastMgr.showShort(UnionMainActivity.this, t);
                joinState = 1;
                btn_join.setBackground(getResources().getDrawable(R.drawable.btn_union_hasjoin));
                ibt_publish.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String e) {
                if (!TextUtils.isEmpty(e)) {
                    // An error text of "5" sends the user to authorisation; an empty error shows a
                    // generic failure toast.
                    if (e.equals("5")) {
                        GetAuthToken.getAuth(UnionMainActivity.this);
                    } else {
                        ToastMgr.showShort(UnionMainActivity.this, e);
                    }
                } else {
                    ToastMgr.showShort(UnionMainActivity.this, "加入失败");
                }
            }
        });
    }

    /**
     * Sends the current user's stored id as exit_id. pop is already non-null here, because this
     * path starts from a menu pick.
     */
    private void confirmCancelSignUp() {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("alliance_id", id);
        map.put("exit_id", MyApplication.getInstance().sharedPreferencesFactory.getUserId());
        unionImpl.removeUserOfUnion(map, new OnLoadDataFinished<String>() {
            @SuppressLint("NewApi")
            @Override
            public void onSucces(String t) {
                // The join button, disabled by mHander before the request, is enabled again here
                // on success only.
                btn_join.setEnabled(true);
                joinState = 0;
                // Removing EXITUNION and pushing the list to pop keeps an open menu from offering
                // the exit again.
                mOptList.remove(EXITUNION);
                pop.setData(mOptList);
                ToastMgr.showShort(UnionMainActivity.this, "退出成功");
                btn_join.setBackground(getResources().getDrawable(R.drawable.btn_union_unjoin));
                ibt_publish.setVisibility(View.GONE);
            }

            @Override
            public void onError(String e) {
                ToastMgr.showShort(UnionMainActivity.this, "退出失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_join:
                toJoin();
                break;
            case R.id.btn_union_opt:
                toOpt();
                break;
            case R.id.iv_union_vip:
                if (unionEntity != null) {
                    Intent intent = new Intent(this, VipActivity.class);
                    // The alliance id is stored in the MyApplication static before VipActivity
                    // opens.
                    MyApplication.ALLIANCE_ID = id;
                    intent.putExtra("unionName", unionEntity.getName());
                    intent.putExtra("open_type", "5");
                    startActivity(intent);
                }
                break;
            case R.id.rl_vip:
                toVip();
                break;

            case R.id.rl_activities:
                toActivities();
                break;
            case R.id.rl_danamic:
                toDynamic();
                break;

        }
    }

    /**
     * 加载下一页
     */
    @Override
    public void onLoad() {
        // The next page number is worked out from the items already counted. Example: pageSize 10
        // and currentSize 20 give 20/10+1 = 3; a count of 25 also gives page 3 because of integer
        // division.
        onLoadData(1, mlv.getPageSize(), (mlv.getCurrentSize() / mlv.getPageSize()) + 1);
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1.
        onLoadData(0, mlv.getPageSize(), 1);
    }

    /**
     * what selects the result handling: 0 replaces the list (refresh), 1 appends to it (load
     * more). A new FeedRequestImpl is made for each call.
     */
    private void onLoadData(final int what, int pageSize, int currentPage) {
        FeedRequestImpl requestImpl = new FeedRequestImpl();
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("orgCode", id);
        params.put("flag", "1");
        params.put("currentPage", String.valueOf(currentPage));
        params.put("pageSize", String.valueOf(pageSize));
        requestImpl.getFeedForOrg(params, new OnLoadDataFinished<FeedListResponse>() {
            @Override
            public void onSucces(FeedListResponse t) {
                // Any successful response hides the empty text, even one that returns no items.
                txt_empty.setVisibility(View.GONE);
                List<FeedEntity> tmp = t.getData().getResult();
                switch (what) {
                    case 0:
                        mlv.onRefreshComplete();
                        // The count is reset so that the next onLoad starts again from page 2
                        // after this first page.
                        mlv.setCurrentSize(0);
                        list.clear();
                        if (tmp != null) list.addAll(tmp);
                        break;
                    case 1:
                        mlv.onLoadComplete();
                        if (tmp != null) list.addAll(tmp);
                        break;
                }

                // The result size is reported even when it is zero, with a null result counted as
                // 0.
                mlv.setResultSize(tmp == null ? 0 : tmp.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                // Every error ends both the refresh and load states. Only error "4" also shows the
                // empty text; other errors leave the list as it is.
                if ("4".equals(e)) {
                    mlv.onRefreshComplete();
                    mlv.setCurrentSize(0);
                    mlv.setResultSize(0);
                    mlv.onLoadComplete();
                    txt_empty.setVisibility(View.VISIBLE);
                } else {
                    mlv.onRefreshComplete();
                    mlv.onLoadComplete();
                }
            }
        });
    }


    /**
     * Index into list of the feed whose comment count the CommentEvent handler adjusts; it is set
     * through setPosition and starts at 0.
     */
    private int mlvPosition;

    public void setPosition(int position) {
        mlvPosition = position;
    }

    public void onEventMainThread(CommentEvent event) {
        // A stale index past the end of the list makes the event be ignored.
        if (mlvPosition >= list.size()) {
            return;
        }
        FeedEntity item = list.get(mlvPosition);
        String feedId = item.getFeed_id();
        // Only comment type "2" events for the feed at mlvPosition change anything. Example: a
        // count of "3" becomes "2" on a delete and "4" on an add; a non-numeric count throws.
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
        // Balances the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The listener reads unionEntity at click time, so it uses the values from the latest fetch.
     */
    private View.OnClickListener toUniondes() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UnionMainActivity.this, UnionIntroActivity.class);
                intent.putExtra("url", unionEntity.getAlliance_introduce());
                intent.putExtra("union_name", unionEntity.getName());
                intent.putExtra("logo_url", unionEntity.getLogo_url());
                startActivity(intent);
            }
        };
    }


    /**
     * Used by the menu share action; it only reports the outcome with a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(UnionMainActivity.this, "成功了", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(UnionMainActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(UnionMainActivity.this, "取消了", Toast.LENGTH_SHORT).show();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to UMShareAPI, which needs them to deliver share and
        // authorisation callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * url is stored before the checks. Only code 1 with open_type "5" is handled. Type "1" asks
     * for WeChat moments and then Sina, type "2" asks for WeChat moments only, and type "3" asks
     * for Sina only. The Tip's current event (1, 2 or 3) records which step the prompt stands for.
     */
    public void onEventMainThread(RelationFeedToThirdEvent event) {
        url = event.url;
        if (event.code == 1&&"5".equals(event.getOpen_type())) {
            feed_id = event.getFeed_id();
            content = event.content;
            if ("1".equals(event.getType())) {
                wechat_url = event.getLink_url();
                Log.e("devlog", "发布动态第一张本地图片地址：" + event.getUrl());
                // The relation Tip is made once, added to the top of the window and reused by
                // every branch and callback.
                if (tipRelation == null) {
                    tipRelation = new Tip(this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_wechat));
                // Declining the WeChat step while at step 1 moves straight on to the Sina prompt
                // as step 3.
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
                Log.e("devlog", "发布动态第一张本地图片地址：" + event.getUrl());
                if (tipRelation == null) {
                    tipRelation = new Tip(this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(this, tipRelation);
                }
                tipRelation.setContent(getResources().getString(R.string.tips_relation_wechat));

                tipRelation.setCurrentEvent(2);
                tipRelation.show();
            } else if ("3".equals(event.getType())) {
                //新浪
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
     * These fields carry the event's data to mHandlerRelation and the auth callbacks, which run
     * later.
     */
    private Tip tipRelation;
    private String wechat_url;
    private String url;
    private String content;
    private String feed_id;
    /**
     * Set to a value other than 0, the Tip's confirm code, so that both can use the same handler.
     */
    private static final int POST_RESPONSE_SUCCESS = 100;
    /**
     * what 0 is the Tip confirm. At step 3 it starts Sina OAuth; at step 1 or 2 it shares the feed
     * link to WeChat moments, using the local first image as the thumbnail when there is one and
     * the app logo otherwise.
     */
    private Handler mHandlerRelation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (tipRelation.getCurrentEvent() == 3) {
                        UMShareAPI.get(UnionMainActivity.this).doOauthVerify(UnionMainActivity.this, SHARE_MEDIA.SINA, authListener);
                    } else if (tipRelation.getCurrentEvent() == 2||tipRelation.getCurrentEvent()==1) {

                        UMWeb web = new UMWeb(wechat_url);
                        UMImage image = new UMImage(UnionMainActivity.this, R.drawable.app_logo);
                        // url holds the local path of the published feed's first image.
                        if (!TextUtils.isEmpty(url)) {
                            image = new UMImage(UnionMainActivity.this, new File(url));
                        }
                        String nickName = MyApplication.getInstance().sharedPreferencesFactory.getUserName();

                        web.setTitle("快来围观" + nickName + "的一条动态");//标题
                        web.setThumb(image);  //缩略图
                        web.setDescription(content);//描述
                        new ShareAction(UnionMainActivity.this)
                                .withMedia(web)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListenerRelation)//回调监听器
                                .share();
                    }
                    break;
                case POST_RESPONSE_SUCCESS:
                    Log.e("devlog", "微博信息同步成功");
                    break;
            }

        }
    };
    /**
     * After a WeChat share at step 1, a success, error or cancel all lead on to the Sina prompt; a
     * success at step 2 closes the activity.
     */
    private UMShareListener shareListenerRelation = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            if (tipRelation.getCurrentEvent() == 1) {
                if (tipRelation == null) {
                    tipRelation = new Tip(UnionMainActivity.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(UnionMainActivity.this, tipRelation);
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
            // An error at step 1 still moves on to Sina, so a failed WeChat share does not end the
            // chain.
            Toast.makeText(UnionMainActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
            if (tipRelation.getCurrentEvent() == 1) {
                if (tipRelation == null) {
                    tipRelation = new Tip(UnionMainActivity.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(UnionMainActivity.this, tipRelation);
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
                    tipRelation = new Tip(UnionMainActivity.this, mHandlerRelation);
                    CommonMethods.addViewInWindowTop(UnionMainActivity.this, tipRelation);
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
            // The dialog stays up until the complete, error or cancel callback closes it.
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);

            // Only Sina is handled. The status is the feed content with every '#' removed,
            // followed by the feed detail link; for example "#run# today" becomes "run today" plus
            // the link. With a local image it goes out as multipart with the picture, otherwise as
            // a plain form post.
            if (platform == SHARE_MEDIA.SINA) {
                Log.e("devlog", "授权信息:" + data.keySet());
                if (!TextUtils.isEmpty(url)) {
                    String s = content.replaceAll("#", "");
                    s += "http://admin.unionapp.example/online/webapp/feed/feedDetail?id="+feed_id;
                    String access_token = data.get("access_token");

                    String[] ss = {s, access_token};
                    LogMgr.e("devlog","新浪发布动态时已获取access_token");

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("access_token", access_token);
                    map.put("status", s);

                    File file = new File(url);
                    post_file("https://api.weibo.com/2/statuses/share.json", map, file);

                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    String access_token = data.get("access_token");
                    LogMgr.e("devlog","新浪发布动态时已获取access_token");
                    map.put("access_token", access_token);
                    post_text("https://api.weibo.com/2/statuses/share.json", map);
                }

            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(UnionMainActivity.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(UnionMainActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 上传文件
     */
    protected void post_file(String url, Map<String, Object> map, File file) {
        //创建OkHttpClient请求对象
        OkHttpClient httpClient = new OkHttpClient();
        MultipartBody.Builder requestBody =
                new MultipartBody.Builder().setType(MultipartBody.FORM);
        //创建RequestBody
        if (file != null) {
            //参数分别为， 请求key 文件名称 RequestBody
            RequestBody body =
                    RequestBody.create(MediaType.parse("image/*"), file);
            requestBody.addFormDataPart("pic", file.getName(), body);
        }
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                requestBody.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        //创建Request
        final Request request = new Request.Builder().url(url).post(requestBody.build()).tag(this).build();
        //新建一个Call对象
        final Call call = httpClient.newBuilder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("devlog", "发布失败onFailure" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    Log.e("devlog", response.message() + " , body " + str);
                } else {
                    Log.e("devlog", response.message() + " error : body " + response.body().string());
                }
            }
        });
    }

    /**
     * 上传文本
     */
    private void post_text(String url, Map<String, String> params) {
        // Builds the same status text as the image path, from content and feed_id, and adds it to
        // the access_token map.
        String s ;
        s = content.replaceAll("#", "");
        s += "http://admin.unionapp.example/online/webapp/feed/feedDetail?id="+feed_id;
        params.put("status", s);

        // getRequestData URL-encodes the values, so the form body is plain ASCII before getBytes.
        final byte[] data = getRequestData(params, "UTF-8").toString().getBytes();

        //异步请求网络
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL temUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) temUrl.openConnection();
                    try {
                        // A form-encoded POST with a 5000 ms connect timeout and output enabled so
                        // the body can be written.
                        connection.setRequestMethod("POST");
                        connection.setConnectTimeout(5000);
                        connection.setDoOutput(true);   //允许对外写入类容
                        connection.setDoInput(true);//允许数据接收
                        connection.setUseCaches(false);//不使用缓存
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream outputStream = connection.getOutputStream();
                        try {
                            outputStream.write(data);
                        } finally {
                            outputStream.close();
                        }
                        // A body is read only for status 200; the result goes to mHandlerRelation
                        // as POST_RESPONSE_SUCCESS, which logs it.
                        if (connection.getResponseCode() == 200) {
                            DataInputStream dis = new DataInputStream(connection.getInputStream());
                            String result;
                            try {
                                result = dealResponseResult(dis);
                            } finally {
                                dis.close();
                            }
                            LogMgr.e("devlog","sina发布成功:" + result);
                            Message message = Message.obtain();
                            message.obj = result;
                            message.what = POST_RESPONSE_SUCCESS;
                            mHandlerRelation.sendMessage(message);
                        } else {
                            Log.e("devlog", "网络请求失败：" + connection.getResponseCode());
                        }
                    } finally {
                        // The nested finally blocks close the streams and disconnect even when a
                        // write or read throws.
                        connection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Joins the entries as key=value pairs separated by '&', with values URL-encoded in the given
     * charset; for example {status: "a b"} gives "status=a+b". Any exception, including deleting
     * the last character of an empty buffer or encoding a null value, ends the work and the buffer
     * is returned as built so far.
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
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    //处理服务器的响应结果（将输入流转化成字符串）
    public static String dealResponseResult(InputStream inputStream) {
        String resultData = null;      //存储处理结果
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            // Reads in 1024-byte chunks until end of stream; an IOException stops the reading and
            // keeps what has arrived.
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }
}
