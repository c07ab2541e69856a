/*
 * Shows the fan league screen on the shared common list layout: it only sets the title text and
 * wires the title back button, whose click finishes the activity.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;

/**
 * 球迷联赛
 */
public class FanLeagueListActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title_back;
    private TextView tv_title_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);

        initUI();

        initData();

        setListener();
    }

    private void setListener() {
        tv_title_back.setOnClickListener(this);
    }

    private void initData() {
        tv_title_name.setText("球迷联赛");
    }

    private void initUI() {
        tv_title_back = (TextView) findViewById(R.id.tv_title_back);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.tv_title_back:
                finish();
                break;
        }
    }
}
