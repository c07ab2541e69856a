/*
 * Lists received like messages fetched with message_index 6; tapping a message of type "100" opens
 * its feed, and a confirmed long press deletes a message. onResume and onRefresh load page 1 into
 * the shared list and onLoad appends the next page, both through getData, which also replaces impl
 * on every call. LikeMsgAdapter draws that list, and each change to it is followed by
 * notifyDataSetChanged. A long press records the row id and shows a Tip given mHandler, where
 * message 0 calls deleteMsg.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.DynamicActivity;
import com.torverex.qmlm.adapter.LikeMsgAdapter;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.MsgEntity;
import com.torverex.qmlm.model.MsgRecvListResponse;
import com.torverex.qmlm.modelimf.MsgRecvListImpl;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.widget.Tip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 赞消息
 */
public class MsgLikeFragment extends BaseFragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private AutoListView mlv;
    private TextView txt_empty;
    private final String TAG = "MsgLikeFragment";
    private LikeMsgAdapter adapter;
    /**
     * Single list instance shared with the adapter; it is changed in place and never reassigned.
     */
    private List<MsgEntity> list = new ArrayList<MsgEntity>();
    private MsgRecvListImpl impl;
    private Tip tipDelete;
    /**
     * Row id from the latest long press, read by deleteMsg as an index into list.
     */
    private int mCurrentDel;
    /**
     * Bridges the delete Tip to deleteMsg: what 0 deletes, other values are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    deleteMsg();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lv_10divder, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View v) {
        mlv = (AutoListView) v.findViewById(R.id.lv_divider);
        txt_empty = (TextView) v.findViewById(R.id.txt_empty);
        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        // Rows are drawn by LikeMsgAdapter over the shared list, which getData and deleteMsg
        // change in place.
        adapter = new LikeMsgAdapter(getActivity(), list);
        mlv.setAdapter(adapter);
        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                try {
                    // The item comes from the row id; a null message type throws and is caught,
                    // and only type "100" with a feed opens DynamicActivity with the feed id.
                    MsgEntity item = (MsgEntity) adapter
                            .getItem((int) arg3);
                    String type = item.getMessage_type();
                    if (type.equals("100")) {
                        FeedEntity feed = item.getFeed();
                        if (feed != null) {
                            Intent intent = new Intent(getActivity(), DynamicActivity.class);
                            intent.putExtra("id", feed.getFeed_id());
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Nothing is deleted yet; the id waits for the Tip's answer through mHandler.
                mCurrentDel = (int) id;
                // The Tip is made and placed over the window once, on the first long press; after
                // that it is only shown.
                if (tipDelete == null) {
                    tipDelete = new Tip(getActivity(), mHandler);
                    tipDelete.setContent("确定删除这条消息？");
                    CommonMethods.addViewInWindowTop(getActivity(), tipDelete);
                }
                tipDelete.show();
                // Consuming the long press stops a click from being delivered as well.
                return true;
            }
        });
    }

    /**
     * Uses impl, which getData assigns; onResume starts getData first. The entry at mCurrentDel is
     * kept when the request starts and removed when the reply arrives. On error nothing changes.
     */
    private void deleteMsg() {
        HashMap<String, String> map = BaseParams.instance.getParams();
        final MsgEntity target = list.get(mCurrentDel);
        map.put("message_id", target.getMessage_id());
        impl.deleteMessage(map, new OnLoadDataFinished<String>() {
            @Override
            public void onSucces(String s) {
                list.remove(target);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                ToastMgr.showShort(getActivity(), "删除失败");
            }
        });
    }

    @Override
    public void onLoad() {
        // With page size 15 and current size 45 this asks for page 45 / 15 + 1 = 4; a count of 50
        // also gives 4 through integer division.
        getData(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize() + 1);
    }

    @Override
    public void onRefresh() {
        // Mode 0 with page 1, so the reply replaces all rows.
        getData(0, mlv.getPageSize(), 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("赞消息");
        // Every resume refetches page 1 and creates a new impl, which deleteMsg then uses.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started under the same name in onResume.
        MobclickAgent.onPageEnd("赞消息");
    }

    /**
     * what 0 replaces the rows and 1 appends; the reply handler merges by it and the error handler
     * closes the matching pending action.
     */
    private void getData(final int what, int pageSize, int curPage) {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("message_index", "6");
        map.put("pageSize", String.valueOf(pageSize));
        map.put("currentPage", String.valueOf(curPage));
        // Replaced per request, so a delete goes through the impl of the latest fetch.
        impl = new MsgRecvListImpl();
        impl.recvList(map, new OnLoadDataFinished<MsgRecvListResponse>() {
            @Override
            public void onSucces(MsgRecvListResponse t) {
                // Provisional; the size check after merging sets the final visibility.
                txt_empty.setVisibility(View.GONE);
                mlv.setVisibility(View.VISIBLE);
                List<MsgEntity> tmp = t.getData().getResult();
                switch (what) {
                    case 0:
                        mlv.onRefreshComplete();
                        // Refresh resets the view's current size to 0 before this page's count is
                        // reported.
                        mlv.setCurrentSize(0);
                        list.clear();
                        // A null result is merged as no rows.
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
                // After merging, an empty list shows txt_empty instead: a refresh with no results
                // hides the list, an empty later page does not.
                if (list.size() > 0) {
                    txt_empty.setVisibility(View.GONE);
                    mlv.setVisibility(View.VISIBLE);
                } else {
                    txt_empty.setVisibility(View.VISIBLE);
                    mlv.setVisibility(View.GONE);
                }
                // Count from this reply only, 0 when the result is null.
                mlv.setResultSize(tmp == null ? 0 : tmp.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                if (what == 0) {
                    mlv.onRefreshComplete();
                } else if (what == 1) {
                    mlv.onLoadComplete();
                }
                // On error the list is hidden only when it holds no rows from earlier pages.
                if (list.size() == 0) {
                    mlv.setVisibility(View.GONE);
                    txt_empty.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
