/*
 * Drives the recommendation list, where each request returns feed items plus suggested users and
 * both are merged into one adapter list. Feed entries are added as they are, while
 * resultSuggestUser first pairs suggested users into two-user rows, so a page contributes its
 * feeds followed by its user rows. Refresh (page 1, replace) and load-more (next page, append)
 * both go through getData, and onResume triggers a refresh each time the fragment comes back.
 * Paging state lives in the AutoListView, which getData resets on refresh and tells the size of
 * each page.
 */
package com.torverex.qmlm.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.SuggestAdapter1;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.SuggestUser;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.response.RecommentResponse;
import com.torverex.qmlm.response.SuggestFeedListResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页推荐
 */

public class ShouyeRecommendFragment1 extends BaseFragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private final String TAG = "ShouyeRecommendFragment1";
    public View rootView;
    private AutoListView mlv;
    /**
     * Holds both kinds of rows. FeedEntity values are added to it directly, so FeedEntity must be
     * a RecommentResponse subtype. The adapter receives this same instance.
     */
    private ArrayList<RecommentResponse> mList = new ArrayList<RecommentResponse>();
    private SuggestAdapter1 adapter;
    private FeedRequestImpl feedImpl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lv_listview, null);
        initView(rootView);
        // feedImpl is created after initView but is used only by getData, which first runs from
        // onResume, after this view exists.
        feedImpl = new FeedRequestImpl();
        return rootView;
    }

    private void initView(View v) {
        mlv = (AutoListView) v.findViewById(R.id.list_view);
        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        adapter = new SuggestAdapter1(getActivity(), mList, v);
        adapter.setFragment(this);
        mlv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("推荐");
        // Refreshing here reloads page one on every resume, so coming back to the fragment
        // replaces any pages loaded earlier.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("推荐");
    }

    @Override
    public void onLoad() {
        // The page number comes from the counted rows: currentSize 30 with pageSize 10 asks for
        // page 4.
        getData(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize() + 1);

    }

    @Override
    public void onRefresh() {
        getData(0, mlv.getPageSize(), 1);
    }


    private void getData(final int what, int pageSize, int curPage) {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("currentPage", String.valueOf(curPage));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("flag", "1");
        LogMgr.d(TAG, "推荐动态参数：" + map.toString());
        feedImpl.getSuggestFeed(map, new OnLoadDataFinished<SuggestFeedListResponse>() {

            @Override
            public void onSucces(SuggestFeedListResponse t) {
                // data and result are dereferenced without checks. The feed list and the
                // suggested-user list may each be null, and those are checked below.
                List<FeedEntity> tmp1 = t.getData().getResult().getFeedList();
                List<SuggestUser> tmp2 = t.getData().getResult().getSuggestUserList();
                List<RecommentResponse> _ll = new ArrayList<RecommentResponse>();
                if (tmp1 != null) {
                    _ll.addAll(tmp1);
                }
                // Both branches add the feeds first and the paired user rows after them, so within
                // a page the user rows always follow the feed rows.
                switch (what) {
                    case 0:
                        mlv.onRefreshComplete();
                        mlv.setCurrentSize(0);
                        mList.clear();
                        if (tmp1 != null) {
                            mList.addAll(_ll);
                        }
                        if (tmp2 != null) {
                            List<RecommentResponse> _rec = resultSuggestUser(tmp2);
                            mList.addAll(_rec);
                        }
                        break;
                    case 1:
                        mlv.onLoadComplete();
                        if (tmp1 != null) {
                            mList.addAll(_ll);
                        }
                        if (tmp2 != null) {
                            List<RecommentResponse> _sug = resultSuggestUser(tmp2);
                            mList.addAll(_sug);
                        }
                        break;
                }
                // Only the feed count is reported, so suggested-user rows are never included in
                // the result size passed to the list view.
                mlv.setResultSize(tmp1 == null ? 0 : tmp1.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                // Any error stops the indicators. Only code "4" also resets paging.
                if (TextUtils.isEmpty(e)) {
                    mlv.onRefreshComplete();
                    mlv.onLoadComplete();
                    return;
                }
                // Besides stopping both indicators, "4" sets the current and result sizes to zero.
                // Every other non-empty message is handled the same as an empty one.
                if (e.equals("4")) {
                    mlv.onRefreshComplete();
                    mlv.setCurrentSize(0);
                    mlv.setResultSize(0);
                    mlv.onLoadComplete();
                } else {
                    mlv.onRefreshComplete();
                    mlv.onLoadComplete();
                }
            }
        });
    }

    // Packs suggested users two per row
    private List<RecommentResponse> resultSuggestUser(List<SuggestUser> list) {
        List<RecommentResponse> _list = new ArrayList<RecommentResponse>();
        // Integer division drops an odd last user: 5 users give 2 rows built from indexes 0–1 and
        // 2–3, and index 4 is never added.
        for (int i = 0; i < list.size() / 2; i++) {

            // Each row copies the nickname, id, avatar and tag of user 2i into the first slot and
            // those of user 2i+1 into the second.
            RecommentResponse user = new RecommentResponse();
            user.setNick_name1(list.get(2 * i).getNick_name());
            user.setUser_id1(list.get(2 * i).getUser_id());
            user.setAvatar1(list.get(2 * i).getAvatar());
            user.setTag1(list.get(2 * i).getTag());
            user.setNick_name2(list.get(2 * i + 1).getNick_name());
            user.setUser_id2(list.get(2 * i + 1).getUser_id());
            user.setAvatar2(list.get(2 * i + 1).getAvatar());
            user.setTag2(list.get(2 * i + 1).getTag());
            _list.add(user);
        }

        return _list;
    }

}
