/*
 * An Html.TagHandler that turns the text inside each tag Html does not handle itself into a
 * clickable link. The opening tag records the current output length. The closing tag attaches a
 * span over the text written since then. A click opens the ActivitiesDetail screen with the id
 * given to the constructor. Start and end positions are shared instance fields, so tags handled by
 * one instance must not nest, or an inner opening tag overwrites the outer start.
 */
package com.torverex.qmlm.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.torverex.qmlm.activity.ActivitiesDetail;

import org.xml.sax.XMLReader;

public class GameTagHandler implements Html.TagHandler {

    private int startIndex = 0;
    private int stopIndex = 0;
    private Context context;
    /**
     * Every link created by this handler opens this same id.
     */
    private String id;

    public GameTagHandler(Context context, String id) {
        this.id = id;
        this.context = context;
    }


    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        LogMgr.d("链接跳转： " + opening + " " + tag + " ");
        if (opening) {
            startGame(tag, output, xmlReader);
        } else {
            endGame(tag, output, xmlReader);
        }
    }

    /**
     * start
     */
    public void startGame(String tag, Editable output, XMLReader xmlReader) {
        LogMgr.d("start" + output.length());
        // Records the current text length; the span set at the closing tag starts here.
        startIndex = output.length();
    }

    /**
     * end 设置点击事件
     */
    public void endGame(String tag, Editable output, XMLReader xmlReader) {
        LogMgr.d("end" + output.length());
        // Stop is the text length when the closing tag arrives, so empty tag content gives a
        // zero-length span.
        stopIndex = output.length();
        // The span covers the text enclosed between the opening and closing tag.
        output.setSpan(new GameSpan(), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 点击事件
     */
    private class GameSpan extends ClickableSpan implements View.OnClickListener {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps ClickableSpan's default link look.
            super.updateDrawState(ds);
        }

        @Override
        public void onClick(View v) {
            LogMgr.d("点击链接");
            // Uses the context given to the constructor to start the detail screen with this
            // handler's id.
            Intent intent = new Intent(context, ActivitiesDetail.class);
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }
}
