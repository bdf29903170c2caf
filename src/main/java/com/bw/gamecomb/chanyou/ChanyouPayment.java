/*
 * Wraps one purchase on the Chanyou platform. The constructor takes the price, count and platform,
 * and startPayment copies the fields into a ZenBuyInfo, logs them and hands the ZenBuyInfo to
 * platform.pay. The result reaches the game through GameCombSDK's handler: a failure arrives as
 * GC_CHARGE_FAIL and a success as GC_CHARGE_SUCCESS.
 */
package com.bw.gamecomb.chanyou;

import com.bw.gamecomb.chanyou.log.Logger;
import com.zengame.platform.ZenBuyInfo;
import com.zengame.platform.ZenGamePlatform;
import com.zengame.platform.common.RequestListener;
import com.zengame.platform.exception.ZenException;

public class ChanyouPayment {

	// 流水号
	String serial = "";
	// 道具ID
	String productId = "1";
	// 道具名称
	String productName = "蜂巢币";
	// 道具价格
	double productPrice ;
	// 道具数量
	int count;
	// 描述
	String payDescription = "";
	ZenGamePlatform platform;
    
	/**
	 * The first argument is stored as payDescription, while serial, productId and productName keep
	 * their field values.
	 */
	public ChanyouPayment(String serial,double price,int count,ZenGamePlatform platform){
		this.productPrice = price;
		this.count = count;
		this.platform = platform;
		this.payDescription = serial;
	}
	
	protected void startPayment(){
		ZenBuyInfo buyInfo = new ZenBuyInfo();
        buyInfo.setSerial(serial);
        buyInfo.setProductId(productId);
        buyInfo.setProductName(productName);
        buyInfo.setProductPrice(productPrice);
        buyInfo.setCount(count);
        buyInfo.setPayDescription(payDescription);

        Logger.info("serial------>    "+serial);
        Logger.info("productId------>    "+productId);
        Logger.info("productName------>    "+productName);
        Logger.info("price------>    "+productPrice);
        Logger.info("amount------>    "+count);
        
        platform.pay(buyInfo, new RequestListener() {
			
			@Override
			public void onError(ZenException error) {
				Logger.error("支付失败---->    "+error.getErrorMessage());
				// The failure message is only logged, so the game receives GC_CHARGE_FAIL with no
				// bundle.
				GameCombSDK.getInstance().sendResult(GameCombCode.GC_CHARGE_FAIL, null);
				
			}
			
			@Override
			public void onComplete(String result) {
				Logger.info("charge success ---- >  " + result);
				// Success is posted straight to the SDK handler as an empty message, which has the
				// same effect as sendResult with a null bundle.
				GameCombSDK.getInstance().getHandler().sendEmptyMessage(GameCombCode.GC_CHARGE_SUCCESS);

			}
		});
	}
}
