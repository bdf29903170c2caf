/*
 * Parses the resultStatus and memo fields out of the Alipay result string and maps them to a
 * callback code, using the orderId and callback stored on the channel.
 */
package com.bw.gamecomb.pay;

import android.os.Handler;
import android.os.Message;

import com.bw.gamecomb.util.Logger;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AliPayResultHandler extends Handler {
	public final static int FLAG_ALIPAY = 136;
	final AliPayChannel channel;
	
	AliPayResultHandler(AliPayChannel channel){
		this.channel = channel;
	}
	
	String[] parseResult(String result) {
		// Both fields must appear in braces with resultStatus first. For example,
		// 'resultStatus={9000};memo={ok};result={x}' yields [9000, ok]. Because matches() needs
		// the whole string to match, any other shape returns null.
		String pattern = "resultStatus=[{]([^}]+)[}].*memo=[{]([^}]*)[}].*";
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(result);
		if (m.matches()) {
			String resultStatus = m.group(1);
			String memo = m.group(2);
			return new String[] { resultStatus, memo };
		} else {
			return null;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == FLAG_ALIPAY) {
			Logger.error("msg.obj=" + msg.obj);
			if (msg.obj == null) {
				// A null result reports 91 with no text; an unparsable one reports 91 with the raw
				// text.
				channel.callback.onResult(channel.orderId, 91, null);
				return;
			}

			String[] arr = parseResult(msg.obj.toString());
			Logger.error("msg.obj-array=" + Arrays.toString(arr));
			if (arr == null || arr.length < 2) {
				channel.callback.onResult(channel.orderId, 91, msg.obj.toString());
				return;
			}
			
			String resultStatus = arr[0];
			String memo = arr[1];
			// 9000 maps to 0 and 6001 maps to 92; every other status reports 21. The memo is
			// passed in every case.
			int statusCode = 21;
			if(resultStatus.equalsIgnoreCase("9000")){
				statusCode = 0;
			}else if(resultStatus.equalsIgnoreCase("6001")){
				statusCode = 92;
			}
			channel.callback.onResult(channel.orderId, statusCode, memo);
		}
	}
}
