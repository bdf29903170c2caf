/*
 * Stand-in for the UnionPay payment plug-in's pay screen (com.unionpay.uppay.PayActivity). No money
 * moves: it answers pay_result "cancel" unless a test's own call to setPaid(true) makes it "success";
 * an empty trade number gives "fail".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static boolean paid = false;

	public static void setPaid(boolean paid) {
		PayActivity.paid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		String result = tn == null || tn.length() == 0 ? "fail" : paid ? "success" : "cancel";
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
