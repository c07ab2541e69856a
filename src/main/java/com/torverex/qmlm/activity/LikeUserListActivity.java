/*
 * Paged list of the users who liked an object; the object id comes from the "id" extra.
 * Pull-to-refresh calls getData in mode 0, which replaces the list, and load-more calls it in mode
 * 1, which appends. Each request sends like_type "2", the object id, flag "1" and the paging
 * values. When processing a response throws, both list indicators end and the sizes are zeroed.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.LikeUserListAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.LikeEntity;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.LikeListResponse;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 点赞列表
 */
public class LikeUserListActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private AutoListView mlv;
    private LikeUserListAdapter adapter;
    private List<LikeEntity> list = new ArrayList<>();
    private UserImpl userImpl;
    /**
     * Stays null when the intent has no "id" extra; getData still puts it into the request map.
     */
    private String orgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_user_list);
        userImpl = new UserImpl();
        // Runs before onRefresh so that orgId is set for the first request.
        initIntent();
        initView();
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("赞列表");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("赞列表");
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化参数
     */
    private void initIntent() {
        if (getIntent().hasExtra("id")) {
            orgId = getIntent().getStringExtra("id");
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mlv = (AutoListView) findViewById(R.id.lv_like_user);
        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        adapter = new LikeUserListAdapter(this, list);
        mlv.setAdapter(adapter);
    }

    @Override
    public void onLoad() {
        // Page number is current size / page size + 1, using integer division; with 10 rows loaded
        // and page size 10 this asks for page 2.
        getData(1, mlv.getPageSize(), mlv.getCurrentSize()
                / mlv.getPageSize() + 1);
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1 in replace mode.
        getData(0, mlv.getPageSize(), 1);
    }

    /**
     * 获取点赞用户列表
     */
    private void getData(final int what, int pageSize, int curPage) {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("like_type", "2");
        map.put("like_object_id", orgId);
        map.put("flag", "1");
        map.put("pageSize", String.valueOf(pageSize));
        map.put("currentPage", String.valueOf(curPage));
        userImpl.getLikeUser(map, new OnLoadDataFinished<LikeListResponse>() {
            @Override
            public void onSucces(LikeListResponse t) {
                try {
                    // In this response the data field is the list itself, not a wrapper object.
                    List<LikeEntity> tmp = t.getData();
                    switch (what) {
                        case 0:
                            mlv.onRefreshComplete();
                            // Resets the view's current size before setResultSize reports the new
                            // page.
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
                    mlv.setResultSize(tmp == null ? 0 : tmp.size());
                    adapter.notifyDataSetChanged();
                } catch (Exception asd) {
                    mlv.onRefreshComplete();
                    mlv.setCurrentSize(0);
                    mlv.setResultSize(0);
                    mlv.onLoadComplete();
                }
            }

            @Override
            public void onError(String e) {
                // Ends only the indicator that matches the request mode.
                if (what == 0) {
                    mlv.onRefreshComplete();
                } else {
                    mlv.onLoadComplete();
                }
            }
        });
    }
}
