/*
 * Writes info and error messages to the Android log under one shared tag.
 */
package com.bw.gamecomb.chanyou.log;

import android.util.Log;

public class Logger {
	public static void info(String info){
		Log.i("GCSDKCHANYOU",info);
	}
	
	public static void error(String error){
		Log.e("GCSDKCHANYOU",error);
	}
}
