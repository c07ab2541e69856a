/*
 * Lets the user choose up to 20 followed users to @-mention. The working selection lives in the
 * static MyApplication.mAtUpdateUserArr, and the committed selection lives in
 * MyApplication.mAtUserArr. The working list is copied from the committed one only when
 * MyApplication.mBneedRefresh is set, which onCreate does. Pages of followed users are loaded
 * through UserImpl.getUserFollowed, and any row whose user_id is in the working list is marked
 * checked. The title-right button copies the working list into the committed list, posts
 * AtEvent(1) and closes; the back button closes without committing.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AtUserActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
        View.OnClickListener {

    private UserImpl userImpl;
    private TextView tv_title_right, tv_number, tv_title_back;
    private AutoListView mlv;
    private AtUserAdapter adapter;
    private List<User> attenList = new ArrayList<User>();
    private EditText et_search;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_user);

        userImpl = new UserImpl();
        // Setting the flag makes the first initData reseed the working list; later resumes, for
        // example returning from the search screen, keep the edits made so far.
        MyApplication.mBneedRefresh = true;

        initUI();
        initData();
        setListener();
        ActivityManagerApp.addDestoryActivity(this, "AtUserActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("选择@的人");
        MobclickAgent.onResume(this);

        // initData runs again on every resume, so both onCreate and the first onResume request
        // page 1 when the screen opens.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择@的人");
        MobclickAgent.onPause(this);
    }

    private void setListener() {
        tv_title_right.setOnClickListener(this);
        et_search.setOnClickListener(this);
        tv_title_back.setOnClickListener(this);
        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not position, is used as the index into attenList.
                int index = (int) id;
                User user = attenList.get(index);
                int item_checked = user.getItem_checked();

                if (item_checked == 0) {
                    // The 20-user cap is checked before adding, so a 21st tap only shows a toast.
                    if (MyApplication.mAtUpdateUserArr.size() == 20) {
                        ToastMgr.showShort(AtUserActivity.this, "亲，单次最多@20人哦");
                        return;
                    }
                    user.setItem_checked(1);
                    MyApplication.mAtUpdateUserArr.add(user);
                } else {
                    user.setItem_checked(0);
                    // remove(user) drops the matching element by equals; the loop then drops
                    // entries with the same user_id, which may be different User instances.
                    MyApplication.mAtUpdateUserArr.remove(user);
                    for (int i = 0; i < MyApplication.mAtUpdateUserArr.size(); i++) {
                        User user1 = MyApplication.mAtUpdateUserArr.get(i);

                        String userID1 = user1.getUser_id();

                        String userID2 = user.getUser_id();

                        if (userID1.equals(userID2)) {
                            MyApplication.mAtUpdateUserArr.remove(i);
                        }
                    }
                }

                refreshNum();

                // The user is put back at the same index, and the adapter is notified so the row
                // redraws with its new check state.
                attenList.remove(index);
                attenList.add(index, user);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        if (MyApplication.mBneedRefresh) {
            // The working list is refilled element by element from the committed list, so later
            // edits do not touch mAtUserArr until confirm.
            MyApplication.mAtUpdateUserArr.clear();
            for (int i = 0; i < MyApplication.mAtUserArr.size(); i++) {
                MyApplication.mAtUpdateUserArr.add(MyApplication.mAtUserArr.get(i));
            }
        }
        MyApplication.mBneedRefresh = false;

        refreshNum();


        onRefresh();
    }

    private void refreshNum() {
        // The badge shows the working selection count and is hidden when it is zero.
        tv_number.setText("" + MyApplication.mAtUpdateUserArr.size());
        if (MyApplication.mAtUpdateUserArr.size() == 0) {
            tv_number.setVisibility(View.GONE);
        } else {
            tv_number.setVisibility(View.VISIBLE);
        }
    }

    private void initUI() {
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_title_back = (TextView) findViewById(R.id.tv_title_back);
        mlv = (AutoListView) findViewById(R.id.lv_search_all);
        et_search = (EditText) findViewById(R.id.et_search);
        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        mlv.setResultSize(0);
        adapter = new AtUserAdapter(this, attenList);
        mlv.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // what 0 means refresh: the first page replaces the list.
        getAttList(0, mlv.getPageSize(), 1);
    }

    /**
     * The pageNo parameter carries the page size and is sent as "pageSize"; currentPage is
     * 1-based. what 0 replaces attenList, and what 1 appends to it.
     */
    private void getAttList(final int what, int pageNo, int currentPage) {
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("pageSize", String.valueOf(pageNo));
        map.put("currentPage", String.valueOf(currentPage));
        userImpl.getUserFollowed(map, new OnLoadDataFinished<UserListResponse>() {

            @Override
            public void onSucces(UserListResponse response) {
                List<User> tmp = null;
                tmp = response.getData().getResult();
                switch (what) {
                    case 0:
                        mlv.onRefreshComplete();
                        mlv.setCurrentSize(0);
                        attenList.clear();
                        if (tmp != null) attenList.addAll(tmp);
                        break;
                    case 1:
                        mlv.onLoadComplete();
                        if (tmp != null) attenList.addAll(tmp);
                        break;
                }
                // Reports to the list how many rows this page returned, or 0 when the result was
                // null.
                mlv.setResultSize(tmp == null ? 0 : tmp.size());
                // Every loaded row whose user_id is in the working selection is marked checked.
                // Rows are only ever set to checked here, never cleared.
                for (int i = 0; i < MyApplication.mAtUpdateUserArr.size(); i++) {
                    User user1 = MyApplication.mAtUpdateUserArr.get(i);

                    String userID1 = user1.getUser_id();
                    for (int j = 0; j < attenList.size(); j++) {
                        User user2 = attenList.get(j);
                        if (userID1.equals(user2.getUser_id())) {
                            user2.setItem_checked(1);
                            attenList.remove(j);
                            attenList.add(j, user2);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String err_msg) {
                // Ends the refresh or load-more indicator that matches the request.
                if (what == 0) {
                    mlv.onRefreshComplete();
                } else {
                    mlv.onLoadComplete();
                }
                if (!TextUtils.isEmpty(err_msg)) {
                    ToastMgr.showShort(AtUserActivity.this, err_msg);
                }
            }

        });
    }


    @Override
    public void onLoad() {
        // The next page number is currentSize / pageSize + 1, e.g. 40 rows loaded with page size
        // 20 requests page 3.
        getAttList(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize() + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.et_search:
                Intent intent = new Intent();
                intent.setClass(AtUserActivity.this, SearchAllFriendForAtActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_title_right:

                // mIsAtmore becomes true when nothing was committed before and more than one user
                // is now selected, or when the selection grew by more than one (committed 2, now
                // 5: 5 - 2 = 3 > 1). It is never reset here.
                if (MyApplication.mAtUserArr.size() == 0 && MyApplication.mAtUpdateUserArr.size() > 1) {
                    MyApplication.mIsAtmore = true;
                } else if (MyApplication.mAtUpdateUserArr.size() - MyApplication.mAtUserArr.size() > 1) {
                    MyApplication.mIsAtmore = true;
                }

                // The working list replaces the committed one before the event is posted, so
                // listeners reading mAtUserArr see the new selection.
                MyApplication.mAtUserArr.clear();
                for (int i = 0; i < MyApplication.mAtUpdateUserArr.size(); i++) {
                    MyApplication.mAtUserArr.add(MyApplication.mAtUpdateUserArr.get(i));
                }
                EventBus.getDefault().post(new AtEvent(1));
                finish();
                break;
        }
    }
}
