/*
 * Tests the SAF framework service against a local SafServer: serve() puts a catalog with version 2
 * of the demo plugin on it and points the static FrameworkConfig URLs there, and install()
 * registers version 1 of the plugin as an installed package whose service answers the plugin
 * action. The tests follow the upgrade check, the download service, the installer intent, plugin
 * state listeners, authorisation queries, crash reporting and PluginInfo reading. Requests are
 * compared as path and query strings recorded by the server, and the background work is awaited
 * with GameCombSdkTest.until.
 */
package valledor.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.bw.gamecomb.chanyou.GameCombSdkTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowPackageManager;

import valledor.framework.core.PluginStateListener;
import valledor.framework.data.PluginInfo;
import valledor.framework.logreport.monitor.LogReporter;
import valledor.framework.server.SafServer;
import valledor.framework.util.FrameworkConfig;

@RunWith(RobolectricTestRunner.class)
public class SafFrameworkManagerTest {
	static final String ACTION = "valledor.plugin.DEMO", PKG = "com.valledor.demo";
	final Application app = RuntimeEnvironment.getApplication();
	SafServer server;
	/**
	 * The handler before the test, because creating the service installs a CrashHandler
	 * process-wide; tearDown puts it back.
	 */
	Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

	/** A server whose catalog has version 2 of the demo plugin, FrameworkConfig pointed at it. */
	static SafServer serve() throws Exception {
		SafServer server = new SafServer();
		// Catalog entry: name, action, package, version 2, certificate digest and the APK bytes
		// that the installer check later reads back.
		server.add("Demo", ACTION, PKG, 2, "c0ffee", "APK v2".getBytes());
		// These FrameworkConfig fields are static, so they keep pointing at this server until the
		// next serve().
		FrameworkConfig.checkUrl = server.base() + FrameworkConfig.checkPath;
		FrameworkConfig.authUrl = server.base() + FrameworkConfig.authPath;
		FrameworkConfig.managerServerUrl = server.base() + "SAFManagerServer/";
		return server;
	}

	/** Installs a package with a service answering the action in categoryComponent. */
	static void install(Application app, String pkg, String action, int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = version;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		ComponentName service = new ComponentName(pkg, pkg + ".PluginService");
		pm.addServiceIfNotPresent(service);
		IntentFilter filter = new IntentFilter(action);
		// The filter needs both the plugin action and FrameworkConfig.categoryComponent for the
		// service to be listed as answering it.
		filter.addCategory(FrameworkConfig.categoryComponent);
		pm.addIntentFilterForService(service, filter);
	}

	@Before
	public void setUp() throws Exception {
		server = serve();
		install(app, PKG, ACTION, 1);
	}

	@After
	public void tearDown() {
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	static PluginStateListener listener(List<String> heard) {
		return new PluginStateListener() {
			public void onDownloading(String plugin) { heard.add("downloading " + plugin); }
			public void onInstalling(String plugin) { heard.add("installing " + plugin); }
		};
	}

	void assertInstallerStarted() throws Exception {
		// getNextStartedActivity takes the intent off the queue, so this can be checked once per
		// installer start.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("file", installer.getScheme());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The file the intent points at must hold exactly the catalog's bytes, proving the APK was
		// fetched and saved.
		assertEquals("APK v2", new String(Files.readAllBytes(Paths.get(installer.getData().getPath()))));
	}

	@Test
	public void startChecksInstalledPluginsStoresNewerAndStartsItsDownload() throws Exception {
		SafFrameworkManager service = Robolectric.buildService(SafFrameworkManager.class).create().get();
		// Creating the service replaces the default uncaught exception handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		GameCombSdkTest.until(() -> shadowOf(app).peekNextStartedService() != null);
		// The check request lists the installed plugin with its installed version 1.
		assertEquals("/SAFUpgradeServer/check?avp={" + ACTION + ":[1,1]}", server.requests().get(0));
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("valledor.framework.ACTION_START_DOWNLOAD", download.getAction());
		assertEquals(ACTION, download.getStringExtra("pluginname"));
		// The newer catalog version is stored as the plugin's latest version before any download.
		assertEquals(2, SafFrameworkManager.getInstalledPlugins(app).get(0).getLatestVersion());
		// The download intent is fed back by hand because Robolectric only records started
		// services and does not run them.
		service.onStartCommand(download, 0, 2);
		GameCombSdkTest.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertInstallerStarted();
		// Index 0 was the first check; the download leads to a second check and then the APK
		// fetch.
		assertEquals(Arrays.asList("/SAFUpgradeServer/check?avp={" + ACTION + ":[1,1]}", "/apk/" + PKG + "-2.apk"),
				server.requests().subList(1, 3));
		// version 2 is recorded as latest: the next start picks it but starts no download
		Robolectric.buildService(SafFrameworkManager.class).create();
		// Counts "updates picked" log lines over both service creations, so a count of 2 means the
		// second one has finished picking.
		GameCombSdkTest.until(() -> ShadowLog.getLogsForTag("SAF-" + SafFrameworkManager.TAG).stream()
				.filter(l -> l.msg.startsWith("updates picked")).count() == 2);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void installTellsListenerFetchesApkStartsInstallerAndLateListenerHearsState() throws Exception {
		SafFrameworkManager service = Robolectric.buildService(SafFrameworkManager.class).create().get();
		SafFrameworkManager.FrameworkBinder binder = (SafFrameworkManager.FrameworkBinder) service.onBind(new Intent());
		List<String> heard = new ArrayList<>(), late = new ArrayList<>(), idle = new ArrayList<>();
		// The listener hears downloading and then installing before the installer activity starts.
		binder.installPlugin(ACTION, listener(heard), false);
		GameCombSdkTest.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Arrays.asList("downloading " + ACTION, "installing " + ACTION), heard);
		assertTrue(server.requests().contains("/apk/" + PKG + "-2.apk"));
		assertInstallerStarted();
		binder.setPluginStateListener(ACTION, listener(late));
		// A listener set after the download hears the current installing state.
		GameCombSdkTest.until(() -> !late.isEmpty());
		assertEquals(Arrays.asList("installing " + ACTION), late);
		// at version 2 nothing is newer: no download, and a late listener hears nothing
		install(app, PKG, ACTION, 2);
		binder.installPlugin(ACTION, listener(heard), false);
		// The downloader for the action is watched directly because an up-to-date check leaves no
		// other outward sign.
		GameCombSdkTest.until(() -> ((SafFrameworkManager.Downloader) service.downloaders.get(ACTION)).getState() == SafFrameworkManager.State.IDLE);
		assertTrue(server.requests().contains("/SAFUpgradeServer/check?avp={" + ACTION + ":[2,1]}"));
		binder.setPluginStateListener(ACTION, listener(idle));
		binder.setPluginStateListener("valledor.plugin.NONE", listener(idle));
		// Runs anything posted to the main looper so that any late callback would have reached the
		// lists before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, heard.size());
		assertTrue(idle.isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void authQueriesSendWhatEachTypeNames() throws Exception {
		// A second catalog entry under a package that is not installed; the auth queries are given
		// it in their plugin list.
		server.add("Other", "valledor.plugin.OTHER", "com.valledor.other", 1, "beef", new byte[1]);
		List<String> got = new ArrayList<>();
		UpdateManager.UpdateCallback callback = new UpdateManager.UpdateCallback() {
			public void onUpdateResult(String type, ArrayList list) { got.add(type + " " + list.size()); }
			public void onError(String error) { got.add("error " + error); }
		};
		UpdateManager manager = new UpdateManager(app);
		PluginInfo other = new PluginInfo();
		other.setPackageName("com.valledor.other");
		for (String type : new String[] { "framework", "plugins", "all", "auth_framework", "auth_plugins", "", "other" }) {
			// Eight queries in all, counting the apk query below.
			manager.startQueryAuthTask(type, Arrays.asList(other), callback);
		}
		manager.startQueryApkAuthTask(PKG, callback);
		// Seven results are expected: the empty type is the only query that never calls back.
		GameCombSdkTest.until(() -> got.size() == 7);
		String auth = "/SAFUpgradeServer/auth", plugin = auth + "?avp={" + ACTION + ":[1,1]}";
		assertEquals(Arrays.asList(auth + "?avp={valledor.framework.sdk.ISAFFramework:[1,1]}", plugin, plugin,
				auth + "?packages=[com.valledor.other]", auth + "?packages=[" + PKG + "]", auth,
				auth + "?packages=[" + PKG + "]"), server.requests());
		// Only the auth types and the apk query find catalog entries, one each.
		assertEquals(Arrays.asList("framework 0", "plugins 0", "all 0", "auth_framework 1", "auth_plugins 1", "other 0",
				"auth_apk 1"), got);
	}

	@Test
	public void crashIsRecordedReportedAndEndsTheService() throws Exception {
		SafFrameworkManager service = Robolectric.buildService(SafFrameworkManager.class).create().get();
		// Calls the installed CrashHandler directly, as an uncaught exception on this thread
		// would.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		GameCombSdkTest.until(() -> !server.reports().isEmpty());
		Map<String, String> report = server.reports().get(0);
		assertEquals("ERROR", report.get("level"));
		assertTrue(report.get("log").contains("java.lang.IllegalStateException: boom"));
		// The crash log file is gone once its contents have been reported.
		assertFalse(app.getFileStreamPath(LogReporter.LOG_FILE).exists());
		// After a crash the service stops itself and the process is killed, both recorded by
		// Robolectric shadows.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void pluginInfoFromJsonAndThroughParcel() throws Exception {
		PluginInfo info = PluginInfo.fromJson(new JSONObject("{app_name:Demo,app_action_name:a,app_package:p,app_version:3,"
				+ "app_url:u,app_cert_digest:d,app_option:1,app_enable:true,app_is_downloading:1,app_description:x,"
				+ "app_policy:'{\"Timer\":30}',app_size:'12',app_update_type:force}"));
		// Values 1 for app_option and app_is_downloading read as true, app_url shows as app_apk,
		// and the latest version defaults to -1.
		assertEquals("PluginInfo [app_name=Demo, app_action_name=a, app_package=p, app_version=3, app_version_latest=-1,"
				+ " app_apk=u, app_size=12, app_update_type=force, app_cert_digest=d, app_option=true, app_enable=true,"
				+ " app_is_downloading=true, app_description=x, installLater=false, updatingProgress=0, timeout=0]",
				info.toString());
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Writing leaves the parcel's position at its end, so it is rewound before reading.
		parcel.setDataPosition(0);
		PluginInfo back = (PluginInfo) PluginInfo.CREATOR.createFromParcel(parcel);
		assertEquals(info.toString(), back.toString());
		// The policy string is read as JSON: its key is the policy and its number the timer.
		assertEquals("Timer 30", back.getPolicy() + " " + back.getTimer());
		// a policy that is no JSON object stops the reading: what came before it is kept
		PluginInfo bad = PluginInfo.fromJson(new JSONObject("{app_version:4,app_policy:oops,app_size:'9'}"));
		assertEquals("4 ", bad.getVersion() + " " + bad.getSize());
	}
}
