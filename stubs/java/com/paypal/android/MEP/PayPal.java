/*
 * Stand-in for PayPal's Mobile Express Checkout library (com.paypal.android.MEP): the entry point
 * that PayPalPay calls. No money moves and no screen is shown: checkout settles the payment at once
 * and tells the delegate, which hears "canceled" unless a test's own call to setPaid(true) makes it
 * hear "succeeded". The returned intent carries the payment for the caller to start.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
	private static PayPal instance = null;
	private static boolean paid = false;
	private final String appId;
	private String language;

	private PayPal(String appId) {
		this.appId = appId;
	}

	public static PayPal getInstance() {
		return instance;
	}

	public static PayPal initWithAppID(Context context, String appId, int appType) {
		instance = new PayPal(appId);
		return instance;
	}

	public static void setPaid(boolean paid) {
		PayPal.paid = paid;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
		String payKey = "AP-" + Integer.toHexString((appId + payment.customID + payment.subtotal).hashCode());
		if (paid) {
			delegate.onPaymentSucceeded(payKey, "COMPLETED");
		} else {
			delegate.onPaymentCanceled("CANCELED");
		}
		return new Intent("com.paypal.android.MEP.CHECKOUT").putExtra("payKey", payKey)
				.putExtra("language", language).putExtra("customID", payment.customID)
				.putExtra("amount", payment.subtotal + " " + payment.currencyType)
				.putExtra("recipient", payment.recipient);
	}
}
