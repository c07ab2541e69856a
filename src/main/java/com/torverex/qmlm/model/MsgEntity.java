/*
 * Message header fields are held as text, alongside optional nested payloads: a FeedEntity, a
 * GoodEntity under like, a CommentEntity plus an object_comment, and a SystemMsg. This class does
 * not enforce which payload is filled, so any of them may be null and readers must check. isVip is
 * the only method that interprets data, turning the isVip text into a boolean.
 */
package com.torverex.qmlm.model;

import android.text.TextUtils;

/**
 * A received message; create_time is epoch seconds.
 */
public class MsgEntity {
	String message_id;
	String message_type;
	String message_content;
	String message_extra;
	String create_time;
	String from_id;
	String from_nick_name;
	String from_avatar;
	String isVip;
	String event_id;
	String status;
	FeedEntity feed;
	GoodEntity like;
	CommentEntity comment;
	/**
	 * comment and object_comment share a type but are separate fields, so one message can carry
	 * two comments at once.
	 */
	CommentEntity object_comment;
	SystemMsg system;

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public String getMessage_extra() {
		return message_extra;
	}

	public void setMessage_extra(String message_extra) {
		this.message_extra = message_extra;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getFrom_id() {
		return from_id;
	}

	public void setFrom_id(String from_id) {
		this.from_id = from_id;
	}

	public String getFrom_nick_name() {
		return from_nick_name;
	}

	public void setFrom_nick_name(String from_nick_name) {
		this.from_nick_name = from_nick_name;
	}

	public String getFrom_avatar() {
		return from_avatar;
	}

	public void setFrom_avatar(String from_avatar) {
		this.from_avatar = from_avatar;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public FeedEntity getFeed() {
		return feed;
	}

	public void setFeed(FeedEntity feed) {
		this.feed = feed;
	}

	public GoodEntity getLike() {
		return like;
	}

	public void setLike(GoodEntity like) {
		this.like = like;
	}

	public CommentEntity getComment() {
		return comment;
	}

	public void setComment(CommentEntity comment) {
		this.comment = comment;
	}

	public CommentEntity getObject_comment() {
		return object_comment;
	}

	public void setObject_comment(CommentEntity object_comment) {
		this.object_comment = object_comment;
	}

	public SystemMsg getSystem() {
		return system;
	}

	public void setSystem(SystemMsg system) {
		this.system = system;
	}

	/**
	 * True for any non-empty text other than "0": "1" and "yes" give true, while null, "" and "0"
	 * give false. The method shares its name with the field, which Java allows, and getIsVip still
	 * returns the raw text.
	 */
	public boolean isVip() {
		return !TextUtils.isEmpty(isVip) && !"0".equals(isVip);
	}
}
