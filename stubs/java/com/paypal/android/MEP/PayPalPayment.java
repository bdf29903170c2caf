/*
 * Stand-in for PayPal's Mobile Express Checkout library (com.paypal.android.MEP): a payment as
 * PayPalPay builds it. Only the setters it calls.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
	String currencyType;
	String recipient;
	BigDecimal subtotal;
	int paymentType;
	String merchantName;
	String customID;
	String ipnUrl;
	String memo;

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setCustomID(String customID) {
		this.customID = customID;
	}

	public void setIpnUrl(String ipnUrl) {
		this.ipnUrl = ipnUrl;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
