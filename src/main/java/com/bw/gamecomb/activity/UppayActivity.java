/*
 * Hosts the UnionPay plugin: it launches the plugin with the trade number from its intent, then
 * turns the returned pay_result into a callback code and finishes. UppayPay sets the static
 * callback before starting this activity and onActivityResult reads it, so that order matters.
 */
package com.bw.gamecomb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bw.gamecomb.pay.BasePay;
import com.bw.gamecomb.util.Logger;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UppayActivity extends Activity {

    private String orderId;
    private Context activityContext = null;
    /**
     * Static, so the value from UppayPay's setCallback call reaches the instance Android creates
     * later.
     */
    private static BasePay.Callback callback = null;
    /**
     * Passed unchanged to startPayByJAR as the mode argument.
     */
    private String mode = "00";


    private void closeActivity() {
        finish();
    }

    public static void setCallback(BasePay.Callback callback) {
        UppayActivity.callback = callback;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent sends no callback and leaves the activity open.
        if (data != null) {
            String result = data.getExtras().getString("pay_result");
            // success gives 0, fail gives 21 and cancel gives 92. Any other value sends no
            // callback but still finishes.
            if (result.equalsIgnoreCase("success")) {
                callback.onResult(orderId, 0, null);
            } else if (result.equalsIgnoreCase("fail")) {
                callback.onResult(orderId, 21, null);
            } else if (result.equalsIgnoreCase("cancel")) {
                callback.onResult(orderId, 92, null);
            }
            Logger.info("in Uppay onActivityResult");
            closeActivity();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;

        Bundle bundle = getIntent().getExtras();
        String tn = bundle.getString("tn");
        orderId = bundle.getString("orderId");
        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, mode);
    }

}
