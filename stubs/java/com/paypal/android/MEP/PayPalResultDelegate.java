/*
 * Stand-in for PayPal's Mobile Express Checkout library (com.paypal.android.MEP): the delegate that
 * hears how a checkout ended. Only what PayPalPay implements.
 */
package com.paypal.android.MEP;

public interface PayPalResultDelegate {
	void onPaymentSucceeded(String payKey, String paymentStatus);

	void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID,
			String errorMessage);

	void onPaymentCanceled(String paymentStatus);
}
