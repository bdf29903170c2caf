/*
 * Thin wrappers over android.util.Log that write info and error lines under one fixed tag.
 */
package com.bw.gamecomb.util;

import android.util.Log;

/**
 * The web SDK's messages share the tag GCSDK for logcat filtering.
 */
public class Logger {

	
	public final static void info(String msg) {
		Log.i("GCSDK", msg);
	}

	public final static void error(String msg) {
		Log.e("GCSDK", msg);
	}
}
