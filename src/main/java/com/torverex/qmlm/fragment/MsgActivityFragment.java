/*
 * Lists received messages fetched with message_index 2, opening the linked event on tap and
 * deleting a message after a confirmed long press. AutoListView drives paging: onRefresh, also run
 * from onResume, asks for page 1 and replaces the rows, while onLoad asks for the next page and
 * appends them. Both go through getData, whose reply changes the list shared with
 * ActivityMsgAdapter and switches between the list and the empty text. A long press stores the row
 * id and shows a Tip holding mHandler; its message 0 runs deleteMsg through the impl from the
 * latest getData call.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.adapter.ActivityMsgAdapter;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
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

public class MsgActivityFragment extends BaseFragment implements
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private AutoListView mlv;
    private TextView txt_empty;
    private final String TAG = "MsgActivityFragment";
    private ActivityMsgAdapter adapter;
    /**
     * Rows handed to the adapter when it is built; getData and deleteMsg change this same instance
     * in place and then call notifyDataSetChanged.
     */
    private List<MsgEntity> list = new ArrayList<MsgEntity>();
    private MsgRecvListImpl impl;
    private Tip tipDelete;
    /**
     * Row id from the latest long press; deleteMsg reads it as an index into list.
     */
    private int mCurrentDel;
    /**
     * Given to the delete Tip; a message whose what is 0 runs deleteMsg, every other value is
     * ignored.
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
        adapter = new ActivityMsgAdapter(getActivity(), list);
        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        mlv.setAdapter(adapter);
        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                try {
                    // The row id, not the position, picks the item; an empty or null event id
                    // opens nothing, and any exception here is printed and dropped.
                    MsgEntity item = (MsgEntity) adapter.getItem((int) arg3);
                    String id = item.getEvent_id();
                    if (!TextUtils.isEmpty(id)) {
                        Intent intent = new Intent(getActivity(),
                                ActivitiesDetail.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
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
                // Only the id is kept now; the delete runs later, when the Tip reports back
                // through mHandler.
                mCurrentDel = (int) id;
                // The Tip is built and added to the top of the window on the first long press
                // only; later presses show the same one again.
                if (tipDelete == null) {
                    tipDelete = new Tip(getActivity(), mHandler);
                    tipDelete.setContent("确定删除这条消息？");
                    CommonMethods.addViewInWindowTop(getActivity(), tipDelete);
                }
                tipDelete.show();
                // Returning true consumes the long press, so no click is delivered for it.
                return true;
            }
        });
    }

    /**
     * Uses impl, which getData assigns; onResume starts getData before rows exist. The row at
     * mCurrentDel is taken when the request is sent and removed when the reply arrives. On error
     * the list is left as it was.
     */
    private void deleteMsg() {
        HashMap<String, String> map = BaseParams.instance.getParams();
        final MsgEntity delItem = list.get(mCurrentDel);
        map.put("message_id", delItem.getMessage_id());
        impl.deleteMessage(map, new OnLoadDataFinished<String>() {
            @Override
            public void onSucces(String s) {
                list.remove(delItem);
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
        // Next page from the counted size: page size 10 and current size 20 give 20 / 10 + 1 = 3;
        // integer division makes 25 give page 3 as well.
        getData(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize() + 1);
    }

    @Override
    public void onRefresh() {
        getData(0, mlv.getPageSize(), 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("活动消息");
        // Every resume reloads page 1 through getData, which is also what creates impl.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("活动消息");
    }

    /**
     * what picks the merge: 0 replaces the rows, 1 appends them, any other value keeps them but
     * still updates visibility and the adapter.
     */
    private void getData(final int what, int pageSize, int curPage) {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("message_index", "2");
        map.put("pageSize", String.valueOf(pageSize));
        map.put("currentPage", String.valueOf(curPage));
        // A fresh impl per request; deleteMsg later uses whichever one was assigned last.
        impl = new MsgRecvListImpl();
        impl.recvList(map, new OnLoadDataFinished<MsgRecvListResponse>() {
            @Override
            public void onSucces(MsgRecvListResponse t) {
                List<MsgEntity> tmp = t.getData().getResult();
                switch (what) {
                    case 0:
                        mlv.onRefreshComplete();
                        // Refresh resets the view's current size to 0, so onLoad computes pages
                        // again from this reply.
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
                // Chosen after merging: a refresh that returns no rows shows txt_empty and hides
                // the list, while an empty later page keeps earlier rows visible.
                if (list.size() > 0) {
                    txt_empty.setVisibility(View.GONE);
                    mlv.setVisibility(View.VISIBLE);
                } else {
                    txt_empty.setVisibility(View.VISIBLE);
                    mlv.setVisibility(View.GONE);
                }
                // Size of this reply alone, 0 when the result is null, is handed to the list view.
                mlv.setResultSize(tmp == null ? 0 : tmp.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                // Only the pending refresh or load is closed; rows and visibility stay as they
                // were and a toast reports the failure.
                if (what == 0) {
                    mlv.onRefreshComplete();
                } else if (what == 1) {
                    mlv.onLoadComplete();
                }
                ToastMgr.showShort(getActivity(), "活动消息出错啦");
            }
        });
    }
}
