/*
 * Reads and writes single values in one private SharedPreferences file, "config", which all
 * callers of this class share; CardRecognizeThread keeps its selectPath and intent_isBatch keys
 * there.
 */
package com.lorlatec.vicard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUtils {
	private static String prefsName = "config";

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
	}

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit() writes synchronously and returns whether the write succeeded; putBoolean and
		// putString work the same way.
		return editor.commit();
	}

	public static boolean putBoolean(Context context, String key, Boolean value) {
		SharedPreferences prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences prefs = getPrefs(context);
		Editor editor = prefs.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static int getInt2(Context context, String key, int defValue) {
		SharedPreferences prefs = getPrefs(context);
		// Each getter returns defValue when the key is missing. A value stored under the key with
		// a different type makes the getter throw ClassCastException.
		return prefs.getInt(key, defValue);
	}

	public static String getString2(Context context, String key, String defValue) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString(key, defValue);
	}

	/**
	 * defValue is unboxed, so passing null throws NullPointerException; putBoolean unboxes its
	 * value the same way.
	 */
	public static boolean getBoolean2(Context context, String key, Boolean defValue) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(key, defValue);
	}
}
