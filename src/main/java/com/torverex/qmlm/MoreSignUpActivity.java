/*
 * Shows a paged list of the users signed up for one activity, which the "id" intent extra
 * identifies. onCreate creates the loader, reads the id, wires up the AutoListView and then calls
 * onRefresh right away, so the id has to be read before the first request goes out. Refresh and
 * load-more both go through getData. Its callback either replaces or appends to the list shared
 * with the adapter, then tells the list view how many rows the page returned.
 */
package com.torverex.qmlm;

import android.os.Bundle;

import com.torverex.qmlm.adapter.SignUserListAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.ActivitiesImpl;
import com.torverex.qmlm.response.SignListResponse;
import com.torverex.qmlm.response.SignUser;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreSignUpActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private AutoListView mlv;
    private SignUserListAdapter adapter;
    /**
     * This is the same list instance the adapter holds. It is cleared and refilled in place, so
     * the adapter sees each change once notifyDataSetChanged runs.
     */
    private List<SignUser> list = new ArrayList<>();
    /**
     * Stays null when the intent has no "id" extra; in that case null is put into the request map
     * as activity_id.
     */
    private String activityId;
    private ActivitiesImpl impl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_sign_up);
        impl = new ActivitiesImpl();
        initIntent();
        initView();
        onRefresh();
    }

    private void initIntent() {
        if (getIntent().hasExtra("id")) {
            activityId = getIntent().getStringExtra("id");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("更多报名人员列表");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("更多报名人员列表");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        mlv = (AutoListView) findViewById(R.id.lv_activity_user);
        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        adapter = new SignUserListAdapter(this, list);
        mlv.setAdapter(adapter);
    }

    /**
     * what selects the merge mode: 0 replaces the list with page one and 1 appends the next page.
     * Any other value only updates the result size and redraws.
     */
    private void getData(final int what, int pageSize, int curPage) {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("flag","1");
        map.put("activity_id", activityId);
        map.put("currentPage", String.valueOf(curPage));
        map.put("pageSize", String.valueOf(pageSize));
        impl.getSignList(map, new OnLoadDataFinished<SignListResponse>() {
            @Override
            public void onSucces(SignListResponse t) {
                try {
                    List<SignUser> tmp = t.getData().getResult();
                    switch (what) {
                        case 0:
                            mlv.onRefreshComplete();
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
                        default:
                            break;
                    }
                    // The page's own item count is passed on. A null tmp throws here, so control
                    // moves to the catch, which stops both indicators and sets both sizes to zero
                    // instead.
                    mlv.setResultSize((tmp.size()));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    mlv.onRefreshComplete();
                    mlv.setCurrentSize(0);
                    mlv.setResultSize(0);
                    mlv.onLoadComplete();
                }
            }

            @Override
            public void onError(String e) {
                if (what == 0) {
                    mlv.onRefreshComplete();
                } else if (what == 1) {
                    mlv.onLoadComplete();
                }
            }
        });
    }

    @Override
    public void onLoad() {
        // The next page number comes from the rows already counted: with currentSize 20 and
        // pageSize 10, 20/10+1 requests page 3.
        getData(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize() + 1);

    }

    @Override
    public void onRefresh() {
        getData(0, mlv.getPageSize(), 1);
    }
}
