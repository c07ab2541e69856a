/*
 * Lets the user pick profile tags from groups loaded from the server, and keeps the running choice
 * in the shared TagUtils lists. onCreate clears those lists, reads the intent, seeds
 * TagUtils.userTagstr with the tags passed in, then requests all tags; on success one four-column
 * grid per group is built. Grid adapters post messages to mHandler, which adds or removes a name
 * in userTagstr and rewrites the joined label in txt_tag. On the back key or the back button,
 * userTagstr is rebuilt from that label. The count popup stores the chosen number in
 * MyApplication.TAG_NUMBER.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.UserTagAdapter;
import com.torverex.qmlm.adapter.UserTagAdapter1;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.UserTagEntity;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.TagListResponse;
import com.torverex.qmlm.utils.TagUtils;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.NoScrollGridView;
import com.torverex.qmlm.widget.SelectUploadPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserTagActivity extends BaseActivity implements View.OnClickListener {

    private String type;
    private EditText et_search;

    private LinearLayout li_group;

    /**
     * One grid per group in the response, index-aligned with adapters and with resp.getData().
     */
    private NoScrollGridView[] grs;

    private UserTagAdapter adapter;

    private UserTagAdapter1[] adapters;

    private List<String> list = new ArrayList<String>();

    private TagListResponse resp;

    /**
     * Group count, set in onSucces before initTagData reads it.
     */
    private int size;

    private TextView txt_tag;

    private TextView tv_back;

    private TextView tv_select_num;

    /**
     * Tags passed in through the "edit" bundle; initIntent replaces null with an empty list, so
     * later loops never see null.
     */
    private ArrayList<String> mTags;

    /**
     * Stays 0 when no "edit" bundle is passed.
     */
    private int iTag_num;

    private List<String> arrTag;

    // 自定义选择图片PopupWindow
    SelectUploadPicPopupWindow popWindow;

    /*
     * handler的作用是为了在适配器中根据点击事件来对标签是否重复点击来改变需要显示的标签内容
     */
    private Handler mHandler = new Handler() {

        // what 0 adds the tag name and what 1 removes it; any other code is ignored and the label
        // is not redrawn.
        @Override
        public void handleMessage(Message msg) {
            String tagName = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    TagUtils.userTagstr.add(tagName);
                    fillTagView(TagUtils.userTagstr);
                    break;
                case 1:
                    TagUtils.userTagstr.remove(tagName);
                    fillTagView(TagUtils.userTagstr);
                    break;
            }
        }

        // Prefixes every name with "、" and then drops the first character, so ["a","b"] becomes
        // "、a、b" and then "a、b"; an empty list clears the label.
        private void fillTagView(List<String> arrTag) {
            String tagNames = "";
            if (arrTag.size() > 0) {
                for (int i = 0; i < arrTag.size(); i++) {
                    String name = arrTag.get(i);
                    tagNames = tagNames + "、" + name;
                }
                String _tagName = tagNames.substring(1, tagNames.length());
                txt_tag.setText(_tagName);
            } else if (arrTag.size() == 0) {
                txt_tag.setText("");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tag);
        arrTag = new ArrayList<String>();
        // Both lists are static and shared, so they are cleared here so a previous visit's choices
        // do not carry over.
        TagUtils.userTagList.clear();
        TagUtils.userTagstr.clear();
        // initIntent must run before initView, because initView shows iTag_num in the count label.
        initIntent();
        initView();
        Log.e("yufs:1", "mTags=" + mTags.size());
        if (mTags.size() > 0) {
            for (String t : mTags) {
                TagUtils.userTagstr.add(t);
            }
        }
        Log.e("yufs:1", "TagUtils.userTagstr=" + TagUtils.userTagstr.size());

        // The fetch starts only after userTagstr is seeded, so handler updates from the grids
        // build on the incoming tags.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("选择标签");
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择标签");
        MobclickAgent.onPause(this);
    }

    private void initIntent() {
        // If both extras are present, the "edit" bundle's id overwrites type.
        if (getIntent().hasExtra("id")) {
            TagUtils.userTagList.clear();
            type = getIntent().getStringExtra("id");
        }
        if (getIntent().hasExtra("edit")) {
            Bundle bundle = getIntent().getBundleExtra("edit");
            type = bundle.getString("id");
            mTags = bundle.getStringArrayList("tags");
            iTag_num = bundle.getInt("iTag_num");
        }
        // 没有传入已选标签时按空列表处理
        if (mTags == null) {
            mTags = new ArrayList<String>();
        }
    }

    private void initView() {
        li_group = (LinearLayout) findViewById(R.id.li_group);

        txt_tag = (TextView) findViewById(R.id.txt_tag);

        tv_back = (TextView) findViewById(R.id.tv_back);

        tv_select_num = (TextView) findViewById(R.id.tv_select_num);
        tv_select_num.setOnClickListener(this);
        // Shows "前0个" when no count was passed.
        tv_select_num.setText("前" + iTag_num + "个");

        tv_back.setOnClickListener(this);

        // 初始化自定义选择图片PopupWindow
        popWindow = new SelectUploadPicPopupWindow(this, this);
        // The activity is the popup's click listener, so taps on ll_1 to ll_3 arrive in onClick.
        popWindow.setType(1);
        popWindow.setMessage("前1个", "前2个", "前3个");
    }

    private void initTagData() {
        if (resp != null) {
            grs = new NoScrollGridView[size];
            for (int i = 0; i < size; i++) {
                NoScrollGridView gr = new NoScrollGridView(this);
                gr.setNumColumns(4);
                gr.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // LayoutParams margins are in pixels, not dp.
                lp.topMargin = 14;
                gr.setLayoutParams(lp);
                li_group.addView(gr);
                grs[i] = gr;
            }

            adapters = new UserTagAdapter1[size];
            for (int i = 0; i < size; i++) {
                // Entry i feeds adapter i and grid i, so groups appear in response order.
                UserTagEntity entity = (UserTagEntity) resp.getData().get(i);// 此处是做了强转
                adapters[i] = new UserTagAdapter1(this, entity, mHandler);
                grs[i].setAdapter(adapters[i]);

                if (mTags != null && mTags.size() > 0) {

                    // Passes the incoming tags to the adapter.
                    adapters[i].setHasTagData(mTags);

                }
            }

            // The label is built from mTags, not from userTagstr, using the same join as
            // fillTagView.
            String tagNames = "";
            if (mTags.size() > 0) {
                for (int i = 0; i < mTags.size(); i++) {
                    tagNames = tagNames + "、" + mTags.get(i);
                }
                String _tagName = tagNames.substring(1, tagNames.length());
                txt_tag.setText(_tagName);
            } else if (TagUtils.userTagList.size() == 0) {
                txt_tag.setText("");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Rebuilds userTagstr from the label; splitting on "、" undoes the join, so "a、b" yields a
        // and b. An empty label restores the incoming tags. The event still goes to super, so
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TagUtils.userTagstr.clear();
            String tagNames = txt_tag.getText().toString();

            if (TextUtils.isEmpty(tagNames)) {
                for (String t : mTags) {
                    TagUtils.userTagstr.add(t);
                }
            } else {
                String[] split = tagNames.split("、");
                for (String t : split) {
                    TagUtils.userTagstr.add(t);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getData() {
        UserImpl impl = new UserImpl();
        HashMap<String, String> map = BaseParams.instance.getParams();
        map.put("flag", "1");
        impl.getAllTag(map, new OnLoadDataFinished<TagListResponse>() {

            @Override
            public void onSucces(TagListResponse t) {
                // size must be set before initTagData, which sizes grs and adapters from it.
                size = t.getData().size();
                resp = t;
                initTagData();
            }

            @Override
            public void onError(String e) {
                // On failure no grids are built, and userTagstr keeps the seeded incoming tags.
                ToastMgr.showShort(UserTagActivity.this, "标签加载失败");
            }
        });
    }

    /**
     * Clears only userTagList; userTagstr is left as it is.
     */
    public void onPassTag(View v) {
        TagUtils.userTagList.clear();
        finish();
    }

    public void onSubmitTag(View v) {
        // Types "0" and "1" both set result 0 and close; any other value leaves the screen open.
        if (type.equals("0")) {
            setResult(0);
            finish();
        } else if (type.equals("1")) {
            setResult(0);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Same rebuild as in onKeyDown, followed by finish.
                TagUtils.userTagstr.clear();
                String tagNames = txt_tag.getText().toString();
                if (TextUtils.isEmpty(tagNames)) {
                    for (String t : mTags) {
                        TagUtils.userTagstr.add(t);
                    }
                } else {
                    String[] split = tagNames.split("、");
                    for (String t : split) {
                        TagUtils.userTagstr.add(t);
                    }
                }
                finish();
                break;
            case R.id.tv_select_num:
                // 显示窗口
                popWindow.showAtLocation(UserTagActivity.this.findViewById(R.id.rl_rootView),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.ll_1:
                // Only the shared TAG_NUMBER string and the label change; iTag_num keeps its old
                // value.
                MyApplication.TAG_NUMBER = "1";
                tv_select_num.setText("前1个");
                popWindow.dismiss();
                break;
            case R.id.ll_2:
                MyApplication.TAG_NUMBER = "2";
                tv_select_num.setText("前2个");
                popWindow.dismiss();
                break;
            case R.id.ll_3:
                MyApplication.TAG_NUMBER = "3";
                tv_select_num.setText("前3个");
                popWindow.dismiss();
                break;
            default:
                break;
        }
    }
}
