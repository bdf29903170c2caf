/*
 * Stand-in for the ZenGame platform SDK (com.zengame.platform.ZenGamePlatform): a plain sign-in
 * and billing stand-in with only the members the project calls. Login answers the uin of the
 * player signed in through signIn (what the platform's login screen would do), or an error where
 * none is; pay answers unpaid (an error) unless a test's own call of setPaid(true) sets it.
 */
package com.zengame.platform;

import android.content.Context;
import android.os.Handler;

import com.zengame.platform.common.RequestListener;
import com.zengame.platform.exception.ZenException;

public class ZenGamePlatform {

	/** The platform's handler, made on the caller's (main) thread. */
	public class ZenHandler extends Handler {
	}

	private static ZenGamePlatform instance;
	private static String signedInUin;
	private static boolean paid;

	private ZenHandler handler;
	private Context context;

	public static ZenGamePlatform getInstance() {
		if (instance == null) {
			instance = new ZenGamePlatform();
		}
		return instance;
	}

	/** The login screen: signs a player in (null signs out). */
	public static void signIn(String uin) {
		signedInUin = uin;
	}

	/** Only a test's own call makes the next payments succeed. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void setHandler(ZenHandler handler) {
		this.handler = handler;
	}

	public ZenHandler getHandler() {
		return handler;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void init(RequestListener listener) {
		listener.onComplete(context.getPackageName());
	}

	public void login(boolean auto, RequestListener listener) {
		if (signedInUin == null) {
			listener.onError(new ZenException("no player signed in"));
		} else {
			listener.onComplete(signedInUin);
		}
	}

	public void pay(ZenBuyInfo info, RequestListener listener) {
		if (!paid) {
			listener.onError(new ZenException("unpaid: " + info.payDescription));
		} else {
			listener.onComplete(info.payDescription + ": " + info.productName + " x" + info.count + " = " + info.productPrice * info.count);
		}
	}
}
