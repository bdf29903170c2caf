/*
 * Posts the consume action with the user name and the request's amount, ids and extra map, then
 * branches on the answer's shortfall field. onAnswer runs on the main thread through GcTask, which
 * is why it can build and show a dialog directly. The dialog cannot be cancelled, so after a
 * shortfall the player's button press decides between onPaymentStart and onPaymentCancelled.
 */
package com.bw.gamecomb.lite.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bw.gamecomb.lite.model.ConsumeInfo;
import com.bw.gamecomb.lite.model.ConsumeRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consumes the request's amount (fen) from the user's GameComb balance. Where the balance covers
 * it, the callback hears onConsumeResult; where it doesn't, the player is asked whether to pay the
 * shortfall: yes calls onPaymentStart with the shortfall in fen, no calls onPaymentCancelled.
 */
public class ConsumeTask extends GcTask {

	public static abstract class Callback {

		/**
		 * Kept for subclasses, which hold what a PaymentTask constructor takes alongside a
		 * ConsumeRequest.
		 */
		protected final String channelgid;
		protected final PaymentTask.Listener listener;

		public Callback(String channelgid, PaymentTask.Listener listener) {
			this.channelgid = channelgid;
			this.listener = listener;
		}

		public abstract void onConsumeResult(int ret, String msg, int amount);

		public abstract void onPaymentCancelled(ConsumeInfo cr);

		public abstract void onPaymentStart(Context ctx, int limit, ConsumeInfo cr);
	}

	private final Activity ctx;
	private final String userName;
	private final ConsumeRequest cr;
	private final Callback callback;

	public ConsumeTask(Activity ctx, String userName, ConsumeRequest cr, Callback callback) {
		super("consume");
		this.ctx = ctx;
		this.userName = userName;
		this.cr = cr;
		this.callback = callback;
	}

	@Override
	JSONObject request(JSONObject body, String... params) throws JSONException {
		// userName comes from the constructor rather than cr.userName, and the extra map is sent
		// as a nested JSON object.
		return body.put("userName", userName)
				.put("amount", cr.amount).put("serialNo", cr.serialNo).put("cpOrderId", cr.cpOrderId)
				.put("cpParam", cr.cpParam).put("extraCpData", cr.extraCpData).put("extra", new JSONObject(cr.extra));
	}

	@Override
	void onAnswer(int code, String msg, JSONObject answer) {
		// optInt gives 0 when the field is missing or not a number, so a failed call (GcTask
		// passes an empty answer) lands in the no-shortfall branch and reports its error code
		// through onConsumeResult.
		final int shortfall = answer.optInt("shortfall");
		if (shortfall <= 0) {
			// The third argument is the answer's balance field, not the amount that was consumed.
			callback.onConsumeResult(code, msg, answer.optInt("balance"));
			return;
		}
		// Example: a shortfall of 250 fen shows as 2.5 yuan; dividing by 100.0 keeps the fraction
		// that integer division would drop.
		new AlertDialog.Builder(ctx).setTitle(msg)
				.setMessage("Pay the shortfall of " + shortfall / 100.0 + " yuan?")
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The full shortfall in fen is passed, not the yuan figure shown in the
						// dialog.
						callback.onPaymentStart(ctx, shortfall, cr);
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onPaymentCancelled(cr);
					}
				}).show();
	}
}
