/*
 * Shows a paged list of received messages fetched from MsgRecvListImpl with message_index "7". The
 * user can delete a message by long-pressing it and confirming in a Tip, and an item's message
 * type changes when an OnrefreshEvent arrives. Refresh and load-more both go through getData,
 * which replaces or extends the shared list and then switches between the list and the empty-text
 * view. The adapter is built over that same list, so each change is followed by
 * notifyDataSetChanged. The fragment registers with EventBus when its view is created and
 * unregisters in onDestroy.
 */
package com.torverex.qmlm.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.SystemMsgAdapter;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.OnrefreshEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.MsgEntity;
import com.torverex.qmlm.model.MsgRecvListResponse;
import com.torverex.qmlm.modelimf.MsgRecvListImpl;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.widget.Tip;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgSystemFragment extends BaseFragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private final String TAG = "MsgSystemFragment";
	private AutoListView mlv;
	private SystemMsgAdapter adapter;
	private List<MsgEntity> list = new ArrayList<MsgEntity>();
	private MsgRecvListImpl impl = new MsgRecvListImpl();
	private TextView txt_empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onCreateView can run again for the same fragment instance when its view is rebuilt, and
		// EventBus rejects a second registration of the same subscriber, so registration is
		// guarded; the matching unregister happens only in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		View rootView = inflater.inflate(R.layout.lv_10divder, null);
		initView(rootView);
		// Loads page 1 as soon as the view exists; initView has to run first because the request
		// callbacks use mlv, txt_empty and adapter.
		onRefresh();
		return rootView;
	}

	private void initView(View v) {
		mlv = (AutoListView) v.findViewById(R.id.lv_divider);
		txt_empty = (TextView) v.findViewById(R.id.txt_empty);
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		adapter = new SystemMsgAdapter(getActivity(), list);
		adapter.setFm(this);
		mlv.setAdapter(adapter);
		mlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the raw position, is kept as the index into list that deleteMsg
				// later reads.
				mCurrentDel = (int) id;
				// The confirmation Tip is created and attached to the window only on the first
				// long press and is reused after that; it is given mHandler, where a message with
				// what 0 runs deleteMsg.
				if (tipDelete == null) {
					tipDelete = new Tip(getActivity(), mHandler);
					tipDelete.setContent("确定删除这条消息？");
					CommonMethods.addViewInWindowTop(getActivity(), tipDelete);
				}
				tipDelete.show();
				return true;
			}
		});
	}

	private int mCurrentDel;
	private Tip tipDelete;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// delete
				deleteMsg();
				break;

			default:
				break;
			}
		};
	};

	private void deleteMsg() {
		HashMap<String, String> map = BaseParams.instance.getParams();
		// The index comes from mCurrentDel, so it refers to the row from the most recent long
		// press.
		final MsgEntity target = list.get(mCurrentDel);
		map.put("message_id", target.getMessage_id());
		impl.deleteMessage(map, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String t) {
				// Removes the entry that was selected when the request was sent, and only after
				// the server reports success.
				list.remove(target);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String e) {
				// A failed delete leaves list and the adapter untouched; only a toast is shown.
				ToastMgr.showShort(getActivity(), "删除失败");
			}
		});
	}

	@Override
	public void onLoad() {
		// The next page number comes from how many rows are already counted: with getCurrentSize
		// 20 and getPageSize 10 this asks for page 3. The 1 tells the callback to append.
		getData(1, mlv.getPageSize(),
				mlv.getCurrentSize() / mlv.getPageSize() + 1);
	}

	@Override
	public void onRefresh() {
		// what 0 marks a refresh, so the callback clears list before adding page 1.
		getData(0, mlv.getPageSize(), 1);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("系统消息");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("系统消息");
	}

	/**
	 * what picks replace (0) or append (1) handling and which completion call ends the list's
	 * progress state; any other value skips both.
	 */
	private void getData(final int what, int pageSize, int curPage) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("message_index", "7");
		map.put("pageSize", String.valueOf(pageSize));
		map.put("currentPage", String.valueOf(curPage));
		impl.recvList(map, new OnLoadDataFinished<MsgRecvListResponse>() {

			@Override
			public void onSucces(MsgRecvListResponse t) {
				List<MsgEntity> tmp = t.getData().getResult();
				switch (what) {
				case 0:
					mlv.onRefreshComplete();
					// A refresh resets the counted size to 0, so later page numbers start again
					// from the rows of this first page.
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
				if (list.size() > 0) {
					txt_empty.setVisibility(View.GONE);
					mlv.setVisibility(View.VISIBLE);
				} else {
					txt_empty.setVisibility(View.VISIBLE);
					mlv.setVisibility(View.GONE);
				}
				// AutoListView gets the size of this page only, not the total, and 0 when the
				// server sent no result list.
				mlv.setResultSize(tmp == null ? 0 : tmp.size());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String e) {
				switch (what) {
				case 0:
					mlv.onRefreshComplete();
					break;
				case 1:
					mlv.onLoadComplete();
					break;
				}
				// On failure the rows already loaded stay; the empty text replaces the list only
				// when nothing was loaded before.
				if (list.size() == 0) {
					mlv.setVisibility(View.GONE);
					txt_empty.setVisibility(View.VISIBLE);
				}
				ToastMgr.showShort(getActivity(), e);
			}
		});
	}

	int mPosition = 0;

	/**
	 * Sets the row that onEventMainThread updates, so it has to hold a valid index into list
	 * before an OnrefreshEvent arrives.
	 */
	public void setPosition(int position) {
		this.mPosition = position;
	}

	/**
	 * EventBus calls this on the main thread for each posted OnrefreshEvent. Only success "true"
	 * changes anything: isAdd "1" sets the type at mPosition to "203", and any other value sets
	 * "204".
	 */
	public void onEventMainThread(OnrefreshEvent event) {
		if (event.success.equals("true")) {
			LogMgr.d(TAG, "刷新msg的item");
			String temp = "204";
			if (event.isAdd.equals("1")) {
				temp = "203";
			}
			list.get(mPosition).setMessage_type(temp);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
