/*
 * Holds a member's dues, student pricing, membership status and profile values, all as strings,
 * with a getter and setter for each field. No method converts or checks any value, so amounts such
 * as year_dues and flags such as is_member stay text until the caller parses them. toString prints
 * most fields on one line.
 */
package com.torverex.qmlm.model;

public class MemberPayDetailData {
	/**
	 * Fields are package-private, so classes in this package can read or set them without the
	 * accessors.
	 */
	String id;
	String name;
	String dues_type;
	/**
	 * The four dues fields are plain strings, and a null or non-numeric value passes through
	 * unchanged, so check it before doing arithmetic.
	 */
	String year_dues;
	String half_dues;
	String student_benefit;
	String student_year_dues;
	String student_half_dues;
	String membership_privileges;
	/**
	 * A text flag with no boolean helper here, unlike LikeEntity.isVip(), so each caller decides
	 * how to read it.
	 */
	String is_member;
	String member_end_time;
	String user_id;
	String nick_name;
	String avatar;
	
	/**
	 * Has the same name as the field in StudentIdentifyEntity, but the two classes hold it
	 * separately and nothing here copies it between them.
	 */
	String identify_student;
	
	String last_member_type;//   最新记录的会员类型
    String last_pay_type;//上次交费类型
	
	
	
	public String getLast_pay_type() {
		return last_pay_type;
	}
	public void setLast_pay_type(String last_pay_type) {
		this.last_pay_type = last_pay_type;
	}
	public String getLast_member_type() {
		return last_member_type;
	}
	public void setLast_member_type(String last_member_type) {
		this.last_member_type = last_member_type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDues_type() {
		return dues_type;
	}
	public void setDues_type(String dues_type) {
		this.dues_type = dues_type;
	}
	public String getYear_dues() {
		return year_dues;
	}
	public void setYear_dues(String year_dues) {
		this.year_dues = year_dues;
	}
	public String getHalf_dues() {
		return half_dues;
	}
	public void setHalf_dues(String half_dues) {
		this.half_dues = half_dues;
	}
	public String getStudent_benefit() {
		return student_benefit;
	}
	public void setStudent_benefit(String student_benefit) {
		this.student_benefit = student_benefit;
	}
	public String getStudent_year_dues() {
		return student_year_dues;
	}
	public void setStudent_year_dues(String student_year_dues) {
		this.student_year_dues = student_year_dues;
	}
	public String getStudent_half_dues() {
		return student_half_dues;
	}
	public void setStudent_half_dues(String student_half_dues) {
		this.student_half_dues = student_half_dues;
	}
	public String getMembership_privileges() {
		return membership_privileges;
	}
	public void setMembership_privileges(String membership_privileges) {
		this.membership_privileges = membership_privileges;
	}
	public String getIs_member() {
		return is_member;
	}
	public void setIs_member(String is_member) {
		this.is_member = is_member;
	}
	
	public String getMember_end_time() {
		return member_end_time;
	}
	public void setMember_end_time(String member_end_time) {
		this.member_end_time = member_end_time;
	}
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
	
	public String getIdentify_student() {
		return identify_student;
	}
	public void setIdentify_student(String identify_student) {
		this.identify_student = identify_student;
	}
	/**
	 * Lists every field except last_member_type and last_pay_type, so those two never show in this
	 * output; a null field prints as "null".
	 */
	@Override
	public String toString() {
		return "MemberPayDetailData [id=" + id + ", name=" + name
				+ ", dues_type=" + dues_type + ", year_dues=" + year_dues
				+ ", half_dues=" + half_dues + ", student_benefit="
				+ student_benefit + ", student_year_dues=" + student_year_dues
				+ ", student_half_dues=" + student_half_dues
				+ ", membership_privileges=" + membership_privileges
				+ ", is_member=" + is_member + ", member_end_time="
				+ member_end_time + ", user_id=" + user_id + ", nick_name="
				+ nick_name + ", avatar=" + avatar + ", identify_student="
				+ identify_student + "]";
	}
	
	
	
	
	
}
