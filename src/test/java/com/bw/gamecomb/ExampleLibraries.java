/*
 * Prints, without asserting, one sample result for each library call that LibrariesTest checks,
 * using Robolectric's application as the context. The JSON step round-trips a LibrariesTest.Bean
 * through JsonSerializer and JsonDeserializer and prints both forms so they can be compared by
 * eye.
 */
package com.bw.gamecomb;

import com.alipay.android.app.util.Utils;
import com.bw.gamecomb.codec.HexCodec;
import com.bw.gamecomb.lite.json.JsonDeserializer;
import com.bw.gamecomb.lite.json.JsonSerializer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Example of the libraries' calls: mvn -q test -Dtest=ExampleLibraries */
@RunWith(RobolectricTestRunner.class)
public class ExampleLibraries {
	@Test
	public void run() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// Prints 2: "3.1" is padded to 3.1.0, and the first differing segment gives 2 - 0.
		System.out.println("compareVersion(3.1.2, 3.1) = " + Utils.compareVersion("3.1.2", "3.1"));
		System.out.println("client key = " + Utils.getClientKey(c));
		System.out.println("content type / charset = " + Utils.getContentType("text/html; charset=gbk")
				+ " / " + Utils.getCharset("text/html; charset=gbk"));
		System.out.println("network = " + Utils.getNetConnectionType(c) + ", 2G: " + Utils.is2G(c));
		System.out.println("user agent =" + Utils.getUserAgent(c));
		// Prints false when the asset is not packaged with the test resources, as LibrariesTest's
		// missing-asset case shows.
		System.out.println("apk from assets: " + Utils.retrieveApkFromAssets(c, "com.lakala.android.apk",
				c.getCacheDir() + "/lakala.apk"));
		LibrariesTest.Bean bean = new LibrariesTest.Bean();
		bean.setName("demo");
		bean.setScores(Arrays.asList(3L, 5L));
		bean.setFlags(Collections.singletonMap("vip", true));
		String json = new JsonSerializer().toJson(bean);
		// The cast is needed because fromJson is not declared to return Bean.
		LibrariesTest.Bean back = (LibrariesTest.Bean) new JsonDeserializer().fromJson(json, LibrariesTest.Bean.class);
		System.out.println("bean to JSON = " + json + ", back: " + back.getName() + " " + back.getScores() + " " + back.getFlags());
		System.out.println("HexCodec.decode(\"2A2B\") = " + HexCodec.decode("2A2B"));
	}
}
