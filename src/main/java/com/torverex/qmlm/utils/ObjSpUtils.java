/*
 * Stores any Serializable object in SharedPreferences by Java-serializing it, Base64-encoding the
 * bytes into a string under a key, and reverses those steps to read it back. The shorter overloads
 * use the preferences file name as the key too, so saving and loading must use matching names.
 */
package com.torverex.qmlm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjSpUtils {
	// 保存对象到sp
	public static <T> void saveObj2SP(Context context, T obj, String spName, String keyName) {
		// MODE_PRIVATE limits the file to this app; getObjFromSp must open the same spName to see
		// the value.
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);

		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			// The object graph must be Serializable; otherwise the IOException is printed and
			// nothing is written.
			oos.writeObject(obj);
			String ObjStr = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(keyName, ObjStr);
			// commit writes synchronously and replaces any earlier value stored under keyName.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.flush();
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 保存对象到sp
	public static <T> void saveObj2SP(Context context, T obj, String spName) {
		saveObj2SP(context, obj, spName, spName);
	}

	// 从sp获取对象
	public static <T> T getObjFromSp(Context context, String spName, String keyNme) {

		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		T obj = null;
		ObjectInputStream ois = null;
		byte[] base64Bytes;

		base64Bytes = Base64.decode(sp.getString(keyNme, ""), Base64.DEFAULT);
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(base64Bytes);
			ois = new ObjectInputStream(bis);
			// On any read or class-lookup failure the trace is printed and null is returned;
			// because of erasure the cast to T is unchecked, so a wrong type only fails where the
			// caller uses the result.
			obj = (T) ois.readObject();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}

	// 从sp获取对象
	public static <T> T getObjFromSp(Context context, String spName) {
		return getObjFromSp(context, spName, spName);
	}

}
