/*
 * A plain holder of public mutable fields; ConsumeTask sends most of them to the server, and
 * PaymentTask hands extra back to its listener.
 */
package com.bw.gamecomb.lite.model;

import java.util.Map;

/**
 * One consume of a user's GameComb balance: amount in fen.
 */
public class ConsumeInfo {

	public String gameId;
	public String channelId;
	public String userName;
	public int amount;
	public String cpOrderId;
	public String cpParam;
	public String extraCpData;
	public String serialNo;
	public Map<String, String> extra;
}
