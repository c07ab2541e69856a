/*
 * Holds one comment as strings, plus the User it replies to and a VIP marker. Every field has a
 * plain getter and setter, and the only logic is isVip(), which turns the string marker into a
 * boolean. It is Serializable with a fixed version id, so a serialized comment can be read back
 * only while that id and the field types stay compatible.
 */
package com.torverex.qmlm.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CommentEntity implements Serializable {

	/**
	 * Changing this id breaks deserialization of CommentEntity objects that were written earlier.
	 */
	private static final long serialVersionUID = 53L;

	String comment_id;
	String comment_type;
	String comment_object_id;
	String comment_subject_id;
	String comment_time;
	String comment_content;
	String auto_check;
	String edit_status;
	String check_status;
	String reply_comment_id;
	String reply_type;
	String comment_subject_name;
	String comment_subject_avatar;
	String gender;
	/**
	 * The like count stays a string, so raising "3" to "4" means parsing it, adding one and
	 * converting it back.
	 */
	String comment_like_count;
	/**
	 * is_liked is a string flag whose values are not interpreted in this class.
	 */
	String is_liked;
	/**
	 * reply_user is a nested User, and when it is non-null it must itself be Serializable, or
	 * writing this object throws NotSerializableException.
	 */
	User reply_user;
	/**
	 * Raw VIP marker: getIsVip returns it unchanged, while isVip() interprets it.
	 */
	String isVip;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getComment_type() {
		return comment_type;
	}

	public void setComment_type(String comment_type) {
		this.comment_type = comment_type;
	}

	public String getComment_object_id() {
		return comment_object_id;
	}

	public void setComment_object_id(String comment_object_id) {
		this.comment_object_id = comment_object_id;
	}

	public String getComment_subject_id() {
		return comment_subject_id;
	}

	public void setComment_subject_id(String comment_subject_id) {
		this.comment_subject_id = comment_subject_id;
	}

	public String getComment_time() {
		return comment_time;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getAuto_check() {
		return auto_check;
	}

	public void setAuto_check(String auto_check) {
		this.auto_check = auto_check;
	}

	public String getEdit_status() {
		return edit_status;
	}

	public void setEdit_status(String edit_status) {
		this.edit_status = edit_status;
	}

	public String getCheck_status() {
		return check_status;
	}

	public void setCheck_status(String check_status) {
		this.check_status = check_status;
	}

	public String getReply_comment_id() {
		return reply_comment_id;
	}

	public void setReply_comment_id(String reply_comment_id) {
		this.reply_comment_id = reply_comment_id;
	}

	public String getReply_type() {
		return reply_type;
	}

	public void setReply_type(String reply_type) {
		this.reply_type = reply_type;
	}

	public String getComment_subject_name() {
		return comment_subject_name;
	}

	public void setComment_subject_name(String comment_subject_name) {
		this.comment_subject_name = comment_subject_name;
	}

	public String getComment_subject_avatar() {
		return comment_subject_avatar;
	}

	public void setComment_subject_avatar(String comment_subject_avatar) {
		this.comment_subject_avatar = comment_subject_avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getComment_like_count() {
		return comment_like_count;
	}

	public void setComment_like_count(String comment_like_count) {
		this.comment_like_count = comment_like_count;
	}

	public String getIs_liked() {
		return is_liked;
	}

	public void setIs_liked(String is_liked) {
		this.is_liked = is_liked;
	}

	public User getReply_user() {
		return reply_user;
	}

	public void setReply_user(User reply_user) {
		this.reply_user = reply_user;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}
	
	/**
	 * True only when the marker is non-null, non-empty and not exactly "0": "1" or "2" give true,
	 * while "0", "" and null give false. TextUtils.isEmpty treats null and "" alike, and the
	 * comparison is exact, so " 0" with a space counts as VIP.
	 */
	public boolean isVip() {
		return !TextUtils.isEmpty(isVip) && !"0".equals(isVip);
	}
}
