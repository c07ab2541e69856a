/*
 * Declares the store for the signed-in user's session and settings over Android SharedPreferences.
 * It exposes the preferences and their Editor directly, keeps getter and setter pairs for ids,
 * token, city, phone, name and boolean flags, and lets callers register listeners that are called
 * when stored values change.
 */
package com.torverex.qmlm.itf;

import android.content.SharedPreferences;

import com.torverex.qmlm.model.User;

public interface ISharedPreferencesFactory {
    SharedPreferences getSharedPreferences();
    SharedPreferences.Editor getEditor();
    void saveUser(User user);
    String getJushReistID();
    void saveJushReistID(String id);
    void saveUserId(String uid);
    String getUserId();
    void saveToken(String token);
    String getToken();
    void saveMyCity(String city);
    String getMyCity();
    void registerOnSharedPreferneceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
    void unregisterOnsharedPrefernceChangListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
    void setWxId(String id);
    String getWxId();
    void setPhone(String phone);
    String getPhone();
    void setUserName(String name);
    String getUserName();
    void setSinaToken(String token1);
    String getSinaToken();
    void setHasUnion(boolean isUnion);
    boolean isHasUnion();
    void setHasAtten(boolean isAtten);
    boolean isHasAtten();
    void setNShowBindDialog(boolean flage);
    boolean getNShowBindDialog();
    /**
     * Read counterpart of saveUser.
     */
    User getUser();
}
