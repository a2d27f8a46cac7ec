/*
 * Lazily created singleton that reads and writes typed values in one private SharedPreferences
 * store, obtained from the application context. Every getter and save calls checkPrefs first, so
 * prefs is set before any use. Saves use apply, which writes to disk in the background.
 */
package com.dalvira.zhdd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;

/**
 * 应用的键值存储，保存在名为 com.dalvira.zhdd.preference 的 SharedPreferences 中
 */
public class BasePreference {
	private static final String PREFERENCE_NAME = "com.dalvira.zhdd.preference";
	private static BasePreference instance;

	protected SharedPreferences prefs;

	public static BasePreference getInstance() {
		if (instance == null) {
			instance = new BasePreference();
		}
		return instance;
	}

	/** 打开应用的存储（系统会缓存同名的存储） */
	protected void checkPrefs() {
		prefs = LeXiaoXiaoBanApp.getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key yields the empty string rather than null.
	 */
	public String getString(String key) {
		checkPrefs();
		return prefs.getString(key, "");
	}

	public int getInt(String key, int defValue) {
		checkPrefs();
		return prefs.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		checkPrefs();
		return prefs.getLong(key, defValue);
	}

	/**
	 * A missing float reads as 0.
	 */
	public float getFloat(String key) {
		checkPrefs();
		return prefs.getFloat(key, 0f);
	}

	public boolean getBoolean(String key, boolean defValue) {
		checkPrefs();
		return prefs.getBoolean(key, defValue);
	}

	public void save(String key, String value) {
		checkPrefs();
		// apply returns at once. The new value is already visible to reads from memory while the
		// disk write finishes later.
		prefs.edit().putString(key, value).apply();
	}

	public void save(String key, int value) {
		checkPrefs();
		prefs.edit().putInt(key, value).apply();
	}

	public void save(String key, long value) {
		checkPrefs();
		prefs.edit().putLong(key, value).apply();
	}

	public void save(String key, float value) {
		checkPrefs();
		prefs.edit().putFloat(key, value).apply();
	}

	public void save(String key, boolean value) {
		checkPrefs();
		prefs.edit().putBoolean(key, value).apply();
	}

	/**
	 * Removes the key, so later getters return their default values.
	 */
	public void delete(String key) {
		checkPrefs();
		prefs.edit().remove(key).apply();
	}
}
