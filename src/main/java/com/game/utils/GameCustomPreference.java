/*
 * Process-wide wrapper over a single private SharedPreferences file. init opens it once, each put
 * writes one key and commits synchronously, and each get returns the stored value or the caller's
 * default.
 */
package com.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences储存工具类
 */
public class GameCustomPreference {
	
	private static SharedPreferences preferences;
	
	/**
	 * init must run before any other method, or preferences is null and every call throws
	 * NullPointerException. Only the first call's fileName takes effect; later calls are ignored.
	 */
	public static void init(Context context, String fileName) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		}
	}
	
	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes to disk on the calling thread, and its success flag is discarded.
		editor.commit();
	}
	
	public static void putInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void putLong(String key, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static void clear() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}
	
	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}
	
	public static long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}
	
	public static boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

}
