/*
 * Lets the user pick a topic, either from a paged list of all topics or from paged keyword search
 * results, and returns the chosen TopicEntity to the caller as a RESULT_OK extra named
 * "topicEntity". Both AutoListViews use this activity as their refresh and load listener. The
 * isSearch flag, set by the text watcher and the delete-key listener, decides whether onRefresh
 * and onLoad go to getAllTopic or getSearchTopic. Both fetchers send the same searchTopic request;
 * the all-topics one sends an empty topic_word. In search mode the results end with an entry for a
 * new topic built from the keyword, unless a returned topic already matches it.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.SearchTopicAdapter;
import com.torverex.qmlm.adapter.TopicAllAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.TopicEntity;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.response.SearchTopicResponse;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索或创建话题
 */
public class TopicSearchActivity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    private EditText et_search;
    private TextView tv_cancel_search;
    private AutoListView lv_topic_all;
    private AutoListView lv_topic_search;
    private TopicAllAdapter allAdapter;
    private SearchTopicAdapter searchAdapter;
    /**
     * These lists are handed to the adapters in initView, so they are only cleared and refilled,
     * never reassigned.
     */
    private List<TopicEntity> allData = new ArrayList<TopicEntity>();
    private List<TopicEntity> searchData = new ArrayList<TopicEntity>();
    /**
     * Rebuilt after each search response and used only to check whether the keyword's topic form
     * is already among the results.
     */
    private List<String> topicNames = new ArrayList<>();

    /**
     * True while the search box has text; it routes onRefresh and onLoad to the search request.
     */
    private boolean isSearch;
    /**
     * Latest search text; search callbacks compare it against the word their request was sent
     * with.
     */
    private String keyWord = "";
    private FeedRequestImpl impl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because the first refresh in initData reads the page
        // size from the list views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);
        initView();
        initData();
        setListener();
    }

    private void initData() {
        impl = new FeedRequestImpl();
        onRefresh();
    }

    private void setListener() {
        tv_cancel_search.setOnClickListener(this);

        // 搜索结果列表点击
        lv_topic_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any entry longer than 20 characters is refused with a toast and the activity
                // stays open, including the new-topic entry built from the keyword.
                TopicEntity topicEntity = searchData.get((int) id);
                if (topicEntity.getTopic().length() > 20) {
                    ToastMgr.showShort(TopicSearchActivity.this, "话题长度不超过20个字符");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("topicEntity", topicEntity);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

        // 所有话题列表点击
        lv_topic_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicEntity topicEntity = allData.get((int) id);
                Intent intent = new Intent();
                intent.putExtra("topicEntity", topicEntity);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 搜索edittext监听
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a fresh page-1 request; clearing the box switches back to the
                // all-topics list and reloads it.
                keyWord = s.toString();
                if (!TextUtils.isEmpty(keyWord)) {
                    isSearch = true;
                    lv_topic_all.setVisibility(View.GONE);//查询结果
                    lv_topic_search.setVisibility(View.VISIBLE);
                    onRefresh();
                } else {
                    isSearch = false;
                    lv_topic_all.setVisibility(View.VISIBLE);
                    lv_topic_search.setVisibility(View.GONE);
                    onRefresh();
                }
            }
        });

        // 搜索edittext监听删除监听
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles the delete key on an already empty box, where the text does not change
                // and afterTextChanged does not fire, by resetting to the all-topics list;
                // returning false lets the key still be processed normally.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            String et_content = et_search.getText().toString();
                            if (TextUtils.isEmpty(et_content)) {
                                isSearch = false;
                                lv_topic_all.setVisibility(View.VISIBLE);
                                lv_topic_search.setVisibility(View.GONE);
                                onRefresh();
                            }
                        }
                        break;
                }
                return false;
            }
        });

    }

    private void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        tv_cancel_search = (TextView) findViewById(R.id.tv_cancel_search);
        lv_topic_all = (AutoListView) findViewById(R.id.lv_topic_all);
        lv_topic_search = (AutoListView) findViewById(R.id.lv_topic_search);
        allAdapter = new TopicAllAdapter(this, allData);
        lv_topic_all.setOnRefreshListener(this);
        lv_topic_all.setOnLoadListener(this);
        lv_topic_all.setAdapter(allAdapter);
        searchAdapter = new SearchTopicAdapter(this, searchData);
        lv_topic_search.setOnRefreshListener(this);
        lv_topic_search.setOnLoadListener(this);
        lv_topic_search.setAdapter(searchAdapter);
    }

    /**
     * what 0 replaces allData with the fetched page (refresh) and what 1 appends it (load more);
     * the matching list indicator is closed on both success and error.
     */
    private void getAllTopic(final int what, int pageSize, int curPage) {
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("currentPage", String.valueOf(curPage));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("topic_word", "");
        impl.searchTopic(params, new OnLoadDataFinished<SearchTopicResponse>() {
            @Override
            public void onSucces(SearchTopicResponse searchTopicResponse) {
                List<TopicEntity> tmp = searchTopicResponse.getData();
                switch (what) {
                    case 0:
                        lv_topic_all.onRefreshComplete();
                        // onLoad derives the next page number from getCurrentSize, so the size is
                        // reset to 0 on refresh before the new result size is reported.
                        lv_topic_all.setCurrentSize(0);
                        allData.clear();
                        if (tmp != null) allData.addAll(tmp);
                        break;
                    case 1:
                        lv_topic_all.onLoadComplete();
                        if (tmp != null) allData.addAll(tmp);
                        break;
                }
                // A null data list counts as an empty page.
                lv_topic_all.setResultSize(tmp == null ? 0 : tmp.size());
                allAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                if (what == 0) {
                    lv_topic_all.onRefreshComplete();
                } else {
                    lv_topic_all.onLoadComplete();
                }
            }
        });
    }

    /**
     * Uses the same paging scheme as getAllTopic but sends keyWord; the word is captured so that a
     * reply to an outdated keyword only closes the indicator and is dropped.
     */
    private void getSearchTopic(final int what, int pageSize, int curPage) {
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("currentPage", String.valueOf(curPage));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("topic_word", keyWord);
        final String word = keyWord;
        impl.searchTopic(params, new OnLoadDataFinished<SearchTopicResponse>() {
            @Override
            public void onSucces(SearchTopicResponse searchTopicResponse) {
                // Example: typing "ab" quickly sends requests for "a" and then "ab"; if the "a"
                // reply arrives after keyWord became "ab", it is discarded instead of overwriting
                // the newer list.
                if (!word.equals(keyWord)) {
                    if (what == 0) {
                        lv_topic_search.onRefreshComplete();
                    } else {
                        lv_topic_search.onLoadComplete();
                    }
                    return;
                }
                List<TopicEntity> tmp = searchTopicResponse.getData();
                switch (what) {
                    case 0:
                        lv_topic_search.onRefreshComplete();
                        lv_topic_search.setCurrentSize(0);
                        searchData.clear();
                        if (tmp != null) searchData.addAll(tmp);
                        break;
                    case 1:
                        lv_topic_search.onLoadComplete();
                        int size = searchData.size();
                        // The previous page ended with the new-topic entry, so it is removed here
                        // and added again once, at the end of the merged list.
                        if (searchData.get(size - 1).isNew()) {
                            searchData.remove(size - 1);
                        }
                        if (tmp != null) searchData.addAll(tmp);
                        break;
                }
                lv_topic_search.setResultSize(tmp == null ? 0 : tmp.size());
                topicNames.clear();
                for (int i = 0; i < searchData.size(); i++) {
                    topicNames.add(searchData.get(i).getTopic());
                }
                // The topic form wraps the keyword as '#', zero-width space, keyword, zero-width
                // space, '#'. An entry with an empty id and isNew set is appended only if no
                // returned topic equals that string exactly.
                String newKeyWord = "#\u200b" + keyWord + "\u200b#";
                if (!topicNames.contains(newKeyWord)) {
                    TopicEntity newEntity = new TopicEntity();
                    newEntity.setTopic("#\u200b" + keyWord + "\u200b#");
                    newEntity.setNew(true);
                    newEntity.setId("");
                    searchData.add(newEntity);
                }
                searchAdapter.setKeyWord(keyWord);
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                if (what == 0) {
                    lv_topic_search.onRefreshComplete();
                } else {
                    lv_topic_search.onLoadComplete();
                }
                // On error "4" the list is replaced by the new-topic entry alone. Here '#'
                // characters are stripped from the keyword first, unlike the success path, which
                // wraps keyWord as typed.
                if ("4".equals(e)) {
                    String newKeyWord = keyWord;
                    newKeyWord = newKeyWord.replaceAll("#", "");
                    searchData.clear();
                    TopicEntity newEntity = new TopicEntity();
                    newEntity.setTopic("#\u200b" + newKeyWord + "\u200b#");
                    newEntity.setNew(true);
                    newEntity.setId("");
                    searchData.add(newEntity);
                    searchAdapter.setKeyWord(keyWord);
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_search:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Always requests page 1 in mode 0, which makes the fetchers clear their list before
        // filling it.
        if (isSearch) {
            getSearchTopic(0, lv_topic_all.getPageSize(), 1);
        } else {
            getAllTopic(0, lv_topic_all.getPageSize(), 1);
        }
    }

    @Override
    public void onLoad() {
        // The next page is the current size divided by the page size, plus 1; for example, 20
        // items with a page size of 10 requests page 3.
        if (isSearch) {
            getSearchTopic(1, lv_topic_search.getPageSize(),
                    lv_topic_search.getCurrentSize() / lv_topic_search.getPageSize() + 1);
        } else {
            getAllTopic(1, lv_topic_all.getPageSize(),
                    lv_topic_all.getCurrentSize() / lv_topic_all.getPageSize() + 1);
        }
    }
}
