/*
 * Walks a GcDialog through a typical session by calling its JavaScript bridge the way the loaded
 * page would, printing each call, its return value and every message the PayManager handler
 * receives. The handler only counts messages in got, and call polls that count so that results
 * posted from payment threads are printed before the next step runs.
 */
package com.bw.gamecomb.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bw.gamecomb.PayManager;
import com.bw.gamecomb.lite.util.ChannelHelper;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Example of the web SDK, playing the page's part: mvn -q test -Dtest=ExampleWebSdk */
@RunWith(RobolectricTestRunner.class)
public class ExampleWebSdk {
	/**
	 * Number of handler messages so far; call compares it before and after a bridge call to tell
	 * that a result arrived.
	 */
	static int got;
	static Object bridge;

	static void call(String name, Object... a) throws Exception {
		// Every public bridge method with this name and argument count is invoked; boxed arguments
		// such as 0 unbox for int parameters.
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == a.length) {
				m.setAccessible(true);
				Object r = m.invoke(bridge, a);
				System.out.println("page: android." + name + Arrays.toString(a) + (r == null ? "" : " -> " + r));
			}
		// results reach the handler through the main looper (payments from their own threads)
		for (int i = 0, n = got; i < 50 && got == n && name.matches("notify.*|start.*"); i++) {
			// Only notify and start calls wait, for up to 50 rounds with the first taking no
			// sleep, so about 4.9 s at most; call("uid"), for example, skips the loop entirely.
			Thread.sleep(i == 0 ? 0 : 100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChannelHelper.init(activity);
		// As GameCombSDK.init does: its handler and ids go to PayManager.
		PayManager.getInstance().init(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got++;
				System.out.println("  handler: what=" + m.what + " data=" + m.peekData());
			}
		}, "40", "813");
		GcDialog dialog = new GcDialog(activity, "http://127.0.0.1/gcsdk-web/login", true, false, true);
		dialog.show();
		bridge = shadowOf(WebSdkTest.webOf(dialog)).getJavascriptInterface("android");
		System.out.println("GcDialog open on " + shadowOf(WebSdkTest.webOf(dialog)).getLastLoadedUrl());
		call("notifyLoginResult", 0, "ok", "alice", "42", "sig", "tok");
		call("uid");
		call("un");
		call("token");
		call("set", "server", "s1");
		call("get", "server");
		call("gid");
		call("cid");
		call("uuid");
		System.out.println("(the AliPay stand-in answers unpaid)");
		call("startNativePayment", "alipay", "o1", WebSdkTest.hex("{\"orderInfo\":\"subject=gems&total_fee=6\"}"));
		call("notifyChargeResult", "o2", 92, "cancelled");
		System.out.println("back key, no history:");
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("dialog showing: " + dialog.isShowing());
	}
}
