/*
 * Holds the app id, app key and debug flag in one lazily created instance. init checks its
 * arguments, stores the values and then initializes the channel and device helpers with the given
 * context.
 */
package com.bw.gamecomb.lite;

import android.content.Context;

import com.bw.gamecomb.lite.util.ChannelHelper;
import com.bw.gamecomb.lite.util.DeviceHelper;

/**
 * SDK配置信息类，保存开发者信息
 *
 */
public class SdkConfig {

	private static SdkConfig instance = null;
	
	public static SdkConfig getInstance(){
		if(instance == null){
			instance = new SdkConfig();
		}
		return instance;
	}
	
	private SdkConfig(){
		
	}

	private String appId;
	private String appKey;

	private boolean debugMode = false;

	/**
	 * 游戏ID
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * 游戏Key
	 */
	public String getAppKey() {
		return appKey;
	}

	public boolean isDebug() {
		return debugMode;
	}
	
	public void init(final Context context, String appId, String appKey, boolean debug){
		// A null or empty id or key, or a null context, throws before any field is assigned, so
		// the earlier values and helper state stay as they were.
		if(appId == null || appId.equals("") || appKey == null || appKey.equals("")
				|| context == null){
			throw new IllegalArgumentException("invalid init() params.");
		}				

		this.appId = appId;
		this.appKey = appKey;
		this.debugMode = debug;		
				
		ChannelHelper.init(context);
		DeviceHelper.init(context);
	}
}
