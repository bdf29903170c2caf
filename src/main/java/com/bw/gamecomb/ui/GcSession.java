/*
 * Reads the logged-in SDK user's id, numeric id and token from the preferences the dialog bridge
 * saves on login, and picks the server base URL by PayManager readiness.
 */
package com.bw.gamecomb.ui;

import android.content.Context;

import com.bw.gamecomb.PayManager;
import com.bw.gamecomb.util.Prefs;

public class GcSession {

	private String appId;
	private String appKey;

	
	private static boolean testMode = true;
	public static String serverUrl = "http://203.0.113.10:4082/gcsdk-web";
	
	/**
	 * Returns the assignable serverUrl once PayManager is ready, otherwise the fixed platform
	 * address.
	 */
	public String getBaseUrl() {
		if (PayManager.getInstance().isReady()) {
			return serverUrl;
		} else {
			return "http://sdk.platform.example/gcsdk-web";
		}
	}

	public GcSession(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/**
	 * SDK用户ID
	 */
	public static String getUserId(Context context) {
		// Empty default until a successful login has saved SDK.userId.
		return Prefs.getString(context, "SDK.userId", "");
	}

	/**
	 * SDK服务器的用户ID
	 */
	public static String getUserNumId(Context context) {
		return Prefs.getString(context, "SDK.userNumId", "");
	}

	/**
	 * SDK的用户token
	 */
	public static String getToken(Context context) {
		return Prefs.getString(context, "SDK.token", "");
	}
}
