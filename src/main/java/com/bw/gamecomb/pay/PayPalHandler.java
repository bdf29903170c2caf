/*
 * Forwards msg.what as the status and msg.obj as the text to PayPalPay's static callback and
 * customId.
 */
package com.bw.gamecomb.pay;

import android.os.Handler;
import android.os.Message;

final class PayPalHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		PayPalPay.callback.onResult(PayPalPay.customId, msg.what, (String)msg.obj);
	}

}
