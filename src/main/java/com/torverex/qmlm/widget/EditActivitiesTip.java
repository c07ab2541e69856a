/*
 * Overlay offering four numbered type buttons and a cancel button, reporting the pick to the
 * Handler given at construction. onClick sends what 10 for a background tap and 11 to 14 for
 * buttons 1 to 4, then hides the view; cancel hides it without a message. show() counts each real
 * showing in mShowCount. hideRefreshViewAttime captures that count, so a delayed hide applies only
 * to the showing it was scheduled for. isShow is static and shared across instances.
 */
package com.torverex.qmlm.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torverex.qmlm.R;

public class EditActivitiesTip extends RelativeLayout implements View.OnClickListener {
    /**
     * Static, so it is shared with every other instance of this class.
     */
    public static boolean isShow = false;
    private Handler mHandler;
    /**
     * Incremented only when show() actually turns the view visible, and never reset, so it numbers
     * the showings of this instance.
     */
    private int mShowCount = 0;

    private Button btn_type_1;
    private Button btn_type_2;
    private Button btn_type_3;
    private Button btn_type_4;
    private Button btn_type_cancel;

    private RelativeLayout rl_bg;

    public EditActivitiesTip(Context context, Handler handler) {
        super(context);
        this.mHandler = handler;
        loadView(context);

    }

    public EditActivitiesTip(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public EditActivitiesTip(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
    }

    private void loadView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The whole inflated layout is passed to initView, so button and background ids are found
        // anywhere under it.
        View view = inflater.inflate(R.layout.view_notify_tip, this, true);
        initView(view);
    }


    private void initView(View view) {
        btn_type_1 = (Button) view.findViewById(R.id.btn_type_1);
        btn_type_2 = (Button) view.findViewById(R.id.btn_type_2);
        btn_type_3 = (Button) view.findViewById(R.id.btn_type_3);
        btn_type_4 = (Button) view.findViewById(R.id.btn_type_4);
        btn_type_cancel = (Button) view.findViewById(R.id.btn_type_cancel);

        btn_type_1.setOnClickListener(this);
        btn_type_2.setOnClickListener(this);
        btn_type_3.setOnClickListener(this);
        btn_type_4.setOnClickListener(this);
        btn_type_cancel.setOnClickListener(this);

        rl_bg = (RelativeLayout) this.findViewById(R.id.rl_show_tips);
        rl_bg.setOnClickListener(this);
    }

    public void dismiss() {
        if (isShow) {
            isShow = false;
            setVisibility(View.GONE);
            clearAnimation();
        }
    }

    public void show() {
        if (!isShow) {
            isShow = true;
            mShowCount++;
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks isShow only when scheduling. dismiss() checks again when it runs, and a dialog hidden
     * and shown again before the delay ends is left shown. new Handler() needs a Looper on the
     * calling thread.
     */
    public void hideRefreshViewAttime(long time) {
        // Snapshot of the showing number, e.g. 3. If the view is hidden and shown again before the
        // delay ends, mShowCount becomes 4 and the run skips dismiss().
        final int showCount = mShowCount;
        if (isShow)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (showCount == mShowCount) {
                        dismiss();
                    }
                }
            }, time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Message codes: 10 for the background, 11 to 14 for buttons 1 to 4. Cancel sends
            // nothing.
            case R.id.rl_show_tips:
                mHandler.obtainMessage(10).sendToTarget();
                dismiss();
                break;
            case R.id.btn_type_1:
                mHandler.obtainMessage(11).sendToTarget();
                dismiss();
                break;
            case R.id.btn_type_2:
                mHandler.obtainMessage(12).sendToTarget();
                dismiss();
                break;
            case R.id.btn_type_3:
                mHandler.obtainMessage(13).sendToTarget();
                dismiss();
                break;
            case R.id.btn_type_4:
                mHandler.obtainMessage(14).sendToTarget();
                dismiss();
                break;
            case R.id.btn_type_cancel:
                dismiss();
                break;
        }

    }
}
