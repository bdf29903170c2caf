/*
 * Dispatches a payment to the PayHandler registered under payInfo's type, passing it the parsed
 * amount and product. Handlers live in a static table shared by all routers, so registration must
 * happen before pay.
 */
package com.bw.gamecomb.pay;

import android.app.Activity;

import java.util.Hashtable;

import org.json.JSONObject;

public final class PayRouter extends BasePay {

	public interface PayHandler {

		public void handle(String type, String orderId, int amount, String product,
				JSONObject payInfo, Callback callback) throws Exception;
	}

	static final Hashtable<String, PayHandler> handlers = new Hashtable<String, PayHandler>();

	public static void register(String type, PayHandler handler) {
		handlers.put(type, handler);
	}

	@Override
	protected void doPay(Activity activity, JSONObject payInfo, String orderId,
			Callback callback) throws Exception {
		// get the handler by type
		String type = payInfo.getString("type");
		// An unregistered type reports 92, and an exception from the handler reports 21. A missing
		// amount or product throws out to BasePay.pay, which reports 91.
		if (handlers.containsKey(type)) {
			PayHandler handler = handlers.get(type);
			int amount = payInfo.getInt("amount");
			String product = payInfo.getString("product");
			try {
				handler.handle(type, orderId, amount, product, payInfo, callback);
			} catch (Exception e) {
				callback.onResult(orderId, 21, null);
			}
		} else {
			callback.onResult(orderId, 92, null);
		}
	}

}
