/*
 * Holds one user as a flat set of strings: profile details, VIP flag, identity details, tags,
 * counts, follow and union flags, and login and push tokens. isVip() converts the VIP string into
 * a boolean, and item_checked is an int that starts at 0. The class is Serializable, so a User
 * with its tag list can be put in an Intent extra or a Bundle.
 */
package com.torverex.qmlm.model;

import android.text.TextUtils;
import java.io.Serializable;
import java.util.List;

/**
 * A user as the backend sends it. item_checked is client-only (1 = picked in the @ list).
 */
public class User implements Serializable {
	String user_id;
	String nick_name;
	String avatar;
	String gender;
	String birthday;
	String city;
	String desc;
	String isVip;
	String identify_info;
	/**
	 * tag holds the tag list and tag_num is a separate count string. Nothing here keeps the two in
	 * step, so tag_num can differ from tag.size().
	 */
	List<TagEntity> tag;
	String tag_num;
	/**
	 * These three counts are strings, so parse them before any arithmetic; as text, "9" compares
	 * greater than "10".
	 */
	String feedCount;
	String followedCount;
	String fansCount;
	String alliance_num;
	String alliance_member_num;
	/**
	 * hasFollowed and hasFollowedUser are distinct strings, and this class never copies one into
	 * the other.
	 */
	String hasFollowed;
	/**
	 * phone, id_card and real_name hold personal identity data. Because the class is Serializable,
	 * they are written out along with everything else whenever an instance is serialized.
	 */
	String phone;
	String user_pic;
	String id_card;
	String real_name;
	/**
	 * token, wx_id, jpush_id and sina_token sit in the same object and none is marked transient,
	 * so a serialized User carries them too.
	 */
	String token;
	String wx_id;
	String jpush_id;
	String sina_token;
	String hasFollowedUser;
	String hasJoinAlliance;
	/**
	 * As an int, this field can never be null; a new User reads 0, so it marks a pick only after
	 * an explicit set.
	 */
	int item_checked;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getIdentify_info() {
		return identify_info;
	}

	public void setIdentify_info(String identify_info) {
		this.identify_info = identify_info;
	}

	public List<TagEntity> getTag() {
		return tag;
	}

	public void setTag(List<TagEntity> tag) {
		this.tag = tag;
	}

	public String getTag_num() {
		return tag_num;
	}

	public void setTag_num(String tag_num) {
		this.tag_num = tag_num;
	}

	public String getFeedCount() {
		return feedCount;
	}

	public void setFeedCount(String feedCount) {
		this.feedCount = feedCount;
	}

	public String getFollowedCount() {
		return followedCount;
	}

	public void setFollowedCount(String followedCount) {
		this.followedCount = followedCount;
	}

	public String getFansCount() {
		return fansCount;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

	public String getAlliance_num() {
		return alliance_num;
	}

	public void setAlliance_num(String alliance_num) {
		this.alliance_num = alliance_num;
	}

	public String getAlliance_member_num() {
		return alliance_member_num;
	}

	public void setAlliance_member_num(String alliance_member_num) {
		this.alliance_member_num = alliance_member_num;
	}

	public String getHasFollowed() {
		return hasFollowed;
	}

	public void setHasFollowed(String hasFollowed) {
		this.hasFollowed = hasFollowed;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	public String getId_card() {
		return id_card;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getWx_id() {
		return wx_id;
	}

	public void setWx_id(String wx_id) {
		this.wx_id = wx_id;
	}

	public String getJpush_id() {
		return jpush_id;
	}

	public void setJpush_id(String jpush_id) {
		this.jpush_id = jpush_id;
	}

	public String getSina_token() {
		return sina_token;
	}

	public void setSina_token(String sina_token) {
		this.sina_token = sina_token;
	}

	public String getHasFollowedUser() {
		return hasFollowedUser;
	}

	public void setHasFollowedUser(String hasFollowedUser) {
		this.hasFollowedUser = hasFollowedUser;
	}

	public String getHasJoinAlliance() {
		return hasJoinAlliance;
	}

	public void setHasJoinAlliance(String hasJoinAlliance) {
		this.hasJoinAlliance = hasJoinAlliance;
	}

	public int getItem_checked() {
		return item_checked;
	}

	public void setItem_checked(int item_checked) {
		this.item_checked = item_checked;
	}

	/**
	 * Uses the same rule as UnionMember.isVip(): false for null, empty or exactly "0", and true
	 * for any other string, such as "1" or "2".
	 */
	public boolean isVip() {
		return !TextUtils.isEmpty(isVip) && !"0".equals(isVip);
	}
}
