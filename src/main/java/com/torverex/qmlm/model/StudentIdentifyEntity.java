/*
 * Holds a student identification record: the identify_student value, the student image URL, the
 * user picture URL, the check time and the failure comment. Each field has a getter and setter.
 */
package com.torverex.qmlm.model;

public class StudentIdentifyEntity {
	String identify_student;
	/**
	 * Image URLs are kept as plain strings, and nothing here checks that they are well formed or
	 * non-empty.
	 */
	String student_img_url;
	String identify_check_time;// 认证时间
	String checkout_comment;// 认证未通过时，失败原因
	/**
	 * Not part of toString, so it never shows in that output.
	 */
	String user_pic_img_url;
	public String getUser_pic_img_url() {
		return user_pic_img_url;
	}
	public void setUser_pic_img_url(String user_pic_img_url) {
		this.user_pic_img_url = user_pic_img_url;
	}
	public String getIdentify_student() {
		return identify_student;
	}
	public void setIdentify_student(String identify_student) {
		this.identify_student = identify_student;
	}
	public String getStudent_img_url() {
		return student_img_url;
	}
	public void setStudent_img_url(String student_img_url) {
		this.student_img_url = student_img_url;
	}
	public String getIdentify_check_time() {
		return identify_check_time;
	}
	public void setIdentify_check_time(String identify_check_time) {
		this.identify_check_time = identify_check_time;
	}
	public String getCheckout_comment() {
		return checkout_comment;
	}
	public void setCheckout_comment(String checkout_comment) {
		this.checkout_comment = checkout_comment;
	}
	/**
	 * Prints the first four fields; a null check time or comment shows as "null".
	 */
	@Override
	public String toString() {
		return "StudentIdentifyEntity [identify_student=" + identify_student
				+ ", student_img_url=" + student_img_url
				+ ", identify_check_time=" + identify_check_time
				+ ", checkout_comment=" + checkout_comment + "]";
	}
	
	
	
	
}
