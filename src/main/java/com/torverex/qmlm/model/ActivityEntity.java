/*
 * Serializable record of one activity: identity and texts, schedule, place, organizer, pricing
 * with a list of SkuInfo options, sign-up limits, a set of need_ requirement flags, league link
 * and the viewer's own sign-up state. Every value except sku_info is a String stored as set, with
 * no parsing, defaults or checks. A field that is never set stays null, and callers must convert
 * numbers and flags themselves. Each getter and setter reads or writes one field, and nothing ties
 * one field to another.
 */
package com.torverex.qmlm.model;

import java.io.Serializable;
import java.util.List;

/**
 * An activity; times are epoch seconds as text.
 */
public class ActivityEntity implements Serializable {
	String id;
	String activity_name;
	String activity_banner;
	String activity_content;
	/**
	 * To compare with System.currentTimeMillis(), parse this text and multiply by 1000, so "90"
	 * becomes 90000 ms. Non-numeric text makes Long.parseLong throw NumberFormatException, so the
	 * parse needs a guard.
	 */
	String activity_start_time;
	String activity_end_time;
	/**
	 * The sign-up window uses the same text seconds as the activity times. This class enforces no
	 * order between any of these times, so callers comparing them must parse both sides.
	 */
	String sign_up_start_time;
	String sign_up_close_time;
	String address;
	String short_address;
	/**
	 * Each place name travels with its id in the next field. Setting one does not update the
	 * other, so callers keep the pair consistent.
	 */
	String province;
	String province_id;
	String city;
	String city_id;
	/**
	 * Coordinates stay text. Double.parseDouble turns "31.2" into 31.2 before any map or distance
	 * use, and a null value makes it throw NullPointerException.
	 */
	String latitude;
	String longitude;
	String org_code;
	String name;
	String logo_url;
	String level;
	String is_vip;
	/**
	 * charge_type and charge_amount are text. An amount such as "12.50" needs parsing first, and
	 * BigDecimal keeps it exact where double would not.
	 */
	String charge_type;
	String charge_amount;
	String is_total;
	/**
	 * The only field that is not a String. getSku_info returns this same list, so changes a caller
	 * makes to it show up in this entity. Serializing the entity also serializes the list, which
	 * succeeds only if the list and every SkuInfo in it are Serializable.
	 */
	List<SkuInfo> sku_info;
	/**
	 * A count as text: Integer.parseInt("20") gives 20, and an empty string throws
	 * NumberFormatException.
	 */
	String person_limit;
	String privilege_sign_up;
	String contact_name;
	String contact_phone;
	/**
	 * This and the other need_ fields through need_player_num are text flags with no boolean
	 * helper here, unlike MsgEntity.isVip, so each caller decides which values mean on.
	 */
	String need_sms;
	String need_phone;
	String need_pic;
	String need_real_name;
	String need_id_card;
	String need_push_owner;
	String need_express_info;
	String need_sign_in;
	String need_player_num;
	/**
	 * is_league and league_id are stored independently; changing is_league does not clear or set
	 * league_id.
	 */
	String is_league;
	String league_id;
	/**
	 * The only camelCase field in this class. Its accessors are getIsSignUp and setIsSignUp, so
	 * any name-based mapping must use this exact spelling rather than an underscore form.
	 */
	String isSignUp;
	String link_type;
	String link_id;
	String can_team_sign;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActivity_name() {
		return activity_name;
	}

	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}

	public String getActivity_banner() {
		return activity_banner;
	}

	public void setActivity_banner(String activity_banner) {
		this.activity_banner = activity_banner;
	}

	public String getActivity_content() {
		return activity_content;
	}

	public void setActivity_content(String activity_content) {
		this.activity_content = activity_content;
	}

	public String getActivity_start_time() {
		return activity_start_time;
	}

	public void setActivity_start_time(String activity_start_time) {
		this.activity_start_time = activity_start_time;
	}

	public String getActivity_end_time() {
		return activity_end_time;
	}

	public void setActivity_end_time(String activity_end_time) {
		this.activity_end_time = activity_end_time;
	}

	public String getSign_up_start_time() {
		return sign_up_start_time;
	}

	public void setSign_up_start_time(String sign_up_start_time) {
		this.sign_up_start_time = sign_up_start_time;
	}

	public String getSign_up_close_time() {
		return sign_up_close_time;
	}

	public void setSign_up_close_time(String sign_up_close_time) {
		this.sign_up_close_time = sign_up_close_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShort_address() {
		return short_address;
	}

	public void setShort_address(String short_address) {
		this.short_address = short_address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getOrg_code() {
		return org_code;
	}

	public void setOrg_code(String org_code) {
		this.org_code = org_code;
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

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public void setIs_vip(String is_vip) {
		this.is_vip = is_vip;
	}

	public String getCharge_type() {
		return charge_type;
	}

	public void setCharge_type(String charge_type) {
		this.charge_type = charge_type;
	}

	public String getCharge_amount() {
		return charge_amount;
	}

	public void setCharge_amount(String charge_amount) {
		this.charge_amount = charge_amount;
	}

	public String getIs_total() {
		return is_total;
	}

	public void setIs_total(String is_total) {
		this.is_total = is_total;
	}

	public List<SkuInfo> getSku_info() {
		return sku_info;
	}

	public void setSku_info(List<SkuInfo> sku_info) {
		this.sku_info = sku_info;
	}

	public String getPerson_limit() {
		return person_limit;
	}

	public void setPerson_limit(String person_limit) {
		this.person_limit = person_limit;
	}

	public String getPrivilege_sign_up() {
		return privilege_sign_up;
	}

	public void setPrivilege_sign_up(String privilege_sign_up) {
		this.privilege_sign_up = privilege_sign_up;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getNeed_sms() {
		return need_sms;
	}

	public void setNeed_sms(String need_sms) {
		this.need_sms = need_sms;
	}

	public String getNeed_phone() {
		return need_phone;
	}

	public void setNeed_phone(String need_phone) {
		this.need_phone = need_phone;
	}

	public String getNeed_pic() {
		return need_pic;
	}

	public void setNeed_pic(String need_pic) {
		this.need_pic = need_pic;
	}

	public String getNeed_real_name() {
		return need_real_name;
	}

	public void setNeed_real_name(String need_real_name) {
		this.need_real_name = need_real_name;
	}

	public String getNeed_id_card() {
		return need_id_card;
	}

	public void setNeed_id_card(String need_id_card) {
		this.need_id_card = need_id_card;
	}

	public String getNeed_push_owner() {
		return need_push_owner;
	}

	public void setNeed_push_owner(String need_push_owner) {
		this.need_push_owner = need_push_owner;
	}

	public String getNeed_express_info() {
		return need_express_info;
	}

	public void setNeed_express_info(String need_express_info) {
		this.need_express_info = need_express_info;
	}

	public String getNeed_sign_in() {
		return need_sign_in;
	}

	public void setNeed_sign_in(String need_sign_in) {
		this.need_sign_in = need_sign_in;
	}

	public String getNeed_player_num() {
		return need_player_num;
	}

	public void setNeed_player_num(String need_player_num) {
		this.need_player_num = need_player_num;
	}

	public String getIs_league() {
		return is_league;
	}

	public void setIs_league(String is_league) {
		this.is_league = is_league;
	}

	public String getLeague_id() {
		return league_id;
	}

	public void setLeague_id(String league_id) {
		this.league_id = league_id;
	}

	public String getIsSignUp() {
		return isSignUp;
	}

	public void setIsSignUp(String isSignUp) {
		this.isSignUp = isSignUp;
	}

	public String getLink_type() {
		return link_type;
	}

	public void setLink_type(String link_type) {
		this.link_type = link_type;
	}

	public String getLink_id() {
		return link_id;
	}

	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}

	public String getCan_team_sign() {
		return can_team_sign;
	}

	public void setCan_team_sign(String can_team_sign) {
		this.can_team_sign = can_team_sign;
	}
}
