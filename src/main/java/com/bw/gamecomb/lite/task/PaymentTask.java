/*
 * Posts the pay action with the channel id, the request's user name, payValue and order ids. The
 * listener receives the answer's order id and notify URL, together with the request's own extra
 * map.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.model.ConsumeRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Places an order for the request's payValue (fen) with the GameComb server; the channel payment
 * follows in the listener.
 */
public class PaymentTask extends GcTask {

	public interface Listener {
		void onFinished(int ret, String msg, String orderId, String cpnotifyurl, Map<String, String> extra);
	}

	private final String channelgid;
	private final ConsumeRequest cr;
	private final Listener listener;

	public PaymentTask(Context ctx, String channelgid, ConsumeRequest cr, Listener listener) {
		super("pay");
		this.channelgid = channelgid;
		this.cr = cr;
		this.listener = listener;
	}

	@Override
	JSONObject request(JSONObject body, String... params) throws JSONException {
		// payValue, not amount, is sent, so the caller must set it before execute; a field never
		// set sends 0.
		return body.put("channelgid", channelgid)
				.put("userName", cr.userName).put("payValue", cr.payValue).put("serialNo", cr.serialNo)
				.put("cpOrderId", cr.cpOrderId);
	}

	@Override
	void onAnswer(int code, String msg, JSONObject answer) {
		// With a null fallback, a missing orderId or cpNotifyUrl arrives as null rather than as an
		// empty string; every failed call therefore yields two nulls.
		listener.onFinished(code, msg, answer.optString("orderId", null), answer.optString("cpNotifyUrl", null), cr.extra);
	}
}
