/*
 * Template for payment channels: pay calls the subclass's doPay and turns any exception it throws
 * into callback code 91. Results arrive through Callback.onResult together with the order id.
 */
package com.bw.gamecomb.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import org.json.JSONObject;

public abstract class BasePay {
	
	public interface Callback {
		void onResult(String orderId, int statusCode, String msg);
	}
	
	abstract protected void doPay(Activity activity, JSONObject payInfo, String orderId, Callback callback) throws Exception;
	
	public void pay(Activity activity, JSONObject payInfo, String orderId, Callback callback) {
		try{
			doPay(activity, payInfo, orderId, callback);
		}catch(Exception e){
			callback.onResult(orderId, 91, null);
		}
	}
	
	/**
	 * Builds the dialog, shows it at once and returns it, so the caller owns dismissing it. It is
	 * a UI dialog, so call this where the context's UI can be shown.
	 */
	protected ProgressDialog showProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressDialog pdialog = new ProgressDialog(context);
		pdialog.setTitle(title);
		pdialog.setMessage(message);
		pdialog.setIndeterminate(indeterminate);
		pdialog.setCancelable(cancelable);
		pdialog.show();
		return pdialog;
	}
}
