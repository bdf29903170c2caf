/*
 * Starts an Alipay payment on a background thread and hands the raw result string to
 * AliPayResultHandler, which parses it and calls the callback. doPay stores orderId and callback
 * on this instance before the thread starts, because the handler reads them from the channel when
 * the message arrives. A second payment on the same channel overwrites them.
 */
package com.bw.gamecomb.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.bw.gamecomb.util.Logger;

import org.json.JSONObject;

public final class AliPayChannel extends BasePay{
	Handler handler = null;
	Callback callback = null;
	String orderId = null;
	
	public AliPayChannel(){
		// The handler is created in the constructor, so it binds to the Looper of the constructing
		// thread and results are handled there.
		handler = new AliPayResultHandler(this);
	}
	
	@Override
	protected void doPay(final Activity activity, JSONObject payInfo, String orderId,
			Callback callback) throws Exception {
		final String orderInfo = payInfo.getString("orderInfo");
		// Empty orderInfo reports 21 at once without starting a thread. A missing key throws from
		// getString, and BasePay.pay then reports 91.
		if(orderInfo==null || orderInfo.length()==0){
			callback.onResult(orderId, 21, null);
			return;
		}
		
		this.orderId = orderId;
		this.callback = callback;
		
		startAliPay(orderInfo, activity);
	}

	private void startAliPay(final String orderInfo, final Activity activity) {
		new Thread() {
			public void run() {
				try {
					AliPay alipay = new AliPay(activity, handler);
					Logger.info("orderInfo = " + orderInfo);
					String result = alipay.pay(orderInfo);
					Logger.info("result = " +result);
					// 将支付结果发送给处理器
					Message msg = new Message();
					msg.what = AliPayResultHandler.FLAG_ALIPAY;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (final Exception ex) {
					// On an exception the exception text is sent as the result. It won't match the
					// status pattern, so the handler reports 91.
					Message msg = new Message();
					msg.what = AliPayResultHandler.FLAG_ALIPAY;
					msg.obj = ex.toString();
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

}
