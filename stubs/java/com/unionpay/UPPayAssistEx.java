/*
 * Stand-in for the UnionPay payment plug-in (com.unionpay.UPPayAssistEx): starts the plug-in's pay
 * screen for a trade number; the screen answers pay_result to the caller's onActivityResult.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/** The caller passes null for the two reserved arguments. */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String reserved1,
			String reserved2, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
	}
}
