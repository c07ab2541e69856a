/*
 * Hosts the app's four-tab home screen and the background work tied to it: a one-shot location
 * fix, a version check, an unread-message badge, push alias setup and navigation from tapped push
 * notifications. Tab taps set index, and selecteWhichTab hides the current fragment and shows the
 * chosen one, keeping the index array-aligned with mTabs and fragments. After a post is published,
 * a RelationFeedToThirdEvent arrives over EventBus and the shared Tip prompts the user, step by
 * step, to sync the post to WeChat Moments and then to Sina Weibo. Tip confirms come back through
 * mHandler, which starts either a Umeng web share or a Sina OAuth. A Sina OAuth then posts the
 * text, or text plus image, with OkHttp or HttpURLConnection. The share fields (wechat_url,
 * content, url, feed_id) are written by the event handler and read later by these callbacks.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.OpenMemberEvent;
import com.torverex.qmlm.event.RefreshEvent;
import com.torverex.qmlm.event.RelationFeedToThirdEvent;
import com.torverex.qmlm.event.UnReadMsgEvent;
import com.torverex.qmlm.fragment.TabMeFragment;
import com.torverex.qmlm.fragment.TabServiceFragment;
import com.torverex.qmlm.fragment.TabShouyeFragment;
import com.torverex.qmlm.fragment.TabUnionFragment;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.MyMember;
import com.torverex.qmlm.model.MyMemberData;
import com.torverex.qmlm.model.MyMemberListResponse;
import com.torverex.qmlm.model.UpdataInfo;
import com.torverex.qmlm.modelimf.CommonImpl;
import com.torverex.qmlm.modelimf.DuesImpl;
import com.torverex.qmlm.modelimf.MsgRecvListImpl;
import com.torverex.qmlm.response.CheckUpdataResponse;
import com.torverex.qmlm.response.UnreadMsgResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.utils.checkVersionTask;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivity extends BaseActivity {
    /**
     * Index of the tab whose fragment is currently shown; selecteWhichTab compares it with index
     * to decide whether a fragment transaction is needed.
     */
    private  int currentTabIndex;
    /**
     * Index of the tab requested by the last click or restore, 0 to 3 in the same order as mTabs
     * and fragments; it is also what onSaveInstanceState stores.
     */
    private  int index = 0;
    /**
     * Message code that post_text's worker thread sends to mHandler when the Sina request returns
     * HTTP 200.
     */
    private static final int POST_RESPONSE_SUCCESS = 100;

    private  Button [] mTabs;

    private Fragment shouyeFrament;
    private Fragment unionFragment;
    private Fragment meFragment;
    private Fragment serviceFragment;
    private Button img_unreadnum;
    private LinearLayout ll_main_bottom;
    /**
     * Holds the four tab fragments in the same order as mTabs (home, union, service, me), so one
     * index selects both a button and its fragment.
     */
    private Fragment[] fragments;
    private String wechat_url; //微信分享链接
    private Tip tip;
    private String content;//分享微博内容需要
    private String url;//分享图片路径
    /**
     * Together with content and url, set by onEventMainThread and read later by the share and
     * OAuth callbacks, so a newer event overwrites what an older prompt would share.
     */
    private String feed_id;
    private AMapLocationClient locationClient = null;
    private MsgRecvListImpl impl;
    private DuesImpl duesImpl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because it only starts other activities from a push extra and
        // touches no views of this layout.
        initIntent2();
        setContentView(R.layout.activity_main);
        // Registration lets onEventMainThread receive RelationFeedToThirdEvent; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        MyApplication.getInstance().addActivity(this);
        impl=new MsgRecvListImpl();
        duesImpl=new DuesImpl();
        // initButtons must run before initFragment and initView before any tab click, because
        // onTabClicked reads ll_main_bottom and selecteWhichTab reads mTabs and fragments.
        initButtons();
        initFragment();
        initView();
        checkVersion();
        initLocation();
    }

    private void initView() {
        ll_main_bottom= (LinearLayout) findViewById(R.id.li_tab);
        rl_tab_publish= (RelativeLayout) findViewById(R.id.rl_tab_publish);
        // The same listener is reused by onPublishFeed, so both publish entry points share the
        // login check.
        rl_tab_publish.setOnClickListener(toPublish());
    }
    public LinearLayout getBottomView(){
        return ll_main_bottom;
    }

    /**
     * 回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to Umeng so the Sina OAuth and WeChat share results reach
        // authListener and shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /** 广场 tab 的发布按钮 (android:onClick in activity_fans_ground) */
    public void onPublishFeed(View v) {
        toPublish().onClick(v);
    }

    private View.OnClickListener toPublish() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(MainActivity.this);
                } else {
                    Intent intent = new Intent(MainActivity.this, PublishActivity.class);
                    // "12" is the same open_type that onEventMainThread requires before offering
                    // to sync a published post.
                    intent.putExtra("open_type", "12");
                    MainActivity.this.startActivity(intent);
                    // The slide transition runs only on the logged-in path; an anonymous user is
                    // sent to GetAuthToken instead.
                    overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom);
                }
            }
        };
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("主页");
        MobclickAgent.onResume(this);
        Log.e("applog","MainActivity:onResume");
        // Set here and cleared in onStop, so the flag is true only while this screen has been
        // resumed and not yet stopped.
        MyApplication.mainActivityOpen=true;
        // Runs on every resume, so the badge refreshes after returning from message screens.
        checkUnreadMsg();
        // Binds the JPush alias to the stored user id on every resume; the callback only logs the
        // result code.
        JPushInterface.setAlias(MainActivity.this,MyApplication._instance.sharedPreferencesFactory.getUserId(),new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.e("applog","设置别名result:"+i+","+s+",");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("applog","MainActivity:onStop");
        MyApplication.mainActivityOpen=false;
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        locationClient = new 	AMapLocationClient(MainActivity.this);
        // With setOnceLocation(true) in getDefaultOption, the client delivers a single fix to
        // locationListener rather than a stream.
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(false); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }
    /**
     * Stores a successful fix in static MyApplication fields for other screens to read; any
     * non-zero error code, or a null result, only shows a toast asking for location permission.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (loc != null && loc.getErrorCode() == 0) {

                // 解析定位结果
                String city = loc.getCity();// 城市信息
                MyApplication.mCity =city;
                MyApplication.mLatitude =loc.getLatitude();
                MyApplication.mLongitude =loc.getLongitude();
                LogMgr.e("applog","=====定位成功=====当前经度："+loc.getLongitude()+",当前维度："+loc.getLatitude());

            } else {
                ToastMgr.showShort(MainActivity.this,"定位失败，请打开位置权限");

            }
        }
    };





    /**
     * 查询联盟会员列表，有会员时通知开启会员功能
     */
    private void checkMemberList() {
        HashMap<String,String> map= BaseParams.instance.getParams();
        map.put("pageSize","2");
        map.put("currentPage","1");
        duesImpl.getMyMemberList(map, new OnLoadDataFinished<MyMemberListResponse>() {
            @Override
            public void onSucces(MyMemberListResponse response) {
                MyMemberData myMemberData=response.getData();
                List<MyMember> temp=myMemberData.getResult();

                if(temp.size()>0){//联盟会员检测成功
                    //发送一条广播告诉联盟会员该开启就开启
                    EventBus.getDefault().post(new OpenMemberEvent(1));
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("主页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogMgr.d("onNewIntent" + intent.getDataString());
        // setIntent is needed so that getIntent inside initIntent2 returns this new intent and not
        // the one that first created the activity.
        setIntent(intent);
        initIntent2();
    }

    private RelativeLayout rl_tab_publish;

    private void initButtons() {
        img_unreadnum= (Button) findViewById(R.id.img_unreadnum);
        mTabs=new Button[4];
        mTabs[0]= (Button) findViewById(R.id.btn_shouye);
        mTabs[1]= (Button) findViewById(R.id.btn_union);
        mTabs[2]= (Button) findViewById(R.id.btn_service);
        mTabs[3]= (Button) findViewById(R.id.btn_me);
        // Home starts selected, matching currentTabIndex and index both being 0 and initFragment
        // showing fragments[0].
        mTabs[0].setSelected(true);
    }
    /**
     * 初始化fragment
     */
    private void initFragment() {
        if(shouyeFrament==null){
            shouyeFrament=new TabShouyeFragment();
        }
        if(unionFragment==null){
            unionFragment=new TabUnionFragment();
        }
        if (meFragment==null){
            meFragment=new TabMeFragment();
        }

        if (serviceFragment==null){
            serviceFragment= new TabServiceFragment();
        }
        // The order must stay home, union, service, me to match the mTabs order in initButtons.
        fragments= new Fragment[]{shouyeFrament,unionFragment,serviceFragment,meFragment};
        // All four fragments are added at once and three are hidden, so switching tabs later only
        // toggles visibility and each fragment keeps its state.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content,shouyeFrament)
                .add(R.id.fl_content,unionFragment).add(R.id.fl_content,serviceFragment)
                .add(R.id.fl_content,meFragment).hide(unionFragment).hide(serviceFragment).hide(meFragment)
                .show(fragments[index]).commit();
    }

    /**
     * tab被点击时调用被调用
     * @param v
     */
    public void onTabClicked(View v){
        int top=ll_main_bottom.getBottom();
        Log.e("applog","底部布局Y坐标:"+top);
        switch (v.getId()){
            case R.id.rl_shouye:
                index=0;
                postEvent(index);
                break;
            case R.id.rl_union:
                index=1;
                break;
            case R.id.rl_service:
                index=2;

                break;
            case R.id.rl_me:
                index=3;
                break;
            default:
                break;

        }
        // Unknown view ids leave index unchanged, so selecteWhichTab just reapplies the current
        // selection.
        selecteWhichTab();
    }

    /**
     * mTabs[position].setSelected(true)时，说明position位置上的按钮已经被选中再次通知fragment刷新
     * @param position
     */
    private void postEvent(int position) {
        if(mTabs[position].isSelected()){
            RefreshEvent refreshEvent = new RefreshEvent();
            EventBus.getDefault().post(refreshEvent);
        }
    }

    /**
     * 指定展示哪个tab的fragment
     */
    private  void selecteWhichTab(){
        if (currentTabIndex != index) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                ft.add(R.id.fl_content, fragments[index]);
            }
            ft.show(fragments[index]).commitAllowingStateLoss();
        }
        mTabs[currentTabIndex].setSelected(false);
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    /**
     * 系统屏幕翻转也会调用此方法，需要保存当前的index值
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves index under "position", which onRestoreInstanceState reads back.
        outState.putInt("position", index);
    }

    /**
     * 重写返回键的行为
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the whole task to the background instead of finishing this activity, so
            // the tabs and fragments stay alive; returning true consumes the key.
            this.moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 系统屏幕翻转后保存的tab信息还原
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the saved tab and switches to it; currentTabIndex is still 0 here, so a saved tab
        // of 3 hides fragments[0] and shows fragments[3].
        index = savedInstanceState.getInt("position");
        selecteWhichTab();// 选中保存的tab
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * 检查未读消息描述
     */
    private void checkUnreadMsg() {
        HashMap<String, String> map= BaseParams.instance.getParams();
        map.put("is_new","1");
        impl.getMsgUnreadNum(map, new OnLoadDataFinished<UnreadMsgResponse>() {

            @Override
            public void onSucces(UnreadMsgResponse response) {
                setNumOnView(response);
            }

            @Override
            public void onError(String error) {
                img_unreadnum.setVisibility(View.GONE);
                UnReadMsgEvent event=new UnReadMsgEvent();
                if(!TextUtils.isEmpty(error)){
                    // Error code "5" marks an expired login; the user is logged out and num -1 is
                    // sent to listeners. An empty error sends 0, and any other code leaves num as
                    // the event constructs it.
                    if(error.equals("5")){//登录过期
                       MyApplication.getInstance().loginOut();
                       event.num=-1;
                   }
                }
                else {
                    event.num=0;
                }
                EventBus.getDefault().post(event);
            }
        });
    }
    /**
     * Adds the activity, comment, like and system counts into num, and keeps org member unread
     * separate. Example: 2, 1, 0, 3 give num 6; with member 4 the badge shows "10" and the event
     * carries num 6 and member_num 4. Integer.valueOf throws on a null or non-numeric count.
     */
    private void setNumOnView(UnreadMsgResponse args) {
        int num=0;
        num=Integer.valueOf(args.getData().getUnread_activity())+Integer.valueOf(args.getData().getUnread_comment())
                +Integer.valueOf(args.getData().getUnread_like())+Integer.valueOf(args.getData().getUnread_system());
        int number_num=Integer.valueOf(args.getData().getUnread_org_member());
        LogMgr.d("未读消息数 "+(num+number_num));
        if((num+number_num)>0){
            img_unreadnum.setVisibility(View.VISIBLE);
            img_unreadnum.setText((num+number_num)+"");
        }else {
            img_unreadnum.setVisibility(View.GONE);

        }
        UnReadMsgEvent event=new UnReadMsgEvent();
        event.num=num;
        event.member_num=number_num;
        EventBus.getDefault().post(event);
    }
    /**
     * 检测版本
     */
    private void checkVersion() {
        HashMap<String,String> map = BaseParams.instance.getParamsWithOutData();
        map.put("source","android");
        CommonImpl impl=new CommonImpl();
        // The static type is set before the request, so the task created on success sees value 1.
        checkVersionTask.type=1;
        impl.checkUpdata(map, new OnLoadDataFinished<CheckUpdataResponse>() {
            @Override
            public void onSucces(CheckUpdataResponse response) {
                UpdataInfo info=response.getData();
                // Only the exact string "true" starts the update task, on its own thread; errors
                // are ignored.
                if(info.getIsUpdate().equals("true")){
                    checkVersionTask task= new checkVersionTask(MainActivity.this,info);
                    new Thread(task).start();
                }
            }
            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    /**
     * 系统退出程序
     *
     */
    @Override
    protected void onDestroy() {
        // Unregisters before destruction so EventBus holds no reference to a finished activity.
        EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        // Lets Umeng analytics save its data, as the process may end along with this screen.
        MobclickAgent.onKillProcess(this);
        super.onDestroy();
    }


    /**
     * Routes a tapped push to a screen using the "type" and "id" in the "_JPUSH" bundle: "1" opens
     * MsgOnResultActivity with the id re-wrapped in a new "_JPUSH" bundle, "2", "3" and "4" open
     * MsgTypeActivity with data 3, "5" and "6" open ActivitiesDetail with the id, and "7" opens
     * MsgTypeActivity with data 0. Other types do nothing. Called from onCreate and onNewIntent.
     */
    private void initIntent2(){
        Intent intent = getIntent();
        //处理点击推送消息
        if (intent != null && intent.hasExtra("_JPUSH")) {
            Bundle bundle = intent.getBundleExtra("_JPUSH");
            String type = bundle.getString("type");
            String id = bundle.getString("id");
            if(type.equals("1")){
                Intent activitiesIntent = new Intent(this,MsgOnResultActivity.class);
                Bundle bundle2 =new Bundle();
                bundle2.putString("id",id);
                activitiesIntent.putExtra("_JPUSH",bundle2);
                Log.d("JPush","main _ACTIVITYINFO");
                startActivity(activitiesIntent);

            }else if(type.equals("2")){
                Intent arg=new Intent(this, MsgTypeActivity.class);
                arg.putExtra("data",3);
                startActivity(arg);
            }else if(type.equals("3")||type.equals("4")){
                Log.d("jjpush","main _ACTIVITY_UPDATE");
                Intent msgActivityintent=new Intent(this,MsgTypeActivity.class);
                msgActivityintent.putExtra("data",3);
                startActivity(msgActivityintent);
            } else if (type.equals("4")) {
                Intent sysIntent = new Intent(this,MsgTypeActivity.class);
                sysIntent.putExtra("data",3);
                startActivity(sysIntent);
            }else if(type.equals("5")){
                Intent activitiesIntent = new Intent(this,ActivitiesDetail.class);
                activitiesIntent.putExtra("id",id);
                startActivity(activitiesIntent);
            }else if(type.equals("6")){
                Intent activitiesEditIntent = new Intent(this,ActivitiesDetail.class);
                activitiesEditIntent.putExtra("id",id);
                startActivity(activitiesEditIntent);
            }else if(type.equals("7")){
                Intent commentIntent=new Intent(this, MsgTypeActivity.class);
                commentIntent.putExtra("data",0);
                startActivity(commentIntent);
            }
        }
    }




    /**
     * 发布动态后，根据type提示同步到微信或微博
     * @param event
     */
    public void onEventMainThread(RelationFeedToThirdEvent event) {
              // url is stored before the code check, so it changes even for events that show no
              // prompt.
              url=event.url;
        if(event.code==1&&"12".equals(event.getOpen_type())){
            feed_id=event.getFeed_id();
            content=event.content;
            if("1".equals(event.getType())){

                this.wechat_url=event.getLink_url();
                Log.e("applog","发布动态第一张本地图片地址："+event.getUrl());
                // One Tip is created lazily, added to the top of the window once and reused for
                // every later prompt.
                if(tip==null){
                    tip=new Tip(this,mHandler);
                    CommonMethods.addViewInWindowTop(this,tip);
                }
                tip.setContent("确定同步到微信？");
                // Cancelling the WeChat prompt in flow 1 moves to the Weibo prompt; in flow 2 or 3
                // a cancel just ends the flow.
                tip.setOnTipCancelListener(new Tip.OnTipCancelListener() {
                    @Override
                    public void onCancel() {
                        if(tip.getCurrentEvent()==1){//取消同步微信后，提示同步到微博
                            tip.setContent("确定同步到微博？");
                            tip.setCurrentEvent(3);
                            tip.show();
                        }
                    }
                });
                tip.setCurrentEvent(1);
                tip.show();
            }else if("2".equals(event.getType())){
                this.wechat_url=event.getLink_url();
                Log.e("applog","发布动态第一张本地图片地址："+event.getUrl());
                if(tip==null){
                    tip=new Tip(this,mHandler);
                    CommonMethods.addViewInWindowTop(this,tip);
                }
                tip.setContent("确定同步到微信？");
                tip.setCurrentEvent(2);
                tip.show();
            }else if("3".equals(event.getType())){
                if(tip==null){
                    tip=new Tip(this,mHandler);
                    CommonMethods.addViewInWindowTop(this,tip);
                }
                tip.setContent("确定同步到微博？");
                tip.setCurrentEvent(3);
                tip.show();
            }
        }
    }
    /**
     * Receives Tip results and the Sina success message on the main thread. what 0 (confirm, per
     * its comment) starts a Sina OAuth for event 3, or a WeChat Moments link share for events 1
     * and 2. POST_RESPONSE_SUCCESS only logs.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://确定
                    if(tip.getCurrentEvent()==3){//分享到新浪微博
                        UMShareAPI.get(MainActivity.this).doOauthVerify( MainActivity.this, SHARE_MEDIA.SINA, authListener);
                    }else if(tip.getCurrentEvent()==1||tip.getCurrentEvent()==2){//朋友圈
                        UMWeb web = new UMWeb(wechat_url);//链接地址
                        // The app logo is the default thumbnail; a non-empty url, the first local
                        // image of the post, replaces it.
                        UMImage image=new UMImage(MainActivity.this,R.drawable.app_logo);
                        if(!TextUtils.isEmpty(url)){
                            image=new UMImage(MainActivity.this,new File(url));
                        }
                        String nickName=MyApplication.getInstance().sharedPreferencesFactory.getUserName();
                        web.setTitle("快来围观"+nickName+"的一条动态");//标题
                        web.setThumb(image);  //缩略图
                        web.setDescription(content);//描述
                        new ShareAction(MainActivity.this).withMedia(web)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListener)
                                .share();
                    }
                    break;
                case POST_RESPONSE_SUCCESS:
                    Log.e("applog","微博信息同步成功");
                    break;

            }
        }
    };

    /**
     * After a WeChat share in flow 1 succeeds, fails or is cancelled, the user is offered the
     * Weibo sync next; in flow 2 the flow ends after the toast.
     */
    private UMShareListener shareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(MainActivity.this,"成功了",Toast.LENGTH_SHORT).show();
            if(tip.getCurrentEvent()==1){
                if(tip==null){
                    tip=new Tip(MainActivity.this,mHandler);
                    CommonMethods.addViewInWindowTop(MainActivity.this,tip);
                }
                tip.setContent("确定同步到微博？");
                tip.setCurrentEvent(3);
                tip.show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(MainActivity.this,"失败"+throwable.getMessage(),Toast.LENGTH_LONG).show();
            if(tip.getCurrentEvent()==1){
                if(tip==null){
                    tip=new Tip(MainActivity.this,mHandler);
                    CommonMethods.addViewInWindowTop(MainActivity.this,tip);
                }
                tip.setContent("确定同步到微博？");
                tip.setCurrentEvent(3);
                tip.show();
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            if(tip.getCurrentEvent()==1){
                if(tip==null){
                    tip=new Tip(MainActivity.this,mHandler);
                    CommonMethods.addViewInWindowTop(MainActivity.this,tip);
                }
                tip.setContent("确定同步到微博？");
                tip.setCurrentEvent(3);
                tip.show();
            }
        }
    };
    /**
     * The Weibo step begins when OAuth completes for SINA. A non-empty local image path sends text
     * plus picture through post_file; otherwise post_text sends text only. Both use the returned
     * access_token.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            if (platform == SHARE_MEDIA.WEIXIN) {
            } else if(platform==SHARE_MEDIA.SINA){
                Log.e("applog", "授权信息:" + data.keySet());
                if (!TextUtils.isEmpty(url)) {
                    // Status text is the post content with every '#' removed, followed by the feed
                    // detail link and feed_id; for example "#Spring# walk" becomes "Spring walk"
                    // plus the link.
                    String s= content.replaceAll("#","");
                    s=s+"http://admin.app.example/online/webapp/feed/feedDetail?id="+feed_id;
                    String access_token = data.get("access_token");
                    String[] ss = {s, access_token};
                    LogMgr.e("applog", "新浪发布动态时access_token：" + (TextUtils.isEmpty(access_token) ? "无" : "已获取"));
                    Map<String, Object> m = new HashMap<>();
                    m.put("access_token", access_token);
                    m.put("status", s);
                    File f = new File(url);
                    post_file("https://api.weibo.com/2/statuses/share.json", m, f);

                } else {//发新微博
                    Map<String, String> m = new HashMap<>();
                    String access_token = data.get("access_token");
                    LogMgr.e("applog", "新浪发布动态时access_token：" + (TextUtils.isEmpty(access_token) ? "无" : "已获取"));
                    m.put("access_token", access_token);

                    post_text("https://api.weibo.com/2/statuses/share.json", m);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(MainActivity.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(MainActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    protected void post_file(String url, Map<String, Object> param, File file) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file != null) {
            //MediaType.parse() 里面是上传的文件类型。
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            //参数分别为， 请求key ，文件名称 ， RequestBody
            builder.addFormDataPart("pic", file.getName(), body);
        }
        if (param != null) {
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).tag(this).build();
        // newBuilder derives a client with the longer read timeout from mOkHttpClient, keeping the
        // default settings otherwise.
        OkHttpClient c = mOkHttpClient.newBuilder().readTimeout(5000, TimeUnit.MILLISECONDS).build();
        // OkHttp calls these callbacks on its own background thread, so they only log and never
        // touch views.
        c.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("applog", "发布失败onFailure" + e.toString());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {//回调的方法执行在子线程。

                    // string() reads and closes the body, so it can be called only once per
                    // response.
                    String str = response.body().string();
                    Log.e("applog", response.message() + " , body " + str);
                } else {
                    Log.e("applog", response.message() + " error : body " + response.body().string());
                }
            }
        });
    }

    /**
     * 发文本分享到新浪
     *
     * @param url
     * @param params
     */

    private void post_text(final String url, final Map<String, String> params) {
        String s= content.replaceAll("#","");
        s=s+"http://admin.app.example/online/webapp/feed/feedDetail?id="+feed_id;
        params.put("status", s);

        // After URL encoding the string is plain ASCII, so getBytes gives the same bytes in any
        // default charset.
        final byte[] data = getRequestData(params, "UTF-8").toString().getBytes();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection huc = null;
                try {
                    URL temUrl = new URL(url);
                    huc = (HttpURLConnection) temUrl.openConnection();
                    huc.setRequestMethod("POST");

                    huc.setConnectTimeout(5*1000);//设置连接超时时间

                    huc.setDoOutput(true);//打开输出流，以便向服务器提交数据
                    huc.setDoInput(true);//打开输入流，以便从服务器获取数据
                    huc.setUseCaches(false);//不使用缓存
                    huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream outputStream = huc.getOutputStream();
                    outputStream.write(data);
                    outputStream.close();
                    // Only HTTP 200 reads the body and notifies mHandler; other codes are logged,
                    // and exceptions are printed and dropped.
                    if(huc.getResponseCode()==200){
                        //网络请求成功才能使用这个获得反馈的内容
                        DataInputStream dis = new DataInputStream(huc.getInputStream());
                        String result = MainActivity.dealResponseResult(dis);
                        dis.close();
                        LogMgr.e("applog","sina发布成功:"+result);
                        Message message = Message.obtain();
                        message.obj = result;
                        message.what = POST_RESPONSE_SUCCESS;
                        mHandler.sendMessage(message);
                    }else{
                        Log.e("applog","网络请求失败："+huc.getResponseCode());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (huc != null) {
                        // disconnect in finally releases the connection on every path, including
                        // exceptions.
                        huc.disconnect();
                    }
                }
            }
        }).start();

    }

    /**
     * 转换成参数
     * @param params
     * @param encode
     * @return
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode)).append("&");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }
    /**
     * 从输入流中获取数据
     * @param inputStream 输入流
     * @return
     */
    public static String dealResponseResult(InputStream inputStream) {
        String resultData = null;      //存储处理结果
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }
}
