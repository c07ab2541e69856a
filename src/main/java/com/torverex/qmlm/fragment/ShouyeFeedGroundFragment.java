/*
 * Shows the public fan-ground feed in an AutoListView, paging it in through
 * FeedRequestImpl.getAllFeed with flag=1. onCreateView binds the views, starts a refresh and then
 * registers with EventBus. loadData with what=0 replaces the contents of the shared list and
 * what=1 appends to it. EventBus handlers refresh after a publish, open a topic found by name, and
 * adjust the comment count of the row stored by setPosition; onDestroy ends the EventBus
 * registration.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.TopicDetailActivity;
import com.torverex.qmlm.adapter.FeedGroundAdapter;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.event.PublishActivityEvent;
import com.torverex.qmlm.event.TopicClickEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.TopicEntity;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.response.FeedListResponse;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShouyeFeedGroundFragment extends BaseFragment implements
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private AutoListView mlv; // 列表
    private FeedRequestImpl impl;//获取动态信息
    public View rootView;// 根View
    private FeedGroundAdapter adapter;// 适配器
    /**
     * FeedGroundAdapter holds this same instance, so loadData changes it in place and then
     * notifies the adapter.
     */
    private List<FeedEntity> list = new ArrayList<FeedEntity>();// 数据源

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout params are not applied.
        rootView = inflater.inflate(R.layout.activity_fans_ground, null);
        initView();
        onRefresh();
        // Registering after onRefresh is enough because the request finishes through a callback.
        // The check stops a second register when the view is recreated before onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    //发布完成后更新
    public void onEventMainThread(PublishActivityEvent event){
        if(event.code == 1){
            onRefresh();
        }
    }

    public void onEventMainThread(TopicClickEvent event){
        if(event.code==1){
            if(MyApplication.mainActivityOpen){
                // Only acts while MyApplication.shouYeFeedGroundIsOpen is set, so the other home
                // fragment that handles this event does not also open the topic.
                if(MyApplication.shouYeFeedGroundIsOpen){
                    //界面是打开
                    //要跳转的话题名
                    String topicName = event.topicName;
                    //要跳转的话题名称的ID
                    String id = "";
                    boolean isBreak = false;
                    // The first feed topic with an exactly equal name supplies the id; with no
                    // match the activity still opens, with id "".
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

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("球迷广场");
        // Besides the page start and end, these calls also report the activity's resume and pause.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("球迷广场");
        MobclickAgent.onPause(getActivity());
    }

    private void initView() {
        mlv = (AutoListView) rootView.findViewById(R.id.lv_fans_ground);
        // One request object is created here and used by every loadData call.
        impl = new FeedRequestImpl();
        adapter = new FeedGroundAdapter(getActivity(), list);
        adapter.setRootView(rootView);
        adapter.setFragment(this);

        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        mlv.setAdapter(adapter);
    }

    @Override
    public void onLoad() {
        // Page number example: pageSize 10 and currentSize 30 request page 4.
        loadData(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize()
                + 1);
    }

    @Override
    public void onRefresh() {
        loadData(0, mlv.getPageSize(), 1);
    }

    private void loadData(final int what, int pageSize, int curPage) {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("currentPage", String.valueOf(curPage));
        map.put("pageSize", String.valueOf(pageSize));
        // flag=1 is sent with every refresh and load, together with the page parameters.
        map.put("flag", String.valueOf(1));
        impl.getAllFeed(map, new OnLoadDataFinished<FeedListResponse>() {

            @Override
            public void onSucces(FeedListResponse t) {
                List<FeedEntity> tmp = t.getData().getResult();
                switch (what) {
                    case 0:
                        mlv.onRefreshComplete();
                        mlv.setCurrentSize(0);
                        list.clear();
                        // Unlike a load, an empty or null refresh result leaves an empty list;
                        // there is no empty-state view.
                        if (tmp != null) {
                            list.addAll(tmp);
                        }
                        break;
                    case 1:
                        mlv.onLoadComplete();
                        if (tmp != null)
                            list.addAll(tmp);
                        break;
                    default:
                        break;
                }
                // A null page counts as 0 rows.
                mlv.setResultSize(tmp == null ? 0 : tmp.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                // onError only ends the refresh or load state; the list stays as it was.
                if (what == 0) {
                    mlv.onRefreshComplete();
                } else if (what == 1) {
                    mlv.onLoadComplete();
                }
                if (!TextUtils.isEmpty(e)) {
                }
            }

        });
    }

    /**
     * The row the adapter last opened the comment input for (0 until then).
     */
    private int mlvPosition;

    public void setPosition(int position) {
        this.mlvPosition = position;
    }

    public void onEventMainThread(CommentEvent event) {
        // 位置已失效时忽略
        if (mlvPosition < 0 || mlvPosition >= list.size()) {
            return;
        }
        FeedEntity item = list.get(mlvPosition);
        String feedId = item.getFeed_id();

        // Only type "2" comments on that row's feed change its count. For example, "3" becomes "2"
        // when isDel is set and "4" otherwise.
        if (event.comment_type.equals("2") && event.comment_object_id.equals(feedId)) {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
