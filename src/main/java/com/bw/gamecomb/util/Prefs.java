/*
 * Static helpers over the private-mode SharedPreferences file UserInfo, which store every value as
 * a string. getInt parses the stored string back.
 */
package com.bw.gamecomb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Iterator;

public class Prefs {
	public static String userInfo = null;
	public static int getInt(Context context, String key, int defaultValue) {
	String s = getString(context, key, null);
	if (s != null) {
	    // A stored non-number such as "12a" makes Integer.valueOf throw NumberFormatException. The
	    // default applies only when the key is absent.
	    return Integer.valueOf(s);
	} else {
	    return defaultValue;
	}
    }

    public static String getString(Context context, String key, String defaultValue) {
	return context.getSharedPreferences("UserInfo", 0).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
	SharedPreferences.Editor editor = context.getSharedPreferences("UserInfo", 0).edit();
	editor.putString(key, value);
	// commit writes synchronously, so the value is stored when this returns.
	editor.commit();
    }

    public static void remove(Context context, String key) {
	context.getSharedPreferences("UserInfo", 0).edit().remove(key).commit();
    }

    public static void saveBundle(Context context, Bundle bundle) {
	SharedPreferences.Editor editor = context.getSharedPreferences("UserInfo", 0).edit();
	// Every key is read with getString, so non-string bundle values are passed as null. All edits
	// land in one commit at the end.
	Iterator<String> iterator = bundle.keySet().iterator();
	while (true) {
	    if (!iterator.hasNext()) {
		editor.commit();
		return;
	    }
	    String key = iterator.next();
	    editor.putString(key, bundle.getString(key));
	}
    }
}
