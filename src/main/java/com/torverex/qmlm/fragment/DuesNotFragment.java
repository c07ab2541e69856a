/*
 * Shows one alliance's member list for member_status "2" (unpaid dues), with pull-to-refresh and
 * paged loading through AutoListView. getData sends the page request to DuesImpl. A refresh
 * replaces the shared data list and a load appends to it, and the adapter is notified after
 * either. Each successful refresh also posts a DuesListEvent carrying the paid and unpaid counts
 * from the response, and either the list or the empty message is shown depending on whether that
 * first page has rows.
 */
package com.torverex.qmlm.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.DuesMemberAdapter;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.DuesListEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.DeusEntity;
import com.torverex.qmlm.model.DuesListResponse;
import com.torverex.qmlm.modelimf.DuesImpl;
import com.torverex.qmlm.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 未交会费
 *
 */

public class DuesNotFragment extends BaseFragment
        implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private AutoListView lv_not_list;
    private DuesImpl impl;
    private DuesMemberAdapter adapter;
    /**
     * Backs the adapter directly and is changed in place, so the adapter must be notified after
     * every change.
     */
    private List<DeusEntity> data = new ArrayList<>();
    private TextView txt_empty_des;
    DuesListEvent event;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dues_not, null);
        Log.e("applog:DuesNotFragment", "onCreateView");
        initView(v);
        // The activity, not this fragment, is registered as subscriber, and only if it is not
        // registered yet.
        if (!EventBus.getDefault().isRegistered(getActivity())) {
            EventBus.getDefault().register(getActivity());
        }
        // A single event instance is refilled and reposted on each refresh.
        event = new DuesListEvent();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(getActivity());
    }

    private void initView(View v) {
        txt_empty_des = (TextView) v.findViewById(R.id.txt_empty_des);
        lv_not_list = (AutoListView) v.findViewById(R.id.lv_not_list);
        impl = new DuesImpl();
        lv_not_list.setOnRefreshListener(this);
        lv_not_list.setOnLoadListener(this);
        adapter = new DuesMemberAdapter(getActivity(), data, "2");
        lv_not_list.setAdapter(adapter);
        // Requests page 1 right away to fill the list.
        onRefresh();
    }

    /**
     * what 0 replaces the list (refresh) and 1 appends a page (load). member_status "2" selects
     * this list, while DuesAlreadyFragment sends "1".
     */
    private void getData(final int what, int pageSize, int page) {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("currentPage", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("member_status", "2");
        map.put("flag", "1");
        map.put("alliance_id", MyApplication.ALLIANCE_ID);
        impl.getAllianceMemberList(map, new OnLoadDataFinished<DuesListResponse>() {

            @Override
            public void onSucces(DuesListResponse t) {

                List<DeusEntity> tmp = t.getData().getResult();
                switch (what) {
                case 0:
                    if (tmp != null && tmp.size() > 0) {
                        lv_not_list.setVisibility(View.VISIBLE);
                        txt_empty_des.setVisibility(View.GONE);
                    } else {
                        lv_not_list.setVisibility(View.GONE);
                        txt_empty_des.setVisibility(View.VISIBLE);
                    }
                    // Paid and unpaid totals are broadcast only after a refresh.
                    event.setNotpay(t.getData().getNotpay_count());
                    event.setPay(t.getData().getPay_count());
                    EventBus.getDefault().post(event);
                    lv_not_list.onRefreshComplete();
                    // Resets the loaded count, so onLoad computes pages from the start again.
                    lv_not_list.setCurrentSize(0);
                    data.clear();
                    if (tmp != null) {
                        data.addAll(tmp);
                    }
                    break;
                case 1:
                    lv_not_list.onLoadComplete();
                    if (tmp != null) {
                        data.addAll(tmp);
                    }
                    break;
                }
                // Passes this page's row count, 0 for a null result, to the list view.
                lv_not_list.setResultSize(tmp == null ? 0 : tmp.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                Log.e("applog","数据获取异常：DuesnotFragment");
                // Ends the indicator that belongs to the failed request, so the list does not stay
                // in the refreshing or loading state.
                if (what == 0) {
                    lv_not_list.onRefreshComplete();
                } else {
                    lv_not_list.onLoadComplete();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        getData(0, lv_not_list.getPageSize(), 1);
    }

    @Override
    public void onLoad() {
        // Page to fetch is loaded count divided by page size plus one, e.g. 10 loaded with size 10
        // requests page 2.
        getData(1, lv_not_list.getPageSize(),
                lv_not_list.getCurrentSize() / lv_not_list.getPageSize() + 1);
    }
}
