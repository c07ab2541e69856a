/*
 * Reads each phone row from the contacts provider and groups the numbers by contact id into
 * ContactUser objects, each with the display name and a list of digit-only numbers. Needs the
 * contacts read permission; without it the SecurityException is logged and whatever was gathered
 * before it is returned, often nothing.
 */
package com.torverex.qmlm.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.torverex.qmlm.model.ContactUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机通讯录
 */
public class PhoneUtil {

	private Context mContext;

	public PhoneUtil(Context context) {
		mContext = context;
	}

	/**
	 * 每个联系人一项：姓名和号码（只留数字，去掉 86 国家码）
	 */
	public List<ContactUser> getPerson() {
		// Keyed by contact id; LinkedHashMap keeps contacts in the order their first number row
		// came back.
		Map<String, ContactUser> map = new LinkedHashMap<String, ContactUser>();
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
			while (c != null && c.moveToNext()) {
				String number = c.getString(2);
				if (number == null) {
					continue;
				}
				number = number.replaceAll("\\D", "");
				// "+86" followed by 11 digits is 13 digits once stripped, so the leading 86 is
				// cut.
				if (number.length() == 13 && number.startsWith("86")) {
					number = number.substring(2);
				}
				ContactUser user = map.get(c.getString(0));
				if (user == null) {
					user = new ContactUser();
					user.setNick_name(c.getString(1));
					user.setPhones(new ArrayList<String>());
					map.put(c.getString(0), user);
				}
				user.getPhones().add(number);
			}
		} catch (SecurityException e) {
			LogMgr.e("PhoneUtil", "没有读取通讯录的权限");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return new ArrayList<ContactUser>(map.values());
	}
}
