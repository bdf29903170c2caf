/*
 * Builds the device string once, in init, and keeps it in a static field; getDevice returns null
 * before init has run.
 */
package com.bw.gamecomb.lite.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device description sent to the GameComb server on activation. init must run first
 * (SdkConfig.init does it).
 */
public final class DeviceHelper {

	private static String device;

	/**
	 * Model, Android version and screen size, e.g. "Pixel|4.4|480x800".
	 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height follow the orientation at init time, so a start in landscape gives
		// 800x480 where portrait gives 480x800.
		device = Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getDevice() {
		return device;
	}
}
