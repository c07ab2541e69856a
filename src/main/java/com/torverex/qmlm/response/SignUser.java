/*
 * Carries one signed-up user's details as strings, plus a boolean selection flag, and derives VIP
 * status from the isVip text.
 */
package com.torverex.qmlm.response;

import android.text.TextUtils;

/**
 * One signed-up user. bEditSelect is client-only (picked in edit mode).
 */
public class SignUser {
	String user_id;
	String nick_name;
	String avatar;
	String isVip;
	String phone;
	String num;
	String sign_status;
	String activity_id;
	/**
	 * Starts false on every new instance, so a freshly built list has nothing selected until
	 * setbEditSelect is called.
	 */
	boolean bEditSelect;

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

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getSign_status() {
		return sign_status;
	}

	public void setSign_status(String sign_status) {
		this.sign_status = sign_status;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public boolean isbEditSelect() {
		return bEditSelect;
	}

	public void setbEditSelect(boolean bEditSelect) {
		this.bEditSelect = bEditSelect;
	}

	/**
	 * A non-empty value other than "0" means VIP, so "1" gives true and null, "" or "0" give
	 * false; getIsVip returns the raw text instead.
	 */
	public boolean isVip() {
		return !TextUtils.isEmpty(isVip) && !"0".equals(isVip);
	}
}
