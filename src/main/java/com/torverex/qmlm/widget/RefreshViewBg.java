/*
 * Full-size overlay shown during loading and hidden again by dismiss(); its background swallows
 * taps. The shown flag belongs to each instance and starts false. So dismiss() does nothing until
 * show() has run, whatever visibility the layout starts with.
 */
package com.torverex.qmlm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torverex.qmlm.R;

/**
 * 刷新的背景view
 */
public class RefreshViewBg extends RelativeLayout {
    private static final String DEFAULT_MSG = "请稍候...";
    private boolean isShown;
    private RelativeLayout refreshBackgroundRl;

    public RefreshViewBg(Context context) {
        super(context);
        loadView(context);
    }

    public RefreshViewBg(Context context, AttributeSet atts) {
        super(context, atts);
        loadView(context);
    }

    private void loadView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_refresh_bg, this, true);

        refreshBackgroundRl = (RelativeLayout) findViewById(R.id.rl_refresh_bg);
        // consume clicks so they do not reach the views underneath
        refreshBackgroundRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    private void initializeAnimation() {

    }

    public void dismiss() {
        if (isShown) {
            isShown = false;
            setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to show(String) with the default text.
     */
    public void show() {
        show(DEFAULT_MSG);
    }

    public void show(String msg) {
        // Repeated calls while shown do nothing, and a single dismiss() hides the view however
        // many shows came before.
        if (!isShown) {
            isShown = true;
            setVisibility(View.VISIBLE);
        }
    }
}
