/*
 * Holds one union's profile as strings: identity, description texts, level, the viewer's join and
 * member flags, counts, dues amounts and tags. Every field except haveCache is a String, so
 * amounts and counts must be parsed before use, while haveCache is a primitive boolean that starts
 * false. The class is Serializable, so the whole object, tag list included, can be written into an
 * Intent extra or a Bundle.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;
import java.util.List;

/**
 * A union (fan league). haveCache is client-only: set when the dues screens cached unsaved values.
 */
public class UnionEntity implements Serializable {
	String id;
	String name;
	String logo_url;
	String place;
	/**
	 * alliance_decription and alliance_introduce are two separate texts, and this class never
	 * falls back from one to the other.
	 */
	String alliance_decription;
	String alliance_introduce;
	String al_level;
	/**
	 * self_is_join and is_member are separate strings, and no method here combines them or turns
	 * either into a boolean.
	 */
	String self_is_join;
	String is_vip;
	String is_member;
	String check_status;
	/**
	 * dues_type is stored only as text, and nothing here uses its value to choose among the four
	 * dues fields.
	 */
	String dues_type;
	String alliance_count;
	String alliance_feed_count;
	String create_user;
	String membership_privileges;
	String student_benefit;
	/**
	 * These are the four dues amounts, a year and a half term for regular and for student members,
	 * kept as strings. Parse them before comparing or adding, because as text "100" sorts before
	 * "20".
	 */
	String year_dues;
	String half_dues;
	String student_year_dues;
	String student_half_dues;
	/**
	 * alliance_tag may be null until set. TagEntity is Serializable, so the list is written with
	 * this object as long as the list type itself is serializable.
	 */
	List<TagEntity> alliance_tag;
	/**
	 * haveCache is not marked transient, so Java serialization writes it along with the other
	 * fields, and a new instance reads false.
	 */
	boolean haveCache;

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

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getAlliance_decription() {
		return alliance_decription;
	}

	public void setAlliance_decription(String alliance_decription) {
		this.alliance_decription = alliance_decription;
	}

	public String getAlliance_introduce() {
		return alliance_introduce;
	}

	public void setAlliance_introduce(String alliance_introduce) {
		this.alliance_introduce = alliance_introduce;
	}

	public String getAl_level() {
		return al_level;
	}

	public void setAl_level(String al_level) {
		this.al_level = al_level;
	}

	public String getSelf_is_join() {
		return self_is_join;
	}

	public void setSelf_is_join(String self_is_join) {
		this.self_is_join = self_is_join;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public void setIs_vip(String is_vip) {
		this.is_vip = is_vip;
	}

	public String getIs_member() {
		return is_member;
	}

	public void setIs_member(String is_member) {
		this.is_member = is_member;
	}

	public String getCheck_status() {
		return check_status;
	}

	public void setCheck_status(String check_status) {
		this.check_status = check_status;
	}

	public String getDues_type() {
		return dues_type;
	}

	public void setDues_type(String dues_type) {
		this.dues_type = dues_type;
	}

	public String getAlliance_count() {
		return alliance_count;
	}

	public void setAlliance_count(String alliance_count) {
		this.alliance_count = alliance_count;
	}

	public String getAlliance_feed_count() {
		return alliance_feed_count;
	}

	public void setAlliance_feed_count(String alliance_feed_count) {
		this.alliance_feed_count = alliance_feed_count;
	}

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	public String getMembership_privileges() {
		return membership_privileges;
	}

	public void setMembership_privileges(String membership_privileges) {
		this.membership_privileges = membership_privileges;
	}

	public String getStudent_benefit() {
		return student_benefit;
	}

	public void setStudent_benefit(String student_benefit) {
		this.student_benefit = student_benefit;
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

	public List<TagEntity> getAlliance_tag() {
		return alliance_tag;
	}

	public void setAlliance_tag(List<TagEntity> alliance_tag) {
		this.alliance_tag = alliance_tag;
	}

	public boolean isHaveCache() {
		return haveCache;
	}

	public void setHaveCache(boolean haveCache) {
		this.haveCache = haveCache;
	}
}
