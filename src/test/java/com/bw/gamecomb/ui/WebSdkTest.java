/*
 * Tests GcDialog by playing the page's part: bridge methods are called reflectively, WebViewClient
 * and WebChromeClient callbacks are fired directly, and every message the PayManager handler gets
 * is recorded as a "what data" string. Each test starts from open(), which builds an activity,
 * initialises ChannelHelper and PayManager with ids "40" and "813", sets the payment libraries to
 * unpaid and shows a default dialog. Because the handler runs on the main looper, nothing is
 * recorded until the looper is idled, which sent() does while polling for results that payment
 * threads post later.
 */
package com.bw.gamecomb.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.bw.gamecomb.PayManager;
import com.bw.gamecomb.activity.UppayActivity;
import com.bw.gamecomb.lite.util.ChannelHelper;
import com.bw.gamecomb.pay.PayRouter;
import com.paypal.android.MEP.PayPal;
import com.unionpay.uppay.PayActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebSdkTest {
	/**
	 * Messages as "what bundle", for example "20 Bundle[{bwOrderId=o1}]"; sent() returns them as
	 * one string and clears the list.
	 */
	final List<String> sent = new ArrayList<>();
	Activity activity;
	GcDialog dialog;
	WebView web;
	/**
	 * The object registered as the "android" JavaScript interface of the newest dialog's web view;
	 * show replaces it along with web.
	 */
	Object bridge;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChannelHelper.init(activity);
		PayManager.getInstance().init(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				sent.add(m.what + " " + m.peekData());
			}
		}, "40", "813");
		// The paid flags are set through static calls, so every test resets them to unpaid before
		// paying.
		AliPay.setPaid(false);
		PayPal.setPaid(false);
		PayActivity.setPaid(false);
		// Default dialog: title bar on, back key not handed to the page, and a message sent on
		// close.
		dialog = show("http://127.0.0.1/login", true, false, true);
	}

	GcDialog show(String url, boolean title, boolean jsBack, boolean notify) {
		GcDialog d = new GcDialog(activity, url, title, jsBack, notify);
		d.show();
		web = webOf(d);
		// Updating web and bridge here makes js, pay and the assertions target the dialog shown
		// last.
		bridge = shadowOf(web).getJavascriptInterface("android");
		return d;
	}

	static WebView webOf(Dialog d) {
		// The content view's first child holds the dialog layout; the web view is its last child,
		// after the title bar when there is one.
		ViewGroup l = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) l.getChildAt(l.getChildCount() - 1);
	}

	/** The page's call on the bridge. */
	Object js(String name, Object... a) throws Exception {
		// Picks the first public method matching name and argument count, so overloads of equal
		// arity are not told apart; throws NoSuchMethodException when none matches.
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == a.length) {
				m.setAccessible(true);
				return m.invoke(bridge, a);
			}
		throw new NoSuchMethodException(name);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the handler got, waiting up to 5 s for payment threads. */
	String sent() throws InterruptedException {
		// Returns as soon as any message has arrived, polling up to 50 times with 100 ms sleeps
		// after the first pass, about 4.9 s in all.
		for (int i = 0; i < 50 && sent.isEmpty(); i++) {
			Thread.sleep(i == 0 ? 0 : 100);
			idle();
		}
		String s = sent.toString();
		// Clearing lets each call report only what arrived since the previous one.
		sent.clear();
		return s;
	}

	/** HexCodec's encoding, by its table "0A1B2C3D4E5F6789". */
	static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(StandardCharsets.UTF_8))
			b.append("0A1B2C3D4E5F6789".charAt(x >> 4 & 15)).append("0A1B2C3D4E5F6789".charAt(x & 15));
		return b.toString();
	}

	String pay(String channel, String json) throws Exception {
		// Every payment uses order id o1, which is why successful results carry bwOrderId=o1.
		js("startNativePayment", channel, "o1", hex(json));
		return sent();
	}

	@Test
	public void titleBarBackKeyAndClose() throws Exception {
		assertEquals("http://127.0.0.1/login", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Login");
		ViewGroup bar = (ViewGroup) ((ViewGroup) web.getParent()).getChildAt(0);
		// The received title goes into the bar's first child; the second child is the close
		// button.
		assertEquals("Login", ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals("  \u00D7  ", ((TextView) bar.getChildAt(1)).getText().toString());
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/login");
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/next");
		// With two history entries and the back key not handed to the page, back navigates to the
		// earlier page and the dialog stays open.
		dialog.onBackPressed();
		assertEquals("http://127.0.0.1/login", web.getUrl());
		assertTrue(dialog.isShowing());
		bar.getChildAt(1).performClick();
		assertFalse(dialog.isShowing());
		// Closing through the button sends message 99999 with no data because this dialog was
		// opened with notify on.
		assertEquals("[99999 null]", sent());

		GcDialog d = show("http://127.0.0.1/pay", false, true, false);
		shadowOf(web).pushEntryToHistory("a");
		shadowOf(web).pushEntryToHistory("b");
		d.onBackPressed();
		// With the back key handed to the page, a back press that has history calls the page's
		// onBackPressed script instead of navigating.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:if(typeof onBackPressed"));
		shadowOf(web).setCanGoBack(false);
		d.onBackPressed();
		// Without history the dialog closes, and since notify is off this dialog sends nothing, as
		// the empty list confirms after idling.
		assertFalse(d.isShowing());
		idle();
		assertTrue(sent.isEmpty());
	}

	@Test
	public void sdkLinksAndLoadErrorsClose() throws Exception {
		// A link on the same host is loaded in the dialog itself and reported as handled.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
		assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://outside.example/p"));
		assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
		// A link to another host is also reported as handled, but it leaves the web view on its
		// page and is opened in an external activity with the link as its data.
		assertEquals("http://outside.example/p", shadowOf(activity).getNextStartedActivity().getDataString());
		// Starting to load gcsdk:close closes the dialog like the close button does.
		shadowOf(web).getWebViewClient().onPageStarted(web, "gcsdk:close", null);
		assertFalse(dialog.isShowing());
		assertEquals("[99999 null]", sent());
		GcDialog d = show("http://127.0.0.1/pay", false, false, true);
		// A link to the host that backUrl returns also closes the dialog.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://sdkwebviewclose.example/");
		assertFalse(d.isShowing());
		assertEquals("[99999 null]", sent());
		d = show("http://127.0.0.1/pay", false, false, false);
		// A load error shows a toast and closes the dialog; notify is off here, so no message is
		// expected.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", "http://127.0.0.1/pay");
		assertEquals("服务异常，请稍候重试！", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
	}

	@Test
	public void loginResult() throws Exception {
		js("notifyLoginResult", 0, "ok", "alice", "42", "sig", "tok");
		// Code 0 sends 10023 with the user name, numeric id and sign, and GcSession stores name,
		// numeric id and token.
		assertEquals("[10023 Bundle[{userId=alice, sign=sig, userNumId=42}]]", sent());
		assertEquals("alice42tok", GcSession.getUserId(activity) + GcSession.getUserNumId(activity)
				+ GcSession.getToken(activity));
		// uid answers the numeric id and un the name.
		assertEquals(Arrays.asList("42", "alice", "tok"), Arrays.asList(js("uid"), js("un"), js("token")));
		for (int code : new int[] { 11, 12, 13, 5 })
			js("notifyLoginResult", code, "m" + code, null, null, null, null);
		// Codes 11, 12 and 13 map to 10021, 10022 and 10024, any other failing code such as 5 to
		// -1, each with msg and error set to the message.
		assertEquals("[10021 Bundle[{msg=m11, error=m11}], 10022 Bundle[{msg=m12, error=m12}], "
				+ "10024 Bundle[{msg=m13, error=m13}], -1 Bundle[{msg=m5, error=m5}]]", sent());
	}

	@Test
	public void chargeResult() throws Exception {
		// Storing a pending entry for o0 lets the test check that a success for o0 empties it.
		js("set", "bwOrderId:o0", "pending");
		for (int code : new int[] { 0, 28, 29, 92, 7 })
			js("notifyChargeResult", "o" + code, code, code == 7 ? "no money" : null);
		// Code 0 sends 20 with the order id, 28 and 29 send 10052 and 10051 without data, 92 sends
		// 29 with the id, and any other code such as 7 sends 21 with the message.
		assertEquals("[20 Bundle[{bwOrderId=o0}], 10052 null, 10051 null, 29 Bundle[{bwOrderId=o92}], "
				+ "21 Bundle[{msg=no money, error=no money}]]", sent());
		assertEquals("", js("get", "bwOrderId:o0"));
	}

	@Test
	public void alipay() throws Exception {
		// Unpaid sends 29, paid sends 20, and an empty orderInfo sends 21 without data whatever
		// the paid flag says.
		assertEquals("[29 Bundle[{bwOrderId=o1}]]", pay("alipay", "{\"orderInfo\":\"x\"}"));
		AliPay.setPaid(true);
		assertEquals("[20 Bundle[{bwOrderId=o1}]]", pay("alipay", "{\"orderInfo\":\"x\"}"));
		assertEquals("[21 null]", pay("alipay", "{\"orderInfo\":\"\"}"));
	}

	@Test
	public void palpay() throws Exception {
		String json = "{\"appid\":\"APP-1\",\"amount\":\"4.99\",\"currency\":\"USD\",\"product\":\"gems\","
				+ "\"merchant\":\"m\",\"recipient\":\"r@127.0.0.1\",\"ipnUrl\":\"http://127.0.0.1/ipn\"}";
		assertEquals("[29 Bundle[{bwOrderId=o1}]]", pay("palpay", json));
		// The activity started for the payment gets amount and currency joined into one amount
		// extra.
		assertEquals("4.99 USD", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("amount"));
		PayPal.setPaid(true);
		assertEquals("[20 Bundle[{bwOrderId=o1}]]", pay("palpay", json));
		// An empty product fails with 21 even though paying is set to succeed.
		assertEquals("[21 null]", pay("palpay", json.replace("gems", "")));
	}

	@Test
	public void lakalaOffersInstallOrStartsItsPayScreen() throws Exception {
		// While the channel's package is missing, the payment fails at once and an alert offers to
		// install it.
		assertEquals("[21 null]", pay("lakala", "{}"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().contains("安装拉卡拉"));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent i = shadowOf(activity).getNextStartedActivity();
		// The positive button starts the package installer on a temp file named after the package.
		assertTrue(i.getData().toString(), i.getData().toString().endsWith("temp(com.lakala.android).apk"));
		assertEquals("application/vnd.android.package-archive", i.getType());
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.lakala.android";
		shadowOf(activity.getPackageManager()).installPackage(pi);
		// Once the package is installed, the same channel reports 20 and starts the channel's pay
		// screen with orderId and desc from the JSON in its payInformation bundle.
		assertEquals("[20 Bundle[{bwOrderId=o1}]]", pay("lakala", "{\"ver\":1,\"merId\":2,\"time\":3,"
				+ "\"amount\":4,\"minCode\":5,\"macType\":6,\"mac\":7,\"desc\":8}"));
		i = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.lakala.android.payplatform.PayByLakalaActivity o1 8", i.getComponent().getClassName() + " "
				+ i.getBundleExtra("payInformation").getString("orderId") + " " + i.getBundleExtra("payInformation").getString("desc"));
	}

	@Test
	public void externalAndUnknownChannels() throws Exception {
		// A router registered for type sms answers 0 only for amount 6 and product gem, otherwise
		// 21.
		PayRouter.register("sms", (type, orderId, amount, product, info, cb) -> cb.onResult(orderId,
				amount == 6 && product.equals("gem") ? 0 : 21, type));
		assertEquals("[20 Bundle[{bwOrderId=o1}]]", pay("external", "{\"type\":\"sms\",\"amount\":6,\"product\":\"gem\"}"));
		assertEquals("[21 Bundle[{msg=sms, error=sms}]]", pay("external", "{\"type\":\"sms\",\"amount\":5,\"product\":\"gem\"}"));
		// A router answer of 0 becomes 20 and 21 carries the type as message; an unregistered type
		// such as card gives 29.
		assertEquals("[29 Bundle[{bwOrderId=o1}]]", pay("external", "{\"type\":\"card\",\"amount\":6,\"product\":\"gem\"}"));
		// A payload that is not JSON fails with 21, and an unknown channel such as wechat sends
		// nothing at all.
		assertEquals("[21 null]", pay("alipay", "not json"));
		js("startNativePayment", "wechat", "o1", hex("{}"));
		idle();
		assertTrue(sent.isEmpty());
	}

	String cup(String tn) throws Exception {
		// The cup channel starts UppayActivity; the test builds it, lets it start the PayActivity
		// plugin for a result, builds that plugin and hands its result back, and UppayActivity
		// must then finish.
		js("startNativePayment", "cup", "o1", hex("{\"tradeNo\":\"" + tn + "\"}"));
		Intent i = shadowOf(activity).getNextStartedActivity();
		ActivityController<UppayActivity> c = Robolectric.buildActivity(UppayActivity.class, i).create();
		Intent p = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		ShadowActivity plugin = shadowOf(Robolectric.buildActivity(PayActivity.class, p).create().get());
		shadowOf(c.get()).receiveResult(p, plugin.getResultCode(), plugin.getResultIntent());
		assertTrue(c.get().isFinishing());
		return sent();
	}

	@Test
	public void cupThroughUppayActivity() throws Exception {
		// Makes Robolectric fail on starting any activity the manifest does not declare, so the
		// UppayActivity and PayActivity steps are checked against it.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals("[29 Bundle[{bwOrderId=o1}]]", cup("tn1"));
		PayActivity.setPaid(true);
		assertEquals("[20 Bundle[{bwOrderId=o1}]]", cup("tn1"));
		// An empty trade number fails with 21 without data.
		assertEquals("[21 null]", cup(""));
	}

	@Test
	public void browserPaymentOpensSecondDialog() throws Exception {
		// The URL is passed hex encoded like payment JSON; success is reported at once and a
		// second GcDialog loads the decoded URL.
		js("startBrowserPayment", "", "o9", hex("http://127.0.0.1/bank?o=9"));
		assertEquals("[20 Bundle[{bwOrderId=o9}]]", sent());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof GcDialog && d != dialog && d.isShowing());
		assertEquals("http://127.0.0.1/bank?o=9", shadowOf(webOf(d)).getLastLoadedUrl());
	}

	@Test
	public void storageIdsAndDownload() throws Exception {
		js("set", "k", "v");
		// get answers an empty string for a key never set.
		assertEquals(Arrays.asList("v", ""), Arrays.asList(js("get", "k"), js("get", "none")));
		// gid and cid return the ids given to PayManager.init; aid, udid and uuid come from
		// ChannelHelper.
		assertEquals(Arrays.asList("40", "813", ChannelHelper.getAid(), ChannelHelper.getUdid(), ChannelHelper.getUuid()),
				Arrays.asList(js("gid"), js("cid"), js("aid"), js("udid"), js("uuid")));
		assertEquals("http://sdkwebviewclose.example", js("backUrl"));
		// downloadAndInstall starts an ACTION_VIEW activity on the given URL.
		js("downloadAndInstall", "game", "http://127.0.0.1/a.apk");
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/a.apk", i.getAction() + " " + i.getData());
	}
}
