/*
 * Drives the CYBloodyBomb activity end to end under Robolectric against GameCombServer, switching
 * the platform's signed-in user and paid flag between steps. What reaches the native side is read
 * from the "game" log tag, and what the SDK reports is read from the "ej" tag. The SDK answers
 * asynchronously, so every check first polls through GameCombSdkTest.until. received, toast and
 * answerShortfall wrap the common waits for a log line, a toast or a new dialog.
 */
package com.belrinix.BloodyBomb.chanyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.bw.gamecomb.chanyou.GameCombSDK;
import com.bw.gamecomb.chanyou.GameCombSdkTest;
import com.bw.gamecomb.stub.GameCombServer;
import com.zengame.platform.ZenGamePlatform;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CYBloodyBombTest {

	CYBloodyBomb game;
	String url;

	/** Waits (at most 5 s) until the native game has received a line that starts with call. */
	static String received(String call) throws InterruptedException {
		BooleanSupplier got = () -> ShadowLog.getLogsForTag("game").stream().anyMatch(l -> l.msg.startsWith(call));
		GameCombSdkTest.until(got);
		// until returns quietly on timeout, so this assert turns a missed call into a failure that
		// names the awaited prefix.
		assertTrue(call, got.getAsBoolean());
		// reduce keeps the last match, so after a change of account the newest nativeLoginSucceed
		// line is returned rather than the first.
		return ShadowLog.getLogsForTag("game").stream().filter(l -> l.msg.startsWith(call)).reduce((a, b) -> b).get().msg;
	}

	static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	static String toast() throws InterruptedException {
		// Any toast shown earlier in the test satisfies this wait, so it fits only the first toast
		// a test expects.
		GameCombSdkTest.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	@Before
	public void start() throws Exception {
		url = GameCombSdkTest.serve();
		// setup() runs the activity through create, start and resume, so the SDK init it triggers
		// is already under way when a test begins.
		game = Robolectric.buildActivity(CYBloodyBomb.class).setup().get();
	}

	void login(String uin) throws InterruptedException {
		ZenGamePlatform.signIn(uin);
		game.doLogin();
		// Includes the uin so that a success line for an earlier player does not end the wait.
		received("nativeLoginSucceed name=Chanyou_" + uin);
	}

	@Test
	public void startInitsTheSdkActivatesAndInitsTheGame() throws Exception {
		assertEquals("nativeInit channel=813 game=40", received("nativeInit"));
		assertEquals("40", GameCombSDK.getInstance().getGameId());
		assertEquals("813", GameCombSDK.getInstance().getChannelId());
		// Activation is seen only as the SDK's log line carrying code:10062.
		GameCombSdkTest.until(() -> logged("ej", "code:10062"));
		assertTrue(logged("ej", "code:10062"));
	}

	@Test
	public void loginAndChangeAccount() throws Exception {
		// A null sign-in makes the platform refuse the login.
		ZenGamePlatform.signIn(null);
		game.doLogin();
		received("nativeLoginFail");
		login("5");
		// Checks the whole success line: a numeric id and a word-character sign after the prefixed
		// name.
		assertTrue(received("nativeLoginSucceed").matches("nativeLoginSucceed name=Chanyou_5 id=\\d+ sign=\\w+"));
		ZenGamePlatform.signIn("6");
		// Logs in again as whoever the platform now has signed in, here player 6.
		game.doOperation("changeaccount");
		received("nativeLoginSucceed name=Chanyou_6");
	}

	@Test
	public void charge() throws Exception {
		// Refused before login with a toast and no order.
		game.doCharge(813, 1, 6, 60);
		assertEquals("请先登录！", toast());
		login("9");
		// 100 is below the 600 that a charge of 6 takes from the balance (GameCombSdkTest sees
		// 1000 drop to 400), so each charge below opens the shortfall dialog.
		GameCombServer.setBalance("Chanyou_9", 100);
		game.doCharge(813, 1, 6, 60);
		answerShortfall(AlertDialog.BUTTON_NEGATIVE);
		// Waits on the text itself because earlier toasts already count toward shownToastCount.
		GameCombSdkTest.until(() -> "下单取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下单取消", ShadowToast.getTextOfLatestToast());
		game.doCharge(813, 1, 6, 60);
		// Going to pay while the platform is unpaid ends in nativeChargeFail; once it is paid, the
		// next round ends in nativeChargeSucceed.
		answerShortfall(AlertDialog.BUTTON_POSITIVE);
		received("nativeChargeFail");
		ZenGamePlatform.setPaid(true);
		game.doCharge(813, 1, 6, 60);
		answerShortfall(AlertDialog.BUTTON_POSITIVE);
		received("nativeChargeSucceed");
		// Reset so that later tests start with an unpaid platform.
		ZenGamePlatform.setPaid(false);
	}

	void answerShortfall(int button) throws InterruptedException {
		// Remembers the current latest dialog and waits for a different one, since an earlier
		// shortfall dialog would otherwise still count as the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		GameCombSdkTest.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	@Test
	public void updateCheck() throws Exception {
		// Offering 1.0 means no update: the SDK logs code:-4 and shows a toast.
		GameCombServer.latestVersion = "1.0";
		game.doUpdateApp();
		GameCombSdkTest.until(() -> logged("ej", "code:-4"));
		assertNotNull(toast());
		// Offering 1.2 opens the update dialog. Its positive button starts a VIEW intent for a
		// download on the server, and its negative button kills the process.
		GameCombServer.latestVersion = "1.2";
		game.doUpdateApp();
		GameCombSdkTest.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the work posted by the click has run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith(url));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void operations() throws Exception {
		// Refused with the login toast until a player is logged in.
		game.doOperation("notifygclogingameserver 813");
		assertEquals("请先登录！", toast());
		login("12");
		game.doOperation("notifygclogingameserver 813");
		GameCombSdkTest.until(() -> logged("ej", "code:10090"));
		assertTrue(logged("ej", "code:10090"));
		game.openBrowser("http://127.0.0.1/a");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1/a", shadowOf(game).getNextStartedActivity().getDataString());
		game.doOperation("openBrowser http://127.0.0.1/b");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1/b", shadowOf(game).getNextStartedActivity().getDataString());
		// A missing argument, an unknown command and blank input each only log, so no activity is
		// started.
		game.doOperation("openBrowser");
		game.doOperation("dance now");
		game.doOperation("  ");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(logged("ej", "do openBrowser Invalid param :openBrowser"));
		assertTrue(logged("ej", "Invalid operation type--->dance now"));
		assertTrue(logged("ej", "Invalid param in doOperation--->  "));
	}
}
