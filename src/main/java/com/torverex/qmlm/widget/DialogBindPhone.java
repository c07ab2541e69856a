/*
 * Full-screen overlay that asks the user to bind a phone and reports the choice to a Handler
 * supplied by the caller. The Handler constructor inflates the layout and wires four click targets
 * to onClick. onClick sends a message whose what field encodes the choice, then hides the view.
 * show() and dismiss() toggle visibility behind a static flag, so every instance in the process
 * shares one shown state.
 */
package com.torverex.qmlm.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverex.qmlm.R;

public class DialogBindPhone extends RelativeLayout implements View.OnClickListener {
    /**
     * Static, so it is shared by all instances: show() on one instance does nothing while another
     * is marked shown.
     */
    public static boolean isShow = false;

    private Handler mHander;

    private RelativeLayout rl_bg;
    private TextView txt_tip_content;

    private TextView tv_bind;
    private TextView tv_dismiss;
    private TextView tv_never_show;

    /**
     * Only this constructor loads the layout and stores the Handler that onClick sends to.
     */
    public DialogBindPhone(Context context, Handler handler) {
        super(context);
        this.mHander = handler;
        loadView(context);

    }

    public DialogBindPhone(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public DialogBindPhone(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
    }

    private void loadView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated layout to this view. rl_show_tips is looked up from this, and the
        // three buttons from the ll_in child.
        View view = inflater.inflate(R.layout.dialog_show_parent, this, true);
        View llIn = view.findViewById(R.id.ll_in);
        initView(llIn);
    }

    public void setContent(String conttent) {
        txt_tip_content.setText(conttent);
    }

    private void initView(View view) {
        tv_bind = (TextView) view.findViewById(R.id.tv_bind);
        tv_dismiss = (TextView) view.findViewById(R.id.tv_dismiss);
        tv_never_show = (TextView) view.findViewById(R.id.tv_never_show);


        rl_bg = (RelativeLayout) this.findViewById(R.id.rl_show_tips);
        rl_bg.setOnClickListener(this);
        tv_dismiss.setOnClickListener(this);
        tv_bind.setOnClickListener(this);
        tv_never_show.setOnClickListener(this);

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
     * Schedules dismiss() after time milliseconds on the Looper of the calling thread. dismiss()
     * checks isShow again when it runs, so a view that is already hidden is left untouched.
     */
    public void hideRefreshViewAttime(long time) {
        if (isShow)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, time);
    }

    @Override
    public void onClick(View v) {
        // what 0 means bind, 1 means dismiss (also sent for a tap on the background rl_show_tips),
        // and 2 means never show again. Each choice then hides the view.
        switch (v.getId()) {
            case R.id.tv_bind:
                mHander.obtainMessage(0).sendToTarget();
                dismiss();
                break;
            case R.id.tv_dismiss:
                mHander.obtainMessage(1).sendToTarget();
                dismiss();
                break;
            case R.id.tv_never_show:
                mHander.obtainMessage(2).sendToTarget();
                dismiss();
                break;
            case R.id.rl_show_tips:
                mHander.obtainMessage(1).sendToTarget();
                dismiss();
                break;
        }

    }
}
