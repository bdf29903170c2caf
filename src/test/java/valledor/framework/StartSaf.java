/*
 * Runs the whole upgrade flow once and prints each stage instead of asserting it. A SafServer with
 * version 2 of the demo plugin is set up and version 1 is installed, the service is created and
 * started, and the test waits for the download service intent and hands it back through
 * onStartCommand. It then waits for the installer activity and prints the fetched APK's contents,
 * the latest version recorded and every request the server got, before stopping the server. Each
 * stage can come up empty, so each print shows null where nothing was started.
 */
package valledor.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bw.gamecomb.chanyou.GameCombSdkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import valledor.framework.server.SafServer;

/** Runs the SAF service against the replacement server, one plugin (v1) installed, v2 in the catalog. */
@RunWith(RobolectricTestRunner.class)
public class StartSaf {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SafServer server = SafFrameworkManagerTest.serve();
		SafFrameworkManagerTest.install(app, "com.valledor.demo", "valledor.plugin.DEMO", 1);
		ServiceController<SafFrameworkManager> service = Robolectric
				.buildService(SafFrameworkManager.class, new Intent(app, SafFrameworkManager.class)).create().startCommand(0, 1);
		System.out.println("crash handler: " + Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
		System.out.println("installed plugins: " + SafFrameworkManager.getInstalledPlugins(app));
		// until returns even when its condition never holds, so the service intent below may be
		// null.
		GameCombSdkTest.until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent download = shadowOf(app).getNextStartedService();
		System.out.println("service started: " + (download == null ? null : download.getAction() + " " + download.getExtras()));
		if (download != null) {
			// Robolectric only records the started download service, so the intent is passed to
			// the running service by hand.
			service.get().onStartCommand(download, 0, 2);
			GameCombSdkTest.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		}
		Intent installer = shadowOf(app).getNextStartedActivity();
		System.out.println("installer started: " + (installer == null ? null : installer.getAction() + " " + installer.getData() + " " + installer.getType()));
		if (installer != null) {
			System.out.println("fetched APK holds: " + new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(installer.getData().getPath()))));
		}
		System.out.println("latest version recorded: " + SafFrameworkManager.getInstalledPlugins(app).get(0).getLatestVersion());
		for (String request : server.requests()) {
			System.out.println("server got: " + request);
		}
		server.stop();
	}
}
