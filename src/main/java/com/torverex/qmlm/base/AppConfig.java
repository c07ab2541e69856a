/*
 * Keeps a first-login flag in the private "appConfig" preferences file; getIsFirstLogin reports
 * true until setIsFirstLogin(false) is committed, and clear wipes the file so it reads true again.
 */
package com.torverex.qmlm.base;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {

	public SharedPreferences sp;
	public SharedPreferences.Editor editor;
	public AppConfig(Context context){
		
		sp = context.getSharedPreferences("appConfig", context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public void setIsFirstLogin(boolean f){
		
		editor.putBoolean("isFirstLogin", f);
		editor.commit();
	}
	
	public boolean  getIsFirstLogin(){
		
		return sp.getBoolean("isFirstLogin", true);
	}
	
	
	public void clear(){
		
		editor.clear();
		editor.commit();
	}
	
}
