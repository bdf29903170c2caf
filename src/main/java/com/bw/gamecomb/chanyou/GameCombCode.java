/*
 * Holds the integer codes that GameCombSDK posts as Message.what to the handler given at init. The
 * SDK sends some of them itself, such as login fail, charge fail or cancel, and the error code.
 * Task callbacks forward their own status, and this file's values are what the SDK compares those
 * statuses against, such as GC_CHARGE_SUCCESS after payment or GC_UPDATE_UPDATE after an update
 * check.
 */
package com.bw.gamecomb.chanyou;

/**
 * 委托对象(Handler方式)的返回码
 */
public final class GameCombCode {
    
	/**
	 * 登录失败
	 */
	public static final int GC_LOGIN_FAIL = 10010;
	
	/*
	 * 充值成功
	 */
	public static final int GC_CHARGE_SUCCESS = 20;
	
	/*
	 * 充值失败
	 */
	public static final int GC_CHARGE_FAIL = 21;
	
	/*
	 * 充值取消
	 */
	public static final int GC_CHARGE_CANCEL = 29;
	
	/*
	 * 未知异常
	 */
	public static final int GC_ERROR_EXCEPTION = -1;
	
	/*
	 * 帐号已存在
	 */
	public static final int GC_REG_ALREADY_EXIST = 10011;
	
	/**
	 * 无此帐号 
	 */
	public static final int GC_LOGIN_NOT_EXIST = 10021;
	
	/**
	 * 密码错误
	 */
	public static final int GC_LOGIN_PASSWORD_ERROR = 10022;
	
	/**
	 * 登录成功
	 */
	public static final int GC_LOGIN_SUCCESS = 10023;
	
	/**
	 * 帐号已被冻结
	 */
	public static final int GC_LOGIN_FREEZED = 10024;
	
	/** 取消登录 */
	public static final int GC_LOGIN_CANCEL = -2;
	
	/** 无需更新 */
	public static final int GC_UPDATE_NON_UPDATE = -4;
	
	/** 更新 */
	public static final int GC_UPDATE_UPDATE = 7;
	
	/**
	 * 分区登录返回码 
	 */
	public static final int GC_ZONE_LOGIN_OK = 10090;
	/**
	 * Together with GC_ZONE_LOGIN_OK, these make up the zone-login group in the 10090 range.
	 */
	public static final int GC_ZONE_LOGIN_FAIL = 10091;
	public static final int GC_ZONE_LOGIN_ERROR = 10092;
	
	/** sdk关闭 */
	public static final int GC_SDK_CLOSED = 99999;
	
	/**
	 * 扣费返回码
	 */
	public static final int GC_CONSUME_FAIL = 10051;
	/**
	 * Together with GC_CONSUME_FAIL, these are the consume codes in the 10050 range.
	 */
	public static final int GC_CONSUME_SUCCESS = 10052;
	
	/**
	 * 成功激活
	 */
	public static final int GC_ACTIVE_OK = 10062;
	
}
