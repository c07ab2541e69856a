/*
 * Persists the signed-in user's session data and settings in the private "config" preferences file
 * behind the ISharedPreferencesFactory interface. One Editor is created in the constructor and
 * shared by every setter. Each setter commits at once, so the value is written to storage before
 * the setter returns. Getters read the same keys with fixed defaults: empty strings for text,
 * false for flags, and a fixed city name for the city.
 */
package com.torverex.qmlm.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.torverex.qmlm.itf.ISharedPreferencesFactory;
import com.torverex.qmlm.model.User;

public class BaseSharedPreferences implements ISharedPreferencesFactory {
	
	public SharedPreferences sp;
	public SharedPreferences.Editor editor;
	
	/**
	 * The lint check is silenced because the Editor is opened here and kept for later commits
	 * rather than committed in this constructor.
	 */
	@SuppressLint("CommitPrefEdits")
	public BaseSharedPreferences(Context context){
		
		sp = context.getSharedPreferences("config", context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	@Override
	public SharedPreferences getSharedPreferences() {
		return sp;
	}

	@Override
	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	
	@Override
	public void registerOnSharedPreferneceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
		
		sp.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		
	}

	@Override
	public void unregisterOnsharedPrefernceChangListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
		
		sp.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		
	}

	@Override
	public void saveUser(User user) {
		
		// The whole User is stored as one fastjson string under "saveUser", so fields added to
		// User are saved without new keys.
		editor.putString("saveUser", JSON.toJSONString(user));
		editor.commit();
		
	}

	@Override
	public User getUser() {
		
		// When no user was saved, the string passed to the parser is null.
		return JSON.parseObject(sp.getString("saveUser", null), User.class);
		
	}

	@Override
	public void saveMyCity(String city) {
		
		editor.putString("saveCity", city);
		editor.commit();
	}

	@Override
	public String getMyCity() {
		return sp.getString("saveCity", "北京市");
	}

	@Override
	public void saveJushReistID(String regist_ID) {
		
		editor.putString("registID", regist_ID);
		editor.commit();
	}

	@Override
	public String getJushReistID() {
		
		return sp.getString("registID", "");
	}

	
	@Override
	public void saveUserId(String userId) {
		editor.putString("userId",userId);
		editor.commit();
	}
	@Override
	public String  getUserId() {
		// Empty when no id was saved; BaseParams sends this value as user_id, and the token getter
		// below works the same way.
		return sp.getString("userId","");
	}
	@Override
	public void saveToken(String token) {
		editor.putString("token",token);
		editor.commit();
	}
	@Override
	public String getToken() {
		return sp.getString("token","");
	}
	
	@Override
	public void setPhone(String phone) {
		editor.putString("phone", phone);
		editor.commit();
	}
	
	@Override
	public String getPhone() {
		return sp.getString("phone","");
	}
	
	@Override
	public void setWxId(String wxId) {
		editor.putString("wxId", wxId);
		editor.commit();
	}
	
	@Override
	public String getWxId() {
		return sp.getString("wxId", "");
	}
	

	@Override
	public void setSinaToken(String sina_token) {
		editor.putString("sina_token", sina_token);
		editor.commit();
	}
	@Override
	public String getSinaToken() {
		return sp.getString("sina_token", "");
	}
	
	@Override
	public void setHasUnion(boolean f) {
		editor.putBoolean("hasUnion", f);
		editor.commit();
	}
	
	@Override
	public boolean isHasUnion() {
		return sp.getBoolean("hasUnion", false);
	}

	@Override
	public void setHasAtten(boolean f) {
		editor.putBoolean("hasAtten", f);
		editor.commit();
	}

	@Override
	public boolean isHasAtten() {
		return sp.getBoolean("hasAtten", false);
	}
	
	
	@Override
	public void setUserName(String userName){
		editor.putString("userName", userName);
		editor.commit();
	}
	@Override
	public String getUserName(){
		return sp.getString("userName", "");
	}
	@Override
	public void setNShowBindDialog(boolean b){
		// Stored under "neverShowDialog" and read back as false until it is set true.
		editor.putBoolean("neverShowDialog", b);
		editor.commit();
	}
	@Override
	public boolean getNShowBindDialog(){
		return sp.getBoolean("neverShowDialog", false);
	}
}
