/*
 * Runs a PayPal MEP checkout. doPay checks seven payInfo fields; a worker thread then copies them
 * into fields, initializes the PayPal library once, builds the payment and starts the checkout
 * activity. PayPalListener posts outcomes to the static resultHandler, and PayPalHandler reads the
 * static callback and customId. So only one payment's state exists at a time, and each doPay
 * replaces it.
 */
package com.bw.gamecomb.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bw.gamecomb.util.Logger;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;
import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONObject;

public class PayPalPay extends BasePay {
    private final int appType = 1;
    private final int payType = 1;
    private final String language = "en_US";
    private final int paymentType = 0;

    private String appId;
    private float amount;
    private String memo;
    private String currency;
    private String merchantName;
    private String recipient;
    private String ipnUrl;
    /**
     * Static so PayPalHandler can reach them. customId holds the orderId that startCheckout
     * receives.
     */
    static String customId;
    static Callback callback;
    static Handler resultHandler = new PayPalHandler();

    private void initPayPal(Context context) {
	// Runs only when no PayPal instance exists, so a later payment's appId or language never
	// replaces the first.
	if (PayPal.getInstance() == null) {
	    PayPal pp = PayPal.initWithAppID(context, appId, appType);
	    pp.setLanguage(language);
	}
    }

    private void applyParams(Context context, String customId, String[] args) {
	PayPalPay.customId = customId;

	appId = args[0];
	// A non-numeric amount throws NumberFormatException here, which the worker thread in doPay
	// turns into callback 21.
	amount = Float.valueOf(args[1]);
	currency = args[2];
	memo = args[3];
	merchantName = args[4];
	recipient = args[5];
	ipnUrl = args[6];
    }

    private PayPalPayment buildPayment() {
	PayPalPayment payment = new PayPalPayment();
	payment.setCurrencyType(currency);
	payment.setRecipient(recipient);
	// Float.toString gives BigDecimal the float's short decimal form. For example, 9.99f becomes
	// 9.99 instead of the long binary expansion that new BigDecimal(float) would give.
	payment.setSubtotal(new BigDecimal(Float.toString(amount)));
	payment.setPaymentType(paymentType);
	payment.setMerchantName(merchantName);
	payment.setCustomID(customId);
	payment.setIpnUrl(ipnUrl);
	payment.setMemo(memo);
	return payment;
    }

    @Override
    protected synchronized void doPay(final Activity activity, JSONObject payInfo, final String orderId,
	    final Callback callback) throws Exception {
        PayPalPay.callback = callback;
        String appId = payInfo.getString("appid");
        String amount = payInfo.getString("amount");
        String currency = payInfo.getString("currency");
        String product =  payInfo.getString("product");
        String merchant = payInfo.getString("merchant");
        String recipient = payInfo.getString("recipient");
        String ipnUrl = payInfo.getString("ipnUrl");
        
        // getString throws for a missing key, so a missing field ends in 91 through BasePay.pay.
        // Only present but empty values report 21 here.
        if (appId == null || appId.length() == 0 ||
        		amount == null || amount.length() == 0 ||
        		currency == null || currency.length() == 0 ||
        		product == null || product.length() == 0 ||
        		merchant == null || merchant.length() == 0 ||
        		recipient == null || recipient.length() == 0 ||
        		ipnUrl == null || ipnUrl.length() == 0) {
            callback.onResult(orderId, 21, null);
    	    return;        	
        }
        
	final String[] params = new String[] {appId, amount, currency, product, merchant, recipient, ipnUrl};
	// Shown on the calling thread and dismissed in the worker's finally, whether checkout started
	// or threw.
	final ProgressDialog progressDialog = showProgressDialog(activity, null, "正在开始支付", false, true);
	Thread th = new Thread() {
	    public void run() {
		try {
		    startCheckout(activity, orderId, params);
		} catch (Exception e) {
		    PayPalPay.callback.onResult(orderId, 21, null);
		    return;
		} finally {
		    progressDialog.dismiss();
		}
	    }
	};
	th.start();
    }

    public static class PayPalListener implements
	    PayPalResultDelegate, Serializable {

	/**
	 * The handler argument is unused; results always go to the static resultHandler.
	 */
	public PayPalListener(Handler handler) {
	}

	@Override
	public void onPaymentCanceled(String paymentStatus) {
	    Logger.info("PayPalPay:onPaymentCanceled-->" + paymentStatus);
	    // Cancel posts 92 with no text, failure posts 21 with PayPal's error message, and success
	    // posts 0.
	    Message msg = resultHandler.obtainMessage(92, null);
	    resultHandler.sendMessage(msg);
	}

	@Override
	public void onPaymentFailed(String paymentStatus,
		String correlationID, String payKey, String errorID,
		String errorMessage) {
	    Logger.info("PayPalPay:onPaymentFailed-->" + errorMessage);
	    Message msg = resultHandler.obtainMessage(21, errorMessage);
	    resultHandler.sendMessage(msg);
	}

	@Override
	public void onPaymentSucceeded(String payKey, String paymentStatus) {
	    Logger.info("PayPalPay:onPaymentSucceeded-->" + paymentStatus);
	    resultHandler.sendEmptyMessage(0);
	}

    }

    public void startCheckout(Context context, String customId, String[] args) {
	applyParams(context, customId, args);
	initPayPal(context);
	PayPalPayment payment = buildPayment();

	Intent paypalIntent = PayPal.getInstance().checkout(payment,
		context, new PayPalListener(resultHandler));
	((Activity) context)
		.startActivityForResult(paypalIntent, 1);
    }
}
