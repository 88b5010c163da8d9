/*
 * Reads and writes one private preferences file. Both directions pick the typed SharedPreferences
 * call by checking the value's class in the same order.
 */
package com.selsarix.wxpics.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences values typed by the class of the value or default. String, Integer,
 * Boolean, Float and Long are kept; other types are not.
 */
public class SPUtils {

	private static final String FILE_NAME = "wxpics_prefs";

	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		// Null or any other class matches no branch; commit still runs and the key keeps its old
		// value.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		}
		// commit writes synchronously on the calling thread, and its result is ignored.
		editor.commit();
	}

	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The default's class picks the getter, so reading a key stored as Integer with a Long
		// default throws ClassCastException.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return defaultObject;
	}
}
