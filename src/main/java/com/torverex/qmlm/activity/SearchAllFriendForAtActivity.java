/*
 * Runs the same paged nickname search as the plain search screen, but each row toggles a user in
 * or out of the @ selection kept in MyApplication.mAtUpdateUserArr. A tap sets the row's
 * item_checked and adds or removes the user, up to 20. tv_number shows the count. After every
 * search, rows whose user_id is already selected are marked checked, so picks survive new searches
 * and page loads. The title-right button copies the selection into MyApplication.mAtUserArr, may
 * set mIsAtmore, posts AtEvent(1) and closes this screen and the one registered as
 * "AtUserActivity".
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.AtUserAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.AtEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.UserListResponse;
import com.torverex.qmlm.utils.ActivityManagerApp;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.widget.AutoListView.OnLoadListener;
import com.torverex.qmlm.widget.AutoListView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索所有好友的界面,用来选择@的人
 * 
 */
public class SearchAllFriendForAtActivity extends BaseActivity implements OnRefreshListener, OnLoadListener, OnClickListener {
	private EditText et_search;
	private TextView tv_search_cancel;
	private TextView tv_title_back;
	private TextView tv_number;
	private TextView tv_title_right;
	private List<User> list = new ArrayList<User>();
	private AutoListView mlv;
	private AtUserAdapter adapter;
	private UserImpl userImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend_at);
		initUI();
		initData();
		setListener();
	}

	/**
	 * Needs initUI to have run first, since it sets listeners on the fields it fills.
	 */
	private void setListener() {
		tv_title_right.setOnClickListener(this);
		tv_search_cancel.setOnClickListener(this);
		tv_title_back.setOnClickListener(this);
		mlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is cast and used as an index into list, so it must equal the user's
				// position in list.
				int index = (int) id;
				User user = list.get(index);
				int item_checked = user.getItem_checked();
				if (item_checked == 0) {
					// Once 20 users are selected, a new check is refused with a toast and nothing
					// changes; unchecking is still allowed.
					if(MyApplication.mAtUpdateUserArr.size() == 20){
						ToastMgr.showShort(SearchAllFriendForAtActivity.this, "亲，单次最多@20人哦");
						return;
					}
					user.setItem_checked(1);
					//加到@的名单中
					MyApplication.mAtUpdateUserArr.add(user);
				} else {
					//移除@的名单中
					user.setItem_checked(0);
					// Besides removing this object, the loop below drops entries with the same
					// user_id. That covers a selected copy that remove(user) may not match, such
					// as one kept from an earlier search.
					MyApplication.mAtUpdateUserArr.remove(user);
					for (int i = 0; i < MyApplication.mAtUpdateUserArr.size(); i++) {
						User item = MyApplication.mAtUpdateUserArr.get(i);
						if(item.getUser_id().equals(user.getUser_id())){
							MyApplication.mAtUpdateUserArr.remove(i);
						}
					}
				}
				refreshNum();
				// The same object is put back at the same index, so the row keeps its position,
				// and notifyDataSetChanged redraws its checked state.
				list.remove(index);
				list.add(index, user);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initData() {
		// mAtUpdateUserArr lives on MyApplication and may already hold users when this screen
		// opens, so the count is shown before any search.
		refreshNum();
	}

	//刷新
	private void refreshNum() {
		// Shows the selection size, for example "3", and hides the badge when it is 0.
		tv_number.setText(""+MyApplication.mAtUpdateUserArr.size());
		if(MyApplication.mAtUpdateUserArr.size() == 0){
			tv_number.setVisibility(View.GONE);
		}else{
			tv_number.setVisibility(View.VISIBLE);
		}
	}

	private void initUI() {
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		mlv = (AutoListView) findViewById(R.id.lv_search_all);
		et_search = (EditText) findViewById(R.id.et_search);
		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		mlv.setResultSize(0);
		adapter = new AtUserAdapter(this, list);
		mlv.setAdapter(adapter);
		
		et_search.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					LogMgr.d("点击搜索");
					et_search.setEnabled(false);
					// The disabled field no longer holds the focus, so its own window token is used.
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					onRefresh();
				} else {
					et_search.setEnabled(true);
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		//统计页面
		MobclickAgent.onPageStart("选择@的人");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//统计页面
		MobclickAgent.onPageEnd("选择@的人");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLoad() {
		searchUser(1, mlv.getPageSize(), mlv.getCurrentSize()/mlv.getPageSize()+1);
	}

	@Override
	public void onRefresh() {
		searchUser(0, mlv.getPageSize(), 1);
	}

	private void searchUser(final int what, int pageSize, int curPage) {
		showWaitDialog(R.string.searching);
		UserImpl impl = new UserImpl();
		HashMap<String, String> params = BaseParams.instance.getParams();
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
					mlv.onRefreshComplete();
					mlv.setCurrentSize(0);
					list.clear();
					if(tmp != null){
						list.addAll(tmp);
					}
					break;
				case 1:
					mlv.onLoadComplete();
					if(tmp != null){
						list.addAll(tmp);
					}
					break;
				}
				
				//刷新下
				for (int i = 0; i < MyApplication.mAtUpdateUserArr.size(); i++) {
					User user = MyApplication.mAtUpdateUserArr.get(i);
					String user_id = user.getUser_id();
					for (int j = 0; j < list.size(); j++) {
						User listUser = list.get(j);
						if(user_id.equals(listUser.getUser_id())){
							listUser.setItem_checked(1);
							list.remove(j);
							list.add(j, listUser);
						}
					}
				}
				// Result size is the count of the page just returned, with null counted as 0.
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
				// Error "4" means no such user; any other error gets the retry toast.
				if(!TextUtils.isEmpty(e) && "4".equals(e)){
					ToastMgr.showShort(SearchAllFriendForAtActivity.this, "没有此用户");
				} else {
					ToastMgr.showShort(SearchAllFriendForAtActivity.this, "搜索失败，请重试");
				}
			}
		});
	}

	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and cancel close without copying, so mAtUserArr stays as it was, but
		// mAtUpdateUserArr keeps the changes made here.
		case R.id.tv_title_back:
		case R.id.tv_search_cancel:
			finish();
			break;
		case R.id.tv_title_right:
			//执行@的操作
			//判断用的Arr
			
			if(MyApplication.mAtUserArr.size() == 0 && MyApplication.mAtUpdateUserArr.size() > 1){
				MyApplication.mIsAtmore = true;
			}else if(MyApplication.mAtUpdateUserArr.size() - MyApplication.mAtUserArr.size()>1){
				MyApplication.mIsAtmore = true;
			}
			
			//重新赋值
			MyApplication.mAtUserArr.clear();
			for (int i = 0; i < MyApplication.mAtUpdateUserArr.size(); i++) {
				MyApplication.mAtUserArr.add(MyApplication.mAtUpdateUserArr.get(i));
			}
			// Posted after the copy so that subscribers reading mAtUserArr see the new selection.
			EventBus.getDefault().post(new AtEvent(1));
			//结束之前activity
			ActivityManagerApp.destoryActivity("AtUserActivity");
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
