/*
 * Screen listing unions, with pull-to-refresh, paged load-more, a search by name and a button to
 * create a union. The list field backs JoinUnionAdapter. loadData replaces or appends pages to it,
 * and searchUnion replaces it with one result set; both then notify the adapter. Both build
 * request parameters the same way: getParams when a user id is stored, otherwise
 * getParamsWithOutData plus flag "1". The activity registers with EventBus in onCreate and
 * unregisters in onDestroy. onEventMainThread marks the row at mPosition as joined.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.JoinUnionAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.OnrefreshEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.response.UnionListResponse;
import com.torverex.qmlm.utils.ActivityManagerApp;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 加入联盟
 */
public class JoinUnionActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {


    private EditText et_search;
    private Button btn_submit;
    private JoinUnionAdapter adapter;
    private AutoListView mlv;
    /**
     * The same instance is handed to the adapter and is only changed in place with clear and
     * addAll, never reassigned, so the adapter always sees current data.
     */
    private List<UnionEntity> list = new ArrayList<UnionEntity>();
    private UnionImpl impl;
    /**
     * Read once in onCreate; an empty value switches every request to the variant without user
     * data.
     */
    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_union);
        ActivityManagerApp.addDestoryActivity(this, "JoinUnionActivity");
        // greenrobot EventBus rejects a second registration of the same subscriber, hence the
        // check.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        impl = new UnionImpl();
        // Must be set before onRefresh below, because loadData reads it.
        userId = MyApplication.getInstance().sharedPreferencesFactory.getUserId();
        initView();
        // The first load uses refresh mode, page 1.
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("加入联盟");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("加入联盟");
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        adapter = new JoinUnionAdapter(this, list);
        Log.e("devlog", "list=======================" + list.toString());
        et_search = (EditText) findViewById(R.id.et_search);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        mlv = (AutoListView) findViewById(R.id.lv_join_union);
        mlv.setOnRefreshListener(this);
        mlv.setOnLoadListener(this);
        mlv.setAdapter(adapter);
        mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The row id arg3, cast to int, is used as the adapter index, not the position
                // arg2.
                UnionEntity item = (UnionEntity) adapter.getItem((int) arg3);
                Intent intent=new Intent(JoinUnionActivity.this,UnionMainActivity.class);
                intent.putExtra("id",item.getId());
                startActivity(intent);
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogMgr.d("onkey");
                // Enter disables the field, hides the keyboard and starts a name search.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    LogMgr.d("onkey1");
                    // 首先隐藏键盘
                    et_search.setEnabled(false);
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(JoinUnionActivity.this
                                            .getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    searchUnion();
                }
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    Log.e("devlog:JoinUnionActivity", "编辑框点击了删除");
                    String searchContent = et_search.getText().toString();
                    // When the delete key is pressed with the field empty, the full paged list is
                    // reloaded in place of the search results.
                    if (TextUtils.isEmpty(searchContent)) {
                        onRefresh();
                    }
                }
                // Returning false leaves the key to the EditText, so typing and deleting still
                // work.
                return false;
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasLogin = MyApplication.getInstance().isLogin();
                // Users who are not logged in go to the auth flow instead of the create screen.
                if(!hasLogin){
                    GetAuthToken.getAuth(JoinUnionActivity.this);
                }else{
                    startActivity(new Intent(JoinUnionActivity.this, CreatUnionActivity.class));
                }
            }
        });

    }


    /**
     * 搜索联盟
     */
    private void searchUnion() {
        showWaitDialog(R.string.searching);
        HashMap<String, String> params;
        if(TextUtils.isEmpty(userId)){
             params = BaseParams.instance.getParamsWithOutData();
            params.put("flag", "1");
        }else{
             params = BaseParams.instance.getParams();
        }
        // The name is trimmed, so "  abc " searches for "abc".
        params.put("alliance_name", et_search.getText().toString().trim());
        impl.serchUnion(params, new OnLoadDataFinished<UnionListResponse>() {
            @Override
            public void onSucces(UnionListResponse t) {
                hideWaitDialog();
                et_search.setEnabled(true);
                List<UnionEntity> tmp = t.getData().getResult();
                // Search results are not paged: the size is reported to the list view and the
                // whole list is replaced.
                mlv.setResultSize(tmp != null ? tmp.size() : 0);
                mlv.onLoadComplete();
                list.clear();
                if (tmp != null) {
                    list.addAll(tmp);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                hideWaitDialog();
                et_search.setEnabled(true);
                // Error "2" means no matching union; the list is cleared and a toast shown. Error
                // "5" shows a not-logged-in toast. Any other error only re-enables the field.
                if ("2".equals(e)) {
                    ToastMgr.showShort(JoinUnionActivity.this, "搜索的联盟尚不存在");
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                if (!TextUtils.isEmpty(e)) {
                    if (e.equals("5")) {
                        ToastMgr.showShort(JoinUnionActivity.this, "用户未登录");
                    }
                }
            }
        });
    }

    @Override
    public void onLoad() {
        // Next page = current size / page size + 1, using integer division; with 25 rows loaded
        // and page size 10 this requests page 3.
        loadData(1, mlv.getPageSize(), mlv.getCurrentSize()
                / mlv.getPageSize() + 1);
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1.
        loadData(0, mlv.getPageSize(), 1);
    }

    /**
     * what selects the mode: 0 replaces the list (refresh), 1 appends to it (load more). The value
     * is also used to pick which indicator to end on error.
     */
    private void loadData(final int what, int pageSize, int curPage) {
        HashMap<String, String> map;
        if(TextUtils.isEmpty(userId)){
             map = BaseParams.instance.getParamsWithOutData();
            map.put("flag", "1");
        }else{
             map = BaseParams.instance.getParams();
        }
        map.put("currentPage",String.valueOf(curPage));
        map.put("pageSize",String.valueOf(pageSize));
        impl.getAllListUnion(map, new OnLoadDataFinished<UnionListResponse>() {
            @Override
            public void onSucces(UnionListResponse t) {
                List<UnionEntity> tmp = t.getData().getResult();
                switch (what) {
                    case 0:
                        mlv.onRefreshComplete();
                        // On refresh the view's current size is reset before setResultSize below
                        // reports the new page.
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

                // Reported in both modes; a null result counts as 0.
                mlv.setResultSize(tmp != null ? tmp.size() : 0);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(String e) {
                Log.e("全部联盟：onError", e.toString());
                // Ends whichever indicator started this request so the list view does not stay in
                // a loading state.
                if (what == 0) {
                    mlv.onRefreshComplete();
                } else {
                    mlv.onLoadComplete();
                }
                if (!TextUtils.isEmpty(e)) {
                }
            }
        });
    }

    /**
     * mPosition is the row updated when a "true" or "true2" refresh event arrives. The adapter sets
     * it through setPosition when a row opens an application.
     */
    int mPosition = -1;

    /**
     * Stores the row index that onEventMainThread updates.
     */
    public void setPosition(int position) {
        mPosition = position;
    }
    /*
          收到刷新事件后更新列表项的加入状态
         */
    public void onEventMainThread(OnrefreshEvent event) {
        LogMgr.d("关注刷新："+event.success);
        if (event.success.equals("true")) {
            list.get(mPosition).setSelf_is_join("2");
            adapter.notifyDataSetChanged();
        }else if(event.success.equals("true2")){
            list.get(mPosition).setSelf_is_join("2");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
