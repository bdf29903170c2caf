/*
 * Checks the Utils helpers, the lite JSON serializer and HexCodec under Robolectric, using shadows
 * to set up installed packages and the active network. Tests share only the application context.
 * install() adds a package to its shadow package manager so that the version checks in Utils see
 * it.
 */
package com.bw.gamecomb;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.android.app.util.NetConnectionType;
import com.alipay.android.app.util.Utils;
import com.bw.gamecomb.codec.HexCodec;
import com.bw.gamecomb.lite.json.JsonDeserializer;
import com.bw.gamecomb.lite.json.JsonSerializer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

	/**
	 * Its getter and setter pairs are what the JSON round trips read and fill. It is public static
	 * so ExampleLibraries can build one too.
	 */
	public static class Bean {
		private String name;
		private List<Long> scores;
		private Map<String, Boolean> flags;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public List<Long> getScores() { return scores; }
		public void setScores(List<Long> scores) { this.scores = scores; }
		public Map<String, Boolean> getFlags() { return flags; }
		public void setFlags(Map<String, Boolean> flags) { this.flags = flags; }
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void compareVersionPadsAndStopsAtFirstDifference() {
		// Missing segments count as 0, so 3.1 equals 3.1.0. The result is the difference at the
		// first unequal segment, such as 2 - 0 = 2. The 103 case shows that letters ahead of the
		// first segment do not change the result.
		assertEquals(0, Utils.compareVersion("3.1", "3.1.0"));
		assertEquals(2, Utils.compareVersion("3.1.2", "3.1"));
		assertTrue(Utils.compareVersion("2.9.9", "3.0") < 0);
		assertEquals(103, Utils.compareVersion("u3.1.0.103", "t3.1.0.0"));
	}

	@Test
	public void installedAlipayVersionsCompareBySegment() {
		// 6.9.0 is not accepted but 10.1.0 is; a plain text comparison would rank them the other
		// way, since "6" sorts after "1".
		assertFalse(Utils.isExistClient(context));
		install("com.eg.android.AlipayGphone", "6.9.0");
		assertFalse(Utils.isExistClient(context));
		install("com.eg.android.AlipayGphone", "10.1.0");
		assertTrue(Utils.isExistClient(context));
		install("com.alipay.android.app", "10.0");
		// An installed package at 10.0 counts as the latest version.
		assertTrue(Utils.isLatestMspVersion(context));
	}

	private void install(String name, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = version;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	@Test
	public void clientKeyIsTenDigitsKeptAcrossCalls() {
		String key = Utils.getClientKey(context);
		// The key is ten digits, and the second call returns the same key.
		assertTrue(key.matches("\\d{10}"));
		assertEquals(key, Utils.getClientKey(context));
	}

	@Test
	public void contentTypeAndCharset() {
		assertEquals("text/xml", Utils.getContentType("text/xml; charset=utf-8"));
		// With nothing before the semicolon, the input comes back whole.
		assertEquals(";x", Utils.getContentType(";x"));
		assertEquals("utf-8", Utils.getCharset("text/xml; charset=utf-8"));
		// The charset is found even at the start of the header; with none present, the result is
		// null.
		assertEquals("gbk", Utils.getCharset("charset=gbk;x"));
		assertNull(Utils.getCharset("text/xml"));
	}

	@Test
	public void networkTypeFollowsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(NetConnectionType.NONE, Utils.getNetConnectionType(context));
		// Subtype 2 is TelephonyManager.NETWORK_TYPE_EDGE and counts as 2G; subtype 13,
		// NETWORK_TYPE_LTE, does not.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 2, true, NetworkInfo.State.CONNECTED));
		assertTrue(Utils.is2G(context));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
		assertFalse(Utils.is2G(context));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(NetConnectionType.WIFI, Utils.getNetConnectionType(context));
	}

	@Test
	public void userAgentAndKernelVersion() {
		String kernel = Utils.getKernelVersion(context);
		// The kernel version must be a single line starting with "Linux " and containing no dash.
		assertTrue(kernel, kernel.startsWith("Linux ") && !kernel.contains("\n") && !kernel.contains("-"));
		String agent = Utils.getUserAgent(context);
		// Expected shape: a leading " (Android ", the kernel between semicolons, then ";;" and
		// width*height digits before ")(sdk android)".
		assertTrue(agent, agent.startsWith(" (Android ") && agent.contains(";" + kernel + ";")
				&& agent.matches(".*;;\\d+\\*\\d+\\)\\(sdk android\\)"));
	}

	@Test
	public void apkFromAssetsIsCopiedAndAMissingOneFails() throws Exception {
		File target = new File(context.getCacheDir(), "lakala.apk");
		// Copying an existing asset returns true and creates the file; a missing asset returns
		// false.
		assertTrue(Utils.retrieveApkFromAssets(context, "com.lakala.android.apk", target.getPath()));
		assertTrue(target.exists());
		assertFalse(Utils.retrieveApkFromAssets(context, "missing.apk", target.getPath()));
	}

	@Test
	public void beanToJsonAndBack() throws Exception {
		Bean bean = new Bean();
		bean.setName("a \"b\"");
		// 20000000000 is above Integer.MAX_VALUE (2147483647), so this checks that longs survive;
		// the quoted name checks escaping.
		bean.setScores(Arrays.asList(1L, 20000000000L));
		Map<String, Boolean> flags = new HashMap<String, Boolean>();
		flags.put("vip", true);
		// Entries with null values are dropped, so only vip comes back.
		flags.put("gone", null);
		bean.setFlags(flags);
		String json = new JsonSerializer().toJson(bean);
		Bean back = (Bean) new JsonDeserializer().fromJson(json, Bean.class);
		assertEquals("a \"b\"", back.getName());
		assertEquals(Arrays.asList(1L, 20000000000L), back.getScores());
		assertEquals(Collections.singletonMap("vip", true), back.getFlags());
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void mapsAndListsInAListKeepTheirContents() throws Exception {
		Bean bean = new Bean();
		// The raw cast puts a map and a list where longs are declared, showing that the serializer
		// writes nested containers from their runtime content.
		bean.setScores((List) Arrays.asList(Collections.singletonMap("a", 1L), Arrays.asList(2L, 3L)));
		assertEquals("{\"scores\":[{\"a\":1},[2,3]]}", new JsonSerializer().toJson(bean));
	}

	@Test
	public void hexDecodeUsesItsOwnTableAndBlanksUnknownPairs() {
		// The codec's table is "0A1B2C3D4E5F6789": '2' is 4 and 'A' is 1, so "2A" is 0x41.
		assertEquals("A ", HexCodec.decode("2Azz"));
		// An input of odd length is returned as given.
		assertEquals("2A2", HexCodec.decode("2A2"));
	}
}
