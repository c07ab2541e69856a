/*
 * Models one feed item by extending RecommentResponse and overriding its accessors so they read
 * and write fields declared here. Calls dispatch on the runtime type, so code holding a
 * RecommentResponse reference to a FeedEntity gets these values. The data is held as strings, plus
 * a list of Pics in linkUrl. isVip() converts the VIP marker to a boolean with the same rule
 * CommentEntity uses. It is Serializable with its own fixed version id.
 */
package com.torverex.qmlm.model;

import android.text.TextUtils;

import com.torverex.qmlm.response.RecommentResponse;

import java.io.Serializable;
import java.util.List;

public class FeedEntity extends RecommentResponse implements Serializable {
	/**
	 * Changing this id breaks deserialization of FeedEntity objects that were already written.
	 */
	private static final long serialVersionUID = 55L;
	String feed_id;
	String feed_content;
	String user_id;
	String org_code;
	String create_time;
	String update_time;
	String source;
	String status;
	/**
	 * linkUrl is a list of Pics, not a URL string, and it is null until it is set.
	 */
	List<Pics> linkUrl;
	String nick_name;
	String avatar;
	/**
	 * commentCount and likeCount are strings, so raising "3" to "4" needs Integer.parseInt and a
	 * conversion back.
	 */
	String commentCount;
	String likeCount;
	/**
	 * isLike and hasFollowed are string flags, and this class does not interpret them.
	 */
	String isLike;
	String isVip;
	String org_name;
	String hasFollowed;
	String feed_type;
	String link_id;
	String link_status;
	String is_essence;
	String tstatus;
	/**
	 * video_url is plain text, and nothing here checks its form.
	 */
	String video_url;

	@Override
	public String getVideo_url() {
		return video_url;
	}

	@Override
	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	@Override
	public String getTstatus() {
		return tstatus;
	}

	@Override
	public void setTstatus(String tstatus) {
		this.tstatus = tstatus;
	}

	@Override
	public String getFeed_id() {
		return feed_id;
	}

	@Override
	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	@Override
	public String getFeed_content() {
		return feed_content;
	}

	@Override
	public void setFeed_content(String feed_content) {
		this.feed_content = feed_content;
	}

	@Override
	public String getUser_id() {
		return user_id;
	}

	@Override
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	@Override
	public String getOrg_code() {
		return org_code;
	}

	@Override
	public void setOrg_code(String org_code) {
		this.org_code = org_code;
	}

	@Override
	public String getCreate_time() {
		return create_time;
	}

	@Override
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	@Override
	public String getUpdate_time() {
		return update_time;
	}

	@Override
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public List<Pics> getLinkUrl() {
		return linkUrl;
	}

	@Override
	public void setLinkUrl(List<Pics> linkUrl) {
		this.linkUrl = linkUrl;
	}

	@Override
	public String getNick_name() {
		return nick_name;
	}

	@Override
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	@Override
	public String getAvatar() {
		return avatar;
	}

	@Override
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public String getCommentCount() {
		return commentCount;
	}

	@Override
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	@Override
	public String getLikeCount() {
		return likeCount;
	}

	@Override
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	@Override
	public String getIsVip() {
		return isVip;
	}

	@Override
	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	@Override
	public String getIsLike() {
		return isLike;
	}

	@Override
	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	@Override
	public String getOrg_name() {
		return org_name;
	}

	@Override
	public void setOrg_name(String org_name) {
		this.org_name = org_name;
	}

	@Override
	public String getHasFollowed() {
		return hasFollowed;
	}

	@Override
	public void setHasFollowed(String hasFollowed) {
		this.hasFollowed = hasFollowed;
	}

	@Override
	public String getFeed_type() {
		return feed_type;
	}

	@Override
	public void setFeed_type(String feed_type) {
		this.feed_type = feed_type;
	}

	@Override
	public String getLink_id() {
		return link_id;
	}

	@Override
	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}

	@Override
	public String getLink_status() {
		return link_status;
	}

	@Override
	public void setLink_status(String link_status) {
		this.link_status = link_status;
	}

	public String getIs_essence() {
		return is_essence;
	}

	public void setIs_essence(String is_essence) {
		this.is_essence = is_essence;
	}

	/**
	 * Overrides the superclass check: true only when isVip is non-null, non-empty and not "0", so
	 * "1" counts as VIP while "0", "" and null do not.
	 */
	@Override
	public boolean isVip() {
		return !TextUtils.isEmpty(isVip) && !"0".equals(isVip);
	}
}
