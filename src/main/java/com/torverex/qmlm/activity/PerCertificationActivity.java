/*
 * Shows the activity_per_certification layout on top of BaseActivity's setup and adds no behavior
 * of its own.
 */
package com.torverex.qmlm.activity;

import android.os.Bundle;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;

public class PerCertificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_certification);
    }
}
