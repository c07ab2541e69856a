/*
 * Turns post text into a SpannableString: each #topic# becomes a TopicSpan that posts a
 * TopicClickEvent on click, then each @name is coloured with the same link colour. Null text
 * yields an empty string.
 */
package com.torverex.qmlm.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.torverex.qmlm.event.TopicClickEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * 动态正文：#话题# 可点击，@昵称 变色
 */
public class TimeLineUtility {

	public enum TimeLineStatus {
		FEED
	}

	private static final int LINK_COLOR = Color.parseColor("#1E88E5");
	/**
	 * A topic is # then at least one character that is neither # nor a newline, then #; "#a#b#"
	 * gives only "#a#", since matching resumes after the closing #.
	 */
	private static final Pattern TOPIC = Pattern.compile("#[^#\\n]+#");
	/**
	 * An @ may be followed by zero-width spaces before a name made of CJK, word or hyphen
	 * characters.
	 */
	private static final Pattern AT = Pattern.compile("@\\u200b*[\\u4e00-\\u9fa5\\w-]+");

	public static SpannableString convertNormalStringToSpannableString(String txt, TimeLineStatus status) {
		SpannableString value = new SpannableString(txt == null ? "" : txt);
		Matcher m = TOPIC.matcher(value);
		while (m.find()) {
			value.setSpan(new TopicSpan(m.group()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		m = AT.matcher(value);
		while (m.find()) {
			value.setSpan(new ForegroundColorSpan(LINK_COLOR), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return value;
	}

	/**
	 * 点击话题发出 TopicClickEvent（code 1，话题名含两端的 #）
	 */
	public static class TopicSpan extends ClickableSpan {
		private String topicName;

		public TopicSpan(String topicName) {
			this.topicName = topicName;
		}

		@Override
		public void onClick(View widget) {
			EventBus.getDefault().post(new TopicClickEvent(1, topicName));
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(LINK_COLOR);
			// Replaces ClickableSpan's default link colour and removes its underline.
			ds.setUnderlineText(false);
		}
	}
}
