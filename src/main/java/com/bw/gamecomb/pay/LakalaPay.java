/*
 * Pays through the Lakala client app. If its package is missing, it reports failure and offers to
 * install the bundled apk. Otherwise it starts the client's pay activity with the order fields
 * copied from payInfo.
 */
package com.bw.gamecomb.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.bw.gamecomb.update.ApkUpdater;

import org.json.JSONObject;

public final class LakalaPay extends BasePay {

	@Override
	protected void doPay(Activity activity, JSONObject payInfo, String orderId, Callback callback) throws Exception {
		// The anonymous subclass only supplies the install prompt, which asks whether to install
		// the Lakala client needed to pay with Lakala.
		ApkUpdater apkUpdater = new ApkUpdater("com.lakala.android.apk", "com.lakala.android") {
			protected String getDialogMessage() {
				return "使用拉卡拉支付需要先安装拉卡拉客户端，是否安装？";
			}
		};
		if(!apkUpdater.isPackageInstalled(activity)){
			// The callback fires with 21 before installation starts; the payment is not retried
			// afterwards.
			callback.onResult(orderId, 21, null);
			apkUpdater.installFromAssets(activity);
			return;
		}else{
			Intent i = new Intent();
			i.setComponent(new ComponentName("com.lakala.android",
			                "com.lakala.android.payplatform.PayByLakalaActivity"));
	
			Bundle o = new Bundle();
			// The eight required fields use getString, which throws on a missing key, so
			// BasePay.pay reports 91. The four optional fields are copied only when present.
			o.putString("ver", payInfo.getString("ver"));
			o.putString("orderId", orderId);
			o.putString("merId", payInfo.getString("merId"));
			o.putString("time", payInfo.getString("time"));
			o.putString("amount", payInfo.getString("amount"));
			o.putString("minCode", payInfo.getString("minCode"));
			o.putString("macType", payInfo.getString("macType"));
			o.putString("mac", payInfo.getString("mac"));
			if( payInfo.has("expriredtime"))
				o.putString("expriredtime", payInfo.getString("expriredtime"));
			if( payInfo.has("productName"))
				o.putString("productName", payInfo.getString("productName"));
			if( payInfo.has("desc"))
				o.putString("desc", payInfo.getString("desc"));
			if( payInfo.has("randnum"))
				o.putString("randnum", payInfo.getString("randnum"));
			i.putExtra("payInformation", o);
			// Request code 65 returns to the calling activity's onActivityResult. Code 0 is
			// reported right after launch, before the Lakala client returns anything.
			activity.startActivityForResult(i, 65);
			callback.onResult(orderId, 0, null);
		}
	}

}
