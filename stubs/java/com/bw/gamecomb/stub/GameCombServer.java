/*
 * Stand-in for the GameComb server (the "mpserver" that the lite client in com.bw.gamecomb.lite.task
 * calls). A plain HTTP server on loopback (127.0.0.1, an ephemeral port) that computes every answer
 * from the request: POST <base>/<action> with a JSON body, answered by a JSON object {code, msg, ...}.
 * Users get numbers as they log in; balances are 0 unless a test's own call of setBalance sets one;
 * latestVersion is the client version the server offers.
 */
package com.bw.gamecomb.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public final class GameCombServer {

	/** The latest client version, compared with the client's by dotted numbers. */
	public static volatile String latestVersion = "1.0";

	private static final Map<String, Integer> users = new HashMap<>();
	private static final Map<String, Integer> balances = new HashMap<>();
	private static final Map<String, JSONObject> orders = new HashMap<>();
	private static HttpServer server;
	private static String base;

	/** Starts the server (once) and answers its base URL, the value for ServerConfig.serverUrl. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/mpserver/", GameCombServer::handle);
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort() + "/mpserver";
		}
		return base;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** A user's balance in fen. */
	public static synchronized void setBalance(String userName, int fen) {
		balances.put(userName, fen);
	}

	private static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		try {
			String action = ex.getRequestURI().getPath().substring("/mpserver/".length());
			JSONObject out = answer(action, new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (out == null) {
				status = 404;
				out = reply(404, "no such action: " + action);
			}
			body = out.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			status = 400;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static synchronized JSONObject answer(String action, JSONObject in) throws JSONException {
		String user = in.optString("userName");
		switch (action) {
		case "activate":
			return reply(10062, "activated " + in.optString("uuid") + " (" + in.optString("device") + ")");
		case "login":
			if (user.isEmpty()) {
				return reply(10010, "empty user name");
			}
			users.putIfAbsent(user, users.size() + 1);
			int num = users.get(user);
			return reply(10023, "login ok").put("userName", user).put("userNumId", num).put("sign", md5(user + num));
		case "consume": {
			int amount = in.optInt("amount");
			if (!users.containsKey(user)) {
				return reply(10051, "unknown user " + user);
			}
			int balance = balances.getOrDefault(user, 0);
			if (balance < amount) {
				return reply(10051, "balance " + balance + " short of " + amount).put("balance", balance).put("shortfall", amount - balance);
			}
			balances.put(user, balance - amount);
			return reply(10052, "consumed " + amount + ", balance " + (balance - amount)).put("balance", balance - amount);
		}
		case "pay": {
			int payValue = in.optInt("payValue");
			if (!users.containsKey(user) || payValue <= 0) {
				return reply(21, "no order: user " + user + ", amount " + payValue);
			}
			String orderId = "GC" + (orders.size() + 1);
			orders.put(orderId, in);
			return reply(20, "order " + orderId + " for " + payValue).put("orderId", orderId);
		}
		case "serverlogin": {
			String serverId = in.optString("serverId");
			if (serverId.isEmpty()) {
				return reply(10092, "no game server named");
			}
			return users.containsKey(user) ? reply(10090, user + " logged in to server " + serverId)
					: reply(10091, user + " has not logged in");
		}
		case "update": {
			String version = in.optString("version");
			if (compare(latestVersion, version) > 0) {
				return reply(7, "new version " + latestVersion + ": ").put("downloadUrl", base + "/download/game-" + latestVersion + ".apk");
			}
			return reply(-4, "version " + version + " is up to date");
		}
		default:
			return null;
		}
	}

	private static JSONObject reply(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** Dotted numbers compared part by part, missing parts as 0: "2.1" equals "2.1.0". */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
