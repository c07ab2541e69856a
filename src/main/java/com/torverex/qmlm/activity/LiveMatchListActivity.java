/*
 * Screen that shows only the "实况比赛" title and a back button over the shared common list layout. It
 * looks up the two title views, sets the title text and finishes when back is tapped.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;

/**
 * 实况比赛列表页面
 */
public class LiveMatchListActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title_back;
    private TextView tv_title_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the shared list layout, but only the title views are looked up.
        setContentView(R.layout.activity_common_list);
        initUI();
        initData();
        setListener();
    }

    private void setListener() {
        tv_title_back.setOnClickListener(this);
    }

    private void initData() {
        tv_title_name.setText("实况比赛");
    }

    private void initUI() {
        tv_title_back = (TextView) findViewById(R.id.tv_title_back);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
    }

    @Override
    public void onClick(View v) {
        // Only the back view has this listener, so the switch has a single case.
        switch (v.getId()){
            case R.id.tv_title_back:
                finish();
                break;
        }
    }
}
