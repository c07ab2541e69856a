/*
 * Hit-tests touches on a TextView against its ClickableSpans. A touch over a span is consumed; on
 * finger-up the span's onClick runs and the span's text goes to the optional OnTopicClickListener.
 * A touch off the text or off any span returns false, so the parent view handles it.
 */
package com.torverex.qmlm.utils;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 让 TextView 中的话题可点，其余位置的触摸照常传给列表项
 */
public class ClickableTextViewMentionLinkOnTouchListener implements View.OnTouchListener {

	private OnTopicClickListener onTopicClickListener;

	public ClickableTextViewMentionLinkOnTouchListener() {
	}

	/**
	 * @param type 所在界面（2 动态详情，4 联赛/话题列表）；话题事件的接收方按自己是否在前台处理，这里不区分
	 */
	public ClickableTextViewMentionLinkOnTouchListener(int type) {
	}

	public void setOnTopicClickListener(OnTopicClickListener listener) {
		onTopicClickListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		TextView tv = (TextView) v;
		Layout layout = tv.getLayout();
		if (!(tv.getText() instanceof Spanned) || layout == null) {
			return false;
		}
		Spanned text = (Spanned) tv.getText();
		// Converts view coordinates into layout coordinates by removing padding and adding scroll,
		// which is what Layout expects.
		int x = (int) event.getX() - tv.getTotalPaddingLeft() + tv.getScrollX();
		int y = (int) event.getY() - tv.getTotalPaddingTop() + tv.getScrollY();
		int line = layout.getLineForVertical(y);
		// A touch in the empty area beside a line's text would otherwise map to the nearest
		// character and fire a link.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return false;
		}
		int off = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = text.getSpans(off, off, ClickableSpan.class);
		if (links.length == 0) {
			return false;
		}
		// Returning true on the down event too keeps the gesture here so the up event arrives;
		// only the up event fires the click.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			links[0].onClick(tv);
			if (onTopicClickListener != null) {
				// The topic name is exactly the characters the span covers.
				onTopicClickListener.onClick(text.subSequence(text.getSpanStart(links[0]),
						text.getSpanEnd(links[0])).toString());
			}
		}
		return true;
	}

	public interface OnTopicClickListener {
		void onClick(String topicName);
	}
}
