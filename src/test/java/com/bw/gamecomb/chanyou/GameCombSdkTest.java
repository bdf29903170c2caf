/*
 * Exercises GameCombSDK directly. setUp starts GameCombServer, points the SDK at it and inits it
 * with a bare activity and a Handler that copies every result into got. A test calls SDK methods
 * and waits with await(n) for the n-th result, so numbering runs across the whole test, login
 * results included. serve, until and click are static so the game tests and the start runners can
 * reuse them.
 */
package com.bw.gamecomb.chanyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.bw.gamecomb.lite.config.ServerConfig;
import com.bw.gamecomb.lite.util.ChannelHelper;
import com.bw.gamecomb.stub.GameCombServer;
import com.zengame.platform.ZenGamePlatform;
import com.zengame.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameCombSdkTest {

	/**
	 * Holds copies because the Message given to handleMessage is recycled once the handler
	 * returns.
	 */
	final List<Message> got = new ArrayList<>();
	/**
	 * Taken from getInstance when the test object is made; setUp inits it again before every test.
	 */
	final GameCombSDK sdk = GameCombSDK.getInstance();
	Activity act;
	String url;

	/** Starts the stand-in server and points the SDK at it through the setting. */
	public static String serve() throws Exception {
		String url = GameCombServer.start();
		System.setProperty("gamecomb.server.url", url);
		ServerConfig.serverUrl = url;
		return url;
	}

	/** Idles the main looper until done (at most 5 s). */
	public static void until(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of idle plus a 10 ms sleep make up the 5 s limit, letting background threads
		// post to the main looper in between. A timeout returns quietly, so callers assert the
		// condition afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last idle runs work posted in the final round, even when the condition already held on
		// entry.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String click(Activity a, int id) throws InterruptedException {
		return click(a.findViewById(id));
	}

	/** Clicks a view and answers the toast it brings. */
	static String click(View v) throws InterruptedException {
		// Counts first so that only a toast raised by this click ends the wait.
		int n = ShadowToast.shownToastCount();
		v.performClick();
		until(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	@Before
	public void setUp() throws Exception {
		url = serve();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.init(act, new Handler() {
			@Override
			public void handleMessage(Message m) {
				got.add(Message.obtain(m));
			}
		}, "40", "813", "31002", false);
	}

	Message await(int n) throws InterruptedException {
		// Also fails when more than n results have arrived, so each test must account for every
		// result in order.
		until(() -> got.size() >= n);
		assertEquals(n, got.size());
		return got.get(n - 1);
	}

	Message login(String uin) throws InterruptedException {
		ZenGamePlatform.signIn(uin);
		sdk.doLogin(act);
		// Waits for exactly one more result, the login answer.
		return await(got.size() + 1);
	}

	@Test
	public void initAndActivation() throws Exception {
		assertNotNull(ChannelHelper.getUuid());
		assertTrue(ShadowLog.getLogsForTag("GCSDKCHANYOU").stream().anyMatch(l -> l.msg.equals("禅游SDK初始化成功")));
		// Sending through PayManager lands in the handler given to init.
		com.bw.gamecomb.PayManager.getInstance().sendMessage(GameCombCode.GC_SDK_CLOSED, null);
		assertEquals(GameCombCode.GC_SDK_CLOSED, await(1).what);
		assertEquals("813", com.bw.gamecomb.PayManager.getInstance().getChannelId());
		sdk.doActivation(act);
		assertEquals(GameCombCode.GC_ACTIVE_OK, await(2).what);
		// With a path the server lacks, activation fails, and the message names the request path
		// /gone/activate.
		ServerConfig.serverUrl = url + "/gone";
		sdk.doActivation(act);
		Message m = await(3);
		assertEquals(GameCombCode.GC_ERROR_EXCEPTION, m.what);
		assertTrue(m.getData().getString("msg").contains("/gone/activate"));
	}

	@Test
	public void loginReloginLogout() throws Exception {
		// The null sign-in fails as result 1, so the login for player 7 is result 2 and the
		// relogin is result 3.
		ZenGamePlatform.signIn(null);
		sdk.doLogin(act);
		assertEquals(GameCombCode.GC_LOGIN_FAIL, await(1).what);
		Message m = login("7");
		assertEquals(GameCombCode.GC_LOGIN_SUCCESS, m.what);
		Bundle a = m.getData();
		assertEquals("Chanyou_7", a.getString("gcUserName"));
		ZenGamePlatform.signIn("8");
		sdk.doChanyouRelogin();
		Bundle b = await(3).getData();
		assertEquals("Chanyou_8", b.getString("gcUserName"));
		// The relogin brings a new numeric id and a new sign.
		assertNotEquals(a.getInt("userNumId"), b.getInt("userNumId"));
		assertNotEquals(a.getString("sign"), b.getString("sign"));
		assertEquals("8", sdk.getChannelUserId());
		// Logout leaves the name empty, the channel user id null and the numeric id 0.
		sdk.doLogout(act);
		assertEquals("", sdk.getGcUserName());
		assertNull(sdk.getChannelUserId());
		assertEquals(0, sdk.getGcUserId());
	}

	@Test
	public void charge() throws Exception {
		// Before login, the charge fails at once as result 1.
		sdk.doCharge(act, 6, "", "coin", "s1", "");
		assertEquals(GameCombCode.GC_ERROR_EXCEPTION, await(1).what);
		login("21");
		GameCombServer.setBalance("Chanyou_21", 1000);
		sdk.doCharge(act, 6, "Chanyou_21", "coin", "s1", "");
		// This is result 3, after the error and the login: 1000 minus the 600 a charge of 6 takes
		// leaves 400.
		Message m = await(3);
		assertEquals(GameCombCode.GC_CONSUME_SUCCESS, m.what);
		assertEquals(400, m.getData().getInt("balance"));
		ZenGamePlatform.setPaid(true);
		// 400 is short of 600, so the dialog appears; paying succeeds, and payAmount records the
		// 200 that was missing.
		assertEquals(GameCombCode.GC_CHARGE_SUCCESS, shortfall(true, 4).what);
		assertEquals(200, sdk.payAmount);
		ZenGamePlatform.setPaid(false);
		// The balance stays below 600, so each later charge asks again: unpaid gives a failure,
		// and declining gives a cancel.
		assertEquals(GameCombCode.GC_CHARGE_FAIL, shortfall(true, 5).what);
		assertEquals(GameCombCode.GC_CHARGE_CANCEL, shortfall(false, 6).what);
	}

	/** Charges 6 yuan against a balance of 4 and answers the shortfall dialog. */
	Message shortfall(boolean pay, int n) throws InterruptedException {
		android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		sdk.doCharge(act, 6, "Chanyou_21", "coin", "s1", "");
		// Waits for a different dialog than before, since the earlier shortfall dialog would
		// otherwise still be the latest.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		// -1 and -2 are AlertDialog.BUTTON_POSITIVE and BUTTON_NEGATIVE.
		ShadowAlertDialog.getLatestAlertDialog().getButton(pay ? -1 : -2).performClick();
		return await(n);
	}

	@Test
	public void gameServerLogin() throws Exception {
		login("31");
		// Only the logged-in user's name passes; an unknown name gives the failure code.
		sdk.doGameServerLogin(act, "Chanyou_31", "813");
		assertEquals(GameCombCode.GC_ZONE_LOGIN_OK, await(2).what);
		sdk.doGameServerLogin(act, "Chanyou_none", "813");
		assertEquals(GameCombCode.GC_ZONE_LOGIN_FAIL, await(3).what);
	}

	@Test
	public void update() throws Exception {
		GameCombServer.latestVersion = "2.1.0";
		// 2.0.13 is older than the offered 2.1.0 at the second segment, while 2.1 matches it, so
		// only the first call offers an update with a server download URL.
		sdk.doUpdate(act, "2.0.13");
		Message m = await(1);
		assertEquals(GameCombCode.GC_UPDATE_UPDATE, m.what);
		assertTrue(m.getData().getString("downloadUrl").startsWith(url));
		sdk.doUpdate(act, "2.1");
		assertEquals(GameCombCode.GC_UPDATE_NON_UPDATE, await(2).what);
	}

	@Test
	public void demoScreen() throws Exception {
		ZenGamePlatform.signIn("41");
		Activity t = Robolectric.buildActivity(com.bw.gamecomb.chanyou.test.Test.class).setup().get();
		assertEquals("激活成功", click(t, R.id.bw_test_activation));
		assertTrue(click(t, R.id.login).contains("Chanyou_41"));
		// 600 exactly covers a charge of 6, so the toast reports a balance of 0.
		GameCombServer.setBalance("Chanyou_41", 600);
		((EditText) t.findViewById(R.id.bw_test_money)).setText("");
		// Clicked with an empty amount without waiting for a toast; the amount is then set for the
		// charge that is checked.
		t.findViewById(R.id.bw_test_charge).performClick();
		((EditText) t.findViewById(R.id.bw_test_money)).setText("6");
		assertEquals("consumed 600, balance 0", click(t, R.id.bw_test_charge));
		assertEquals("Chanyou_41 logged in to server yaoji", click(t, R.id.bw_test_gameserverlogin));
		GameCombServer.latestVersion = "2.0.13";
		assertEquals("version 2.0.13 is up to date", click(t, R.id.bw_test_update));
		ZenGamePlatform.signIn("42");
		assertTrue(click(t, R.id.relogin).contains("Chanyou_42"));
		// The two radio buttons switch the SDK's test mode on and off.
		t.findViewById(R.id.bw_test_rb_test).performClick();
		assertTrue(sdk.isTestMode());
		t.findViewById(R.id.bw_test_rb_inservice).performClick();
		assertFalse(sdk.isTestMode());
	}
}
