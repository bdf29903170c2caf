/*
 * Clicks through the demo screen in one test method and prints each result instead of asserting.
 * show reuses GameCombSdkTest.click, so every step waits for the toast its click raises. The first
 * charge, 6 against 1000, leaves 400, so the second charge meets the shortfall dialog; its title
 * and message are printed before it is declined. The server is stopped at the end.
 */
package com.bw.gamecomb.chanyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.bw.gamecomb.stub.GameCombServer;
import com.zengame.platform.ZenGamePlatform;
import com.zengame.sdk.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start of the demo screen Test with the stand-in server and platform: clicks each button, prints the toasts. */
@RunWith(RobolectricTestRunner.class)
public class StartDemo {

	@org.junit.Test
	public void run() throws Exception {
		GameCombSdkTest.serve();
		GameCombServer.latestVersion = "2.1.0";
		ZenGamePlatform.signIn("1001");
		Activity t = Robolectric.buildActivity(com.bw.gamecomb.chanyou.test.Test.class).setup().get();
		show(t, R.id.bw_test_activation, "activation");
		show(t, R.id.login, "login (player 1001)");
		show(t, R.id.bw_test_gameserverlogin, "game-server login");
		GameCombServer.setBalance("Chanyou_1001", 1000);
		((EditText) t.findViewById(R.id.bw_test_money)).setText("6");
		// Consumes 600 of the 1000 and leaves 400, below what the next charge needs.
		show(t, R.id.bw_test_charge, "charge 6 yuan, balance 10 yuan");
		t.findViewById(R.id.bw_test_charge).performClick();
		// Any dialog ends the wait, as this is the first one in the run.
		GameCombSdkTest.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("charge 6 yuan, balance 4 yuan -> dialog: " + shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage());
		// click waits for the toast the decline raises and returns it for printing.
		System.out.println("  answered no -> toast: " + GameCombSdkTest.click(d.getButton(AlertDialog.BUTTON_NEGATIVE)));
		show(t, R.id.bw_test_update, "update check of 2.0.13 (server offers 2.1.0)");
		ZenGamePlatform.signIn("1002");
		show(t, R.id.relogin, "relogin (player 1002)");
		t.findViewById(R.id.bw_test_rb_test).performClick();
		System.out.println("mode radio 'Test' -> testMode " + GameCombSDK.getInstance().isTestMode());
		GameCombServer.stop();
	}

	static void show(Activity t, int id, String what) throws InterruptedException {
		System.out.println(what + " -> toast: " + GameCombSdkTest.click(t, id));
	}
}
