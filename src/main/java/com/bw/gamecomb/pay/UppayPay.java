/*
 * Hands the payment to UppayActivity: it sets the activity's static callback first, then starts
 * the activity with the trade number and order id as extras.
 */
package com.bw.gamecomb.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bw.gamecomb.activity.UppayActivity;
import com.bw.gamecomb.util.Logger;

import org.json.JSONObject;

public final class UppayPay extends BasePay{

	@Override
	protected void doPay(Activity activity, JSONObject payInfo, String orderId,
			Callback callback) throws Exception {
		Logger.info("payInfo = "+payInfo.toString());
		
		UppayActivity.setCallback(callback);
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("tn", payInfo.getString("tradeNo"));
		bundle.putString("orderId", orderId);
		// Nothing is reported here; the callback fires from UppayActivity.onActivityResult.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		intent.setClass(activity, UppayActivity.class);
		activity.startActivity(intent);
	}
	
}
