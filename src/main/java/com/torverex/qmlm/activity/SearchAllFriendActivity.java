/*
 * Searches users by the nickname typed in the field and shows the paged results in an AutoListView
 * through ContactUserAdapter. Pressing Enter disables the field, hides the keyboard and starts a
 * refresh. onRefresh asks for page 1 and replaces the list, while onLoad asks for the next page
 * and appends it. Both go through searchUser, whose what flag (0 refresh, 1 load) chooses how the
 * callback merges results and which list completion call it makes. onResume and onPause start and
 * stop Umeng page tracking.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.ContactUserAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.UserListResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.widget.AutoListView.OnLoadListener;
import com.torverex.qmlm.widget.AutoListView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索所有好友的界面
 * 
 */
public class SearchAllFriendActivity extends BaseActivity implements
		OnRefreshListener, OnLoadListener {
	private EditText et_search;
	/**
	 * Backing list shared with the adapter. It is changed in place and then notifyDataSetChanged
	 * is called, so it must not be reassigned.
	 */
	private List<User> list = new ArrayList<User>();
	private AutoListView mlv;
	private ContactUserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_all_friend);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//统计页面
		MobclickAgent.onPageStart("搜索好友");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//统计页面
		MobclickAgent.onPageEnd("搜索好友");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		mlv = (AutoListView) findViewById(R.id.lv_search_all);
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		// Result size starts at 0 before any search; searchUser later sets it to the size of each
		// page returned.
		mlv.setResultSize(0);
		adapter = new ContactUserAdapter(this, list);
		mlv.setAdapter(adapter);
		et_search.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The field stays disabled until a search callback enables it again. Any other key
				// enables it again. Returning false lets the EditText still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					LogMgr.d("点击搜索");
					et_search.setEnabled(false);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					onRefresh();
				} else {
					et_search.setEnabled(true);
				}
				return false;
			}
		});
	}

	@Override
	public void onLoad() {
		// Next page number uses integer division: with pageSize 10 and currentSize 20 this asks
		// for page 20/10+1 = 3.
		searchUser(1, mlv.getPageSize(), mlv.getCurrentSize()/mlv.getPageSize()+1);
	}

	@Override
	public void onRefresh() {
		searchUser(0, mlv.getPageSize(), 1);
	}

	private void searchUser(final int what, int pageSize, int curPage) {
		// The wait dialog shown here is hidden in both callbacks.
		showWaitDialog(R.string.searching);
		UserImpl impl = new UserImpl();
		HashMap<String, String> params = BaseParams.instance.getParams();
		// The trimmed field text is sent, so an empty field sends an empty nick_name.
		params.put("nick_name", et_search.getText().toString().trim());
		params.put("pageSize", String.valueOf(pageSize));
		params.put("currentPage", String.valueOf(curPage));
		impl.findUserByName(params, new OnLoadDataFinished<UserListResponse>() {
			@Override
			public void onSucces(UserListResponse t) {
				et_search.setEnabled(true);
				hideWaitDialog();
				List<User> tmp = t.getData().getResult();
				switch (what) {
				case 0:
					// On refresh, the current size is reset to 0 and the list contents are
					// replaced. A null result leaves the list empty.
					mlv.onRefreshComplete();
					mlv.setCurrentSize(0);
					list.clear();
					if(tmp != null){
						list.addAll(tmp);
					}
					break;

				case 1:
					// On load, the page is appended. A null result leaves the list unchanged.
					mlv.onLoadComplete();
					if(tmp != null){
						list.addAll(tmp);
					}
					break;
				}
				// Result size is the count of the page just returned, with null counted as 0, not
				// the total in the list.
				mlv.setResultSize(tmp == null ? 0 : tmp.size());
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(String e) {
				et_search.setEnabled(true);
				hideWaitDialog();
				if (what == 0) {
					mlv.onRefreshComplete();
				} else {
					mlv.onLoadComplete();
				}
				// Only error "4" shows the no-such-user toast. Any other error just closes the
				// dialog and the list state without a message.
				if(!TextUtils.isEmpty(e) && "4".equals(e)){
					ToastMgr.showShort(SearchAllFriendActivity.this, "没有此用户");
				}
			}
		});
	}
}
