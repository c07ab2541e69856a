/*
 * Full-screen overlay for picking male or female. All three constructors inflate the layout, so it
 * can also be declared in XML. A Handler must be supplied through getDate before any row is
 * tapped, because onClick sends to it: what 1 for male, 2 for female. Tapping the background only
 * hides the view and sends nothing. The show flag is static and shared by every instance.
 */
package com.torverex.qmlm.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torverex.qmlm.R;

public class DialogSexSelected extends RelativeLayout implements View.OnClickListener {
    public static boolean isShow = false;

    private RelativeLayout rl_bg;
    private LinearLayout ll_male;
    private LinearLayout ll_female;
    private Handler mHandler;

    public DialogSexSelected(Context context) {
        super(context);
        loadView(context);
    }

    public DialogSexSelected(Context context, AttributeSet atts) {
        super(context, atts);
        loadView(context);
    }

    public DialogSexSelected(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        loadView(context);
    }

    private void loadView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_dialogselectesex, this, true);
        View llIn = view.findViewById(R.id.in_sex);
        initView(llIn);
    }


    private void initView(View view) {
        ll_male = (LinearLayout) view.findViewById(R.id.ll_male);
        ll_female = (LinearLayout) view.findViewById(R.id.ll_female);

        rl_bg = (RelativeLayout) this.findViewById(R.id.rl_selctesex_bg);
        ll_male.setOnClickListener(this);
        ll_female.setOnClickListener(this);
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
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Despite the name, this only stores the Handler that onClick posts to. Call it before the
     * view can be clicked.
     */
    public void getDate(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_male:
                mHandler.obtainMessage(1).sendToTarget();
                dismiss();
                break;
            case R.id.ll_female:
                mHandler.obtainMessage(2).sendToTarget();
                dismiss();
                break;
            // A background tap cancels silently: no message is sent, so the caller sees no choice.
            case R.id.rl_selctesex_bg:
                dismiss();
                break;
        }

    }
}
