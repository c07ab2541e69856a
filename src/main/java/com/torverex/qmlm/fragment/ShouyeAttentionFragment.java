/*
 * Shows the feed of people and groups the user follows in an AutoListView, paging data in through
 * FeedRequestImpl.getFeed and switching between the list and an empty-state panel. onCreateView
 * registers with EventBus, binds the views and starts the first refresh. onResume re-checks login
 * and the static MyApplication.needRefresh flag. getData with what=0 replaces the contents of the
 * list field and what=1 appends to it; the adapter holds that same list object. EventBus handlers
 * refresh after publish, follow and refresh events, open a topic by name, and adjust the comment
 * count of the row stored by setPosition; onDestroy ends the EventBus registration.
 */
package com.torverex.qmlm.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.TopicDetailActivity;
import com.torverex.qmlm.adapter.FeedAdapter;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.AttenEvent;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.event.OnrefreshEvent;
import com.torverex.qmlm.event.PublishActivityEvent;
import com.torverex.qmlm.event.RefreshEvent;
import com.torverex.qmlm.event.TopicClickEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.TopicEntity;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.response.FeedListResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页关注fragment
 */
public class ShouyeAttentionFragment extends BaseFragment implements
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
    public  View  rootView;
    private RelativeLayout  fl_root, inputBar;
    private TextView txt_empty_des;//空页面描述信息
    private Button btn_empty_login, btn_send_reply;

    private AutoListView mlv;
    private View  emptyView;
    private FeedRequestImpl impl;//获取动态信息
    private FeedAdapter adapter;
    private EditText et_feed_msg;//回复评论

    private final String TAG = "ShouyeAttentionFragment";
    protected boolean isVisible;
    private boolean isHidden;
    /**
     * Passed by reference to FeedAdapter, so getData only clears and refills this instance and
     * then calls notifyDataSetChanged; replacing the object would leave the adapter on the old
     * list.
     */
    private List<FeedEntity> list = new ArrayList<FeedEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not applied.
        rootView = inflater.inflate(R.layout.lv_listview, null);
        // unregister only happens in onDestroy, so when the view is recreated the instance can
        // still be registered; the check stops a second register call.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // initView has to come first because onRefresh and its callbacks use mlv, emptyView and
        // txt_empty_des.
        initView();
        onRefresh();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("关注");
        LogMgr.d(TAG,"onresume");
        //判断登录状态
        isLogin();
        //判断是否需要刷新
        if (MyApplication.needRefresh) {
            // The flag is static and shared, so it is cleared here to stop the refresh from
            // repeating on every resume.
            onRefresh();
            MyApplication.needRefresh = false;
        }

    }

    //发布完成后更新
    public void onEventMainThread(PublishActivityEvent event){
        if(event.code == 1){
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关注");
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }


    }

    /**
     * The fan-ground fragment also handles this event; the MyApplication.shouYeAttenIsOpen flag
     * decides whether this fragment starts the activity.
     */
    public void onEventMainThread(TopicClickEvent event){
        if(event.code==1){
            if(MyApplication.mainActivityOpen){
                if(MyApplication.shouYeAttenIsOpen){
                    //界面是打开
                    //要跳转的话题名
                    String topicName = event.topicName;
                    //要跳转的话题名称的ID
                    String id = "";
                    boolean isBreak = false;
                    // The first loaded feed that has a topic with an exactly equal name supplies
                    // the id; isBreak ends the outer loop after the inner break. With no match,
                    // TopicDetailActivity still opens, with id "".
                    for(int i=0;i<list.size() && !isBreak;i++){
                        List<TopicEntity> topic_list = list.get(i).getTopic_list();
                        for(int j=0;j<topic_list.size();j++){
                            TopicEntity topicEntity=topic_list.get(j);
                            String topic = topicEntity.getTopic();
                            if(topicName.equals(topic)){
                                id =topicEntity.getId();
                                isBreak = true;
                                break;
                            }
                        }
                    }
                    Log.e("devlog", "话题id=" + id + ",话题name=" + topicName);
                    Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                    intent.putExtra("id", id);
                    getActivity().startActivity(intent);

                }

            }
        }
    }

    public void onEventMainThread(AttenEvent event) {
        if (event.getCode() == 1) {
            Log.e("devlog", "ShouyeAttentionFragment'关注或取消关注成功了了");
            onRefresh();
        }
    }

    /**
     * 校验登录状态
     */
    private void isLogin() {

        if (MyApplication.getInstance().isLogin()) {
            // Logged in but following neither people nor unions (as the shared preferences record
            // it): show the prompt with the login button hidden. If either is set, the visibility
            // stays as it is.
            if (!MyApplication.getInstance().sharedPreferencesFactory.isHasAtten() && !MyApplication.getInstance().sharedPreferencesFactory.isHasUnion()) {
                txt_empty_des.setText("关注一些人，回这里看看有什么惊喜");
                btn_empty_login.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                mlv.setVisibility(View.GONE);
            }
        } else {
            // Logged out: hide the list and show the prompt with a login button.
            mlv.setVisibility(View.GONE);
            btn_empty_login.setVisibility(View.VISIBLE);
            txt_empty_des.setText("登录后关注一些人，回到这里看看有什么惊喜");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mlv = (AutoListView) rootView.findViewById(R.id.list_view);
        emptyView = rootView.findViewById(R.id.lv_empty);
        txt_empty_des = (TextView) emptyView.findViewById(R.id.txt_info);
        btn_empty_login = (Button) emptyView.findViewById(R.id.btn_shouye_login);
        fl_root = (RelativeLayout)rootView.findViewById(R.id.fl_root);
        inputBar = (RelativeLayout)rootView.findViewById(R.id.inputBar);
        //回复评论
        btn_send_reply = (Button) rootView.findViewById(R.id.btn_send_reply);
        // Starts disabled; EditChangedListener enables it once the input has text.
        btn_send_reply.setEnabled(false);
        et_feed_msg = (EditText) rootView.findViewById(R.id.et_feed_msg);
        et_feed_msg.addTextChangedListener(new EditChangedListener());


        btn_empty_login.setOnClickListener(goLogin());
        adapter = new FeedAdapter(getActivity() , list, rootView);
        adapter.setFragment(this);
        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        mlv.setAdapter(adapter);
        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }
        });
        // A tap on the root area hides the soft keyboard, using the tapped view's window token.
        fl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });




    }

    private View.OnClickListener goLogin() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        };
    }

    @Override
    public void onLoad() {
        // The next page is computed from the rows already loaded, using integer division: pageSize
        // 10 with currentSize 20 or 25 both request page 3.
        getData(1, mlv.getPageSize(), mlv.getCurrentSize()
                / mlv.getPageSize() + 1);
    }

    @Override
    public void onRefresh() {
        LogMgr.d(TAG, "onrefresh");
        // A refresh always asks for page 1; onSucces then replaces the list instead of appending
        // to it.
        getData(0, mlv.getPageSize(), 1);
    }

    private void getData(final int what, int pageSize, int curPage) {
        impl = new FeedRequestImpl();
        // currentPage and pageSize are added to the common request parameters that BaseParams
        // returns.
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("currentPage", String.valueOf(curPage));
        map.put("pageSize", String.valueOf(pageSize));
        LogMgr.d(TAG, "关注feed： "+map.toString());
        impl.getFeed(map, new OnLoadDataFinished<FeedListResponse>() {

            @Override
            public void onSucces(FeedListResponse t) {
                List<FeedEntity> tmp = t.getData().getResult();
                switch (what) {
                    case 0:
                        mlv.onRefreshComplete();
                        // Resets the list view's size count before setResultSize below reports
                        // this page.
                        mlv.setCurrentSize(0);
                        list.clear();
                        // A refresh with results shows the list. A null or empty result hides the
                        // list and shows the "no updates from people you follow" text.
                        if (tmp!=null&&tmp.size()>0) {
                            if (emptyView.getVisibility()==View.VISIBLE) {
                                emptyView.setVisibility(View.GONE);
                            }
                            if (mlv.getVisibility()==View.GONE) {
                                mlv.setVisibility(View.VISIBLE);
                            }
                            list.addAll(tmp);
                        }else {
                            mlv.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            txt_empty_des.setText("关注暂时无动态，去推荐看看吧");
                        }
                        break;
                    case 1:
                        mlv.onLoadComplete();
                        // A load only appends. A null page adds nothing and leaves the empty-state
                        // panel as it is.
                        if (tmp!=null) {
                            list.addAll(tmp);
                        }
                        break;
                    default:
                        break;
                }
                // A null result counts as 0 rows.
                mlv.setResultSize(tmp == null ? 0 : tmp.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                LogMgr.d(TAG, "网络错误");
                // Both the refresh and the load state are ended and the counts zeroed, whichever
                // request failed.
                mlv.onRefreshComplete();
                mlv.setCurrentSize(0);
                mlv.setResultSize(0);
                mlv.onLoadComplete();
                // With a null or empty error string, only the list states are reset and the
                // visible content stays.
                if (!TextUtils.isEmpty(e)) {
                    // Code "5" logs the user out. Code "4" clears the list and shows the follow
                    // prompt. Any other code shows the network-error text and a toast.
                    if (e.equals("5")) {
                        LogMgr.d("loginOut");
                        MyApplication.getInstance().loginOut();
                    } else if (e.equals("4")) {
                        list.clear();
                        txt_empty_des.setText("关注一些人，回这里看看有什么惊喜");
                        emptyView.setVisibility(View.VISIBLE);
                        mlv.setVisibility(View.GONE);
                    } else {
                        txt_empty_des.setText("网络异常");
                        emptyView.setVisibility(View.VISIBLE);
                        mlv.setVisibility(View.GONE);
                        ToastMgr.showShort(getActivity(), "网络异常");
                    }
                }
            }

        });
    }
    //输入框获取焦点
    public void toComment(){
        // Shows the hidden input bar and moves focus into the reply field.
        inputBar.setVisibility(View.VISIBLE);
        et_feed_msg.setFocusable(true);
        et_feed_msg.requestFocus();
        et_feed_msg.performClick();
    }
    //回复评论监听
    class EditChangedListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
            Log.d(TAG, "输入after");
            // Reads the field rather than the Editable argument; both hold the same text. An empty
            // string disables sending.
            String str = et_feed_msg.getText().toString();
            if(TextUtils.isEmpty(str)){
                btn_send_reply.setEnabled(false);
            }else{
                btn_send_reply.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            Log.d(TAG, "输入before" + arg0);

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            Log.d(TAG, "输入on" + arg0);
            // arg3 is the number of characters inserted by this change. afterTextChanged runs
            // after this method and re-checks the whole text, so its result is the one that stays.
            if (arg3 != 0)
                btn_send_reply.setEnabled(true);
            else
                btn_send_reply.setEnabled(false);
        }

    }

    /**
     * -1 means no row has been picked yet; the CommentEvent handler ignores events until
     * setPosition gives an index inside the list.
     */
    private int mlvPosition = -1;

    public void setPosition(int position){
        this.mlvPosition = position;
    }

    public void onEventMainThread(CommentEvent event) {
        Log.d(TAG, "=======CommentEvent "+event.comment_object_id);
        // 尚未选中条目或位置已失效时忽略
        if (mlvPosition < 0 || mlvPosition >= list.size()) {
            return;
        }
        FeedEntity item  = list.get(mlvPosition);
        String feedId = item.getFeed_id();
        // Only type "2" comments on the feed at mlvPosition change its count. For example, a count
        // of "5" becomes "4" when isDel is set and "6" otherwise.
        if (event.comment_type.equals("2") && event.comment_object_id.equals(feedId)){
            Log.d(TAG, "CommentEvent " + feedId);
            int total;
            if (event.isDel) {
                total = (Integer.valueOf(item.getCommentCount()) - 1);
            } else {
                total = (Integer.valueOf(item.getCommentCount()) + 1);
            }
            item.setCommentCount("" + total);
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(OnrefreshEvent event){
        LogMgr.d("关注刷新："+event.success);
        // success is a string and only the exact value "true" triggers a refresh.
        if(event.success.equals("true")){
            onRefresh();
        }
    }
    /** 刷新并定位到列表第一条 **/
    public void onEventMainThread(RefreshEvent event){
        onRefresh();
        // Handler() binds to the calling thread's looper, which is the main one here, so
        // setSelection runs after this event handler returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mlv.setSelection(1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreateView. Events still arrive between onDestroyView
        // and this point.
        EventBus.getDefault().unregister(this);
    }
}
