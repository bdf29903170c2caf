/*
 * Stand-in for Alipay's mobile payment SDK (com.alipay.android.app.sdk.AliPay): only what
 * AliPayChannel calls. No money moves: pay answers "cancelled by the user" (6001) unless a test's own
 * call to setPaid(true) makes it answer paid (9000). The answer has the form
 * resultStatus={...};memo={...};result={...}, the result echoing the order.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static boolean paid = false;

	public AliPay(Activity activity, Handler handler) {
	}

	public static void setPaid(boolean paid) {
		AliPay.paid = paid;
	}

	/** Blocks until the payment ends, so callers run it off the UI thread. */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={" + orderInfo + "}";
	}
}
