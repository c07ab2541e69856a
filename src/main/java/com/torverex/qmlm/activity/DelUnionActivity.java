/*
 * Shows the delete-union layout and adds no behavior beyond setting it as the content view.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;

/**
 *
 * @Description 删除工会
 */
public class DelUnionActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_del_union);
    }
}
