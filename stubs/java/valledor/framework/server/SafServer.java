/*
 * Serves requests on its HttpServer's own thread while a test may still add entries or read
 * results, so its collections are synchronized and the handler iterates over a copy of the
 * catalog.
 */
package valledor.framework.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SAF upgrade and management server (FrameworkConfig.checkUrl, authUrl,
 * managerServerUrl): an HTTP server on 127.0.0.1, ephemeral port, over a catalog of plugins.
 * POST .../check with avp "{action:[version,status],...}" answers the catalog entries of those
 * actions with a higher version; POST .../auth with packages "[p1,p2]" answers the entries of
 * those packages; GET /apk/FILE serves an entry's APK; POST /SAFManagerServer/ keeps a log report.
 * Every request is kept, as "path" or "path?body", in requests().
 */
public class SafServer {
	private static final Pattern PLUGIN = Pattern.compile("([^{}:,\\[\\]]+):\\[(-?\\d+),(-?\\d+)\\]");
	private final HttpServer server;
	private final List<JSONObject> catalog = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final Map<String, byte[]> apks = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public SafServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** "http://127.0.0.1:PORT/" */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Adds a catalog entry; its APK is served under /apk/PACKAGE-VERSION.apk. */
	public void add(String name, String actionName, String packageName, int version, String certDigest, byte[] apk)
			throws Exception {
		String file = packageName + "-" + version + ".apk";
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		apks.put(file, apk);
		catalog.add(new JSONObject().put("app_name", name).put("app_action_name", actionName)
				.put("app_package", packageName).put("app_version", version).put("app_cert_digest", certDigest)
				.put("app_url", base() + "apk/" + file).put("app_size", String.valueOf(apk.length))
				.put("app_md5", md5.toString()));
	}

	public List<String> requests() {
		return requests;
	}

	public List<Map<String, String>> reports() {
		return reports;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int len; (len = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, len);
		}
		String body = buf.toString("UTF-8");
		requests.add(body.isEmpty() ? path : path + "?" + URLDecoder.decode(body, "UTF-8"));
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] answer = null;
		try {
			if (path.endsWith("/check")) {
				JSONArray out = new JSONArray();
				Matcher m = PLUGIN.matcher(String.valueOf(form.get("avp")));
				while (m.find()) {
					for (JSONObject entry : new ArrayList<JSONObject>(catalog)) {
						if (entry.getString("app_action_name").equals(m.group(1).trim())
								&& entry.getInt("app_version") > Integer.parseInt(m.group(2))) {
							out.put(entry);
						}
					}
				}
				answer = out.toString().getBytes("UTF-8");
			} else if (path.endsWith("/auth")) {
				String packages = String.valueOf(form.get("packages")).replaceAll("[\\[\\]\\s]", "");
				List<String> names = Arrays.asList(packages.split(","));
				JSONArray out = new JSONArray();
				for (JSONObject entry : new ArrayList<JSONObject>(catalog)) {
					if (names.contains(entry.getString("app_package"))) {
						out.put(entry);
					}
				}
				answer = out.toString().getBytes("UTF-8");
			} else if (path.startsWith("/apk/")) {
				answer = apks.get(path.substring(5));
			} else if (path.startsWith("/SAFManagerServer/")) {
				reports.add(form);
				answer = "ok".getBytes("UTF-8");
			}
		} catch (Exception e) {
			answer = null;
		}
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
		if (answer != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		}
		exchange.close();
	}
}
