/*
 * Caches three identifiers in static fields for the getters to return; all three stay null until
 * init runs.
 */
package com.bw.gamecomb.lite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * The ids that identify this install and device to the GameComb server and its pages. init must
 * run first (SdkConfig.init does it).
 */
public final class ChannelHelper {

	private static String uuid;
	private static String aid;
	private static String udid;

	/**
	 * uuid is made once per install and kept; aid is the device's ANDROID_ID; udid its serial.
	 */
	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("gc_channel", Context.MODE_PRIVATE);
		uuid = prefs.getString("uuid", null);
		// A uuid is generated only on the first run, or after the gc_channel preferences are
		// cleared, so it stays the same across launches.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		// aid and udid are read again on every init and are not stored.
		aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		udid = Build.SERIAL;
	}

	public static String getUuid() {
		return uuid;
	}

	public static String getAid() {
		return aid;
	}

	public static String getUdid() {
		return udid;
	}
}
