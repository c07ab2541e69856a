/*
 * Holds one recommend-list row as plain string fields plus two lists, and inherits the two-user
 * fields from SuggestUserResponse. Every count and flag arrives as a String, so callers parse the
 * counts themselves and read VIP status through the boolean helpers at the end rather than the raw
 * getters. Implementing Serializable lets a row be put into an Intent or Bundle, which works only
 * if every field's type is serializable too.
 */
package com.torverex.qmlm.response;

import android.text.TextUtils;
import com.torverex.qmlm.model.Pics;
import com.torverex.qmlm.model.TopicEntity;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the recommend list: a feed (FeedEntity) or, with no feed_id, two suggested users
 * (the *1/*2 fields of SuggestUserResponse plus isVip1/isVip2).
 */
public class RecommentResponse extends SuggestUserResponse implements Serializable {
	String feed_id;
	String feed_content;
	String user_id;
	String org_code;
	String org_name;
	String create_time;
	String update_time;
	String source;
	String status;
	List<Pics> linkUrl;
	String nick_name;
	String avatar;
	/**
	 * Counts are kept as text exactly as set, and are null until set, so parse them before doing
	 * arithmetic.
	 */
	String commentCount;
	String likeCount;
	String isLike;
	String isVip;
	String hasFollowed;
	String feed_type;
	String link_id;
	String link_status;
	String tstatus;
	String video_url;
	/**
	 * The only field with a default: a row built without topics returns an empty list rather than
	 * null, unless setTopic_list is later given null.
	 */
	List<TopicEntity> topic_list = new ArrayList<>();
	String activity_name;
	String original_drawing;
	/**
	 * VIP flags for the first and second suggested user; read them through isVip1() and isVip2()
	 * rather than the raw getters.
	 */
	String isVip1;
	String isVip2;

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getFeed_content() {
		return feed_content;
	}

	public void setFeed_content(String feed_content) {
		this.feed_content = feed_content;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getOrg_code() {
		return org_code;
	}

	public void setOrg_code(String org_code) {
		this.org_code = org_code;
	}

	public String getOrg_name() {
		return org_name;
	}

	public void setOrg_name(String org_name) {
		this.org_name = org_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<Pics> getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(List<Pics> linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getIsLike() {
		return isLike;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getHasFollowed() {
		return hasFollowed;
	}

	public void setHasFollowed(String hasFollowed) {
		this.hasFollowed = hasFollowed;
	}

	public String getFeed_type() {
		return feed_type;
	}

	public void setFeed_type(String feed_type) {
		this.feed_type = feed_type;
	}

	public String getLink_id() {
		return link_id;
	}

	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}

	public String getLink_status() {
		return link_status;
	}

	public void setLink_status(String link_status) {
		this.link_status = link_status;
	}

	public String getTstatus() {
		return tstatus;
	}

	public void setTstatus(String tstatus) {
		this.tstatus = tstatus;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public List<TopicEntity> getTopic_list() {
		return topic_list;
	}

	/**
	 * Replacing the list drops the empty default, so passing null here makes getTopic_list return
	 * null.
	 */
	public void setTopic_list(List<TopicEntity> topic_list) {
		this.topic_list = topic_list;
	}

	public String getActivity_name() {
		return activity_name;
	}

	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}

	public String getOriginal_drawing() {
		return original_drawing;
	}

	public void setOriginal_drawing(String original_drawing) {
		this.original_drawing = original_drawing;
	}

	public String getIsVip1() {
		return isVip1;
	}

	public void setIsVip1(String isVip1) {
		this.isVip1 = isVip1;
	}

	public String getIsVip2() {
		return isVip2;
	}

	public void setIsVip2(String isVip2) {
		this.isVip2 = isVip2;
	}

	/**
	 * True for any non-empty value other than "0": "1" or "2" gives true, while null, "" and "0"
	 * give false.
	 */
	public boolean isVip() {
		return !TextUtils.isEmpty(isVip) && !"0".equals(isVip);
	}

	/**
	 * Same rule as isVip(), applied to the first suggested user's flag; isVip2() applies it to the
	 * second.
	 */
	public boolean isVip1() {
		return !TextUtils.isEmpty(isVip1) && !"0".equals(isVip1);
	}

	public boolean isVip2() {
		return !TextUtils.isEmpty(isVip2) && !"0".equals(isVip2);
	}
}
