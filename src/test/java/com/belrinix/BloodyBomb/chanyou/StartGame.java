/*
 * Runs as one JUnit test and leans on CYBloodyBombTest.received and GameCombSdkTest's helpers, so
 * it polls the main looper the same way. A balance of 300 is below the 600 a charge of 6 takes,
 * which forces the shortfall dialog; the test answers it with the positive button. Every SDK line
 * under the "ej" tag is printed last.
 */
package com.belrinix.BloodyBomb.chanyou;

import android.app.AlertDialog;

import com.bw.gamecomb.chanyou.GameCombSdkTest;
import com.bw.gamecomb.stub.GameCombServer;
import com.zengame.platform.ZenGamePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Start of the game: mvn -q test -Dtest=StartGame. Launches CYBloodyBomb with the stand-in server
 * and platform and, playing the engine, calls doLogin and then doCharge; prints what the game gets.
 * The platform stand-in is left unpaid, so the charge ends in nativeChargeFail.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void run() throws Exception {
		System.out.println("GameComb stand-in server: " + GameCombSdkTest.serve());
		CYBloodyBomb game = Robolectric.buildActivity(CYBloodyBomb.class).setup().get();
		System.out.println("game received: " + CYBloodyBombTest.received("nativeInit"));
		ZenGamePlatform.signIn("1001");
		game.doLogin();
		System.out.println("game received: " + CYBloodyBombTest.received("nativeLoginSucceed"));
		GameCombServer.setBalance("Chanyou_1001", 300);
		System.out.println("doCharge 6 yuan against a balance of 3; the player goes to pay the shortfall;"
				+ " the platform stand-in answers unpaid");
		game.doCharge(813, 1, 6, 60);
		// Any dialog ends the wait, which is enough because none was shown earlier in the run.
		GameCombSdkTest.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The prefix nativeCharge matches both the success line and the failure line.
		System.out.println("game received: " + CYBloodyBombTest.received("nativeCharge"));
		ShadowLog.getLogsForTag("ej").forEach(l -> System.out.println("  log: " + l.msg));
	}
}
