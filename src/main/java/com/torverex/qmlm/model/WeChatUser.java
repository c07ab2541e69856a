/*
 * Extends User and overrides its wx_id, jpush_id and token accessors so they read and write this
 * class's own fields. It also adds five rc_ strings plus reg_time and reg_type. No method converts
 * or checks any value.
 */
package com.torverex.qmlm.model;

/**
 * 说明：存储从服务器获取到的微信用户信息
 */

public class WeChatUser extends User {
    String wx_id;//微信id
    String jpush_id;//极光推送id
    String token;//im聊天token
    /**
     * The five rc_ fields share their names with those in PushMsgStatusEntity, but nothing here
     * copies values between the two classes.
     */
    String rc_activity;
    String rc_change_activity;
    String rc_comment;
    String rc_fans;
    String rc_system;
    
    /**
     * reg_time is kept as text, so no date parsing happens here.
     */
    String reg_time;
	String reg_type;

    public String getReg_time() {
		return reg_time;
	}

	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}

	public String getReg_type() {
		return reg_type;
	}

	public void setReg_type(String reg_type) {
		this.reg_type = reg_type;
	}

	/**
	 * Through dynamic dispatch, any code holding this object as a User gets this class's wx_id
	 * from getWx_id(), and the same holds for jpush_id and token.
	 */
	@Override
    public String getWx_id() {
        return wx_id;
    }

    @Override
    public void setWx_id(String wx_id) {
        this.wx_id = wx_id;
    }

    @Override
    public String getJpush_id() {
        return jpush_id;
    }

    @Override
    public void setJpush_id(String jpush_id) {
        this.jpush_id = jpush_id;
    }

    public String getRc_system() {
        return rc_system;
    }

    public void setRc_system(String rc_system) {
        this.rc_system = rc_system;
    }

    public String getRc_fans() {
        return rc_fans;
    }

    public void setRc_fans(String rc_fans) {
        this.rc_fans = rc_fans;
    }

    public String getRc_change_activity() {
        return rc_change_activity;
    }

    public void setRc_change_activity(String rc_change_activity) {
        this.rc_change_activity = rc_change_activity;
    }

    public String getRc_activity() {
        return rc_activity;
    }

    public void setRc_activity(String rc_activity) {
        this.rc_activity = rc_activity;
    }

    public String getRc_comment() {
        return rc_comment;
    }

    public void setRc_comment(String rc_comment) {
        this.rc_comment = rc_comment;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }
}
