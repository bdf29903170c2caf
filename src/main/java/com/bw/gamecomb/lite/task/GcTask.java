/*
 * Base of every lite task: a subclass names an action and fills the request body, doInBackground
 * posts it on a worker thread, and onPostExecute hands the decoded answer to onAnswer on the main
 * thread. error is written in the background and read in onPostExecute, so each instance serves
 * one call, which AsyncTask enforces by refusing a second execute.
 */
package com.bw.gamecomb.lite.task;

import android.os.AsyncTask;

import com.bw.gamecomb.chanyou.GameCombCode;
import com.bw.gamecomb.lite.SdkConfig;
import com.bw.gamecomb.lite.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One asynchronous call of the GameComb server: POST serverUrl/action with a JSON body (gameId and
 * channelId from SdkConfig, then the task's fields); the JSON answer {code, msg, ...} reaches
 * onAnswer on the main thread. A call that fails answers GC_ERROR_EXCEPTION with its message.
 */
abstract class GcTask extends AsyncTask<String, Void, JSONObject> {

	private final String action;
	/**
	 * Set only when doInBackground fails; onPostExecute reports it in place of an answer.
	 */
	private String error;

	GcTask(String action) {
		this.action = action;
	}

	abstract JSONObject request(JSONObject body, String... params) throws JSONException;

	abstract void onAnswer(int code, String msg, JSONObject answer);

	@Override
	protected JSONObject doInBackground(String... params) {
		try {
			// gameId and channelId are put before request runs, so a subclass putting the same
			// keys would overwrite them.
			JSONObject body = request(new JSONObject().put("gameId", SdkConfig.getInstance().getAppId())
					.put("channelId", SdkConfig.getInstance().getAppKey()), params);
			HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.serverUrl + "/" + action).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws for an HTTP error status, so such answers also end in the
			// catch and are reported as GC_ERROR_EXCEPTION.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			// Line breaks are dropped while joining; in JSON they can only be whitespace between
			// tokens.
			for (String line; (line = in.readLine()) != null;) {
				text.append(line);
			}
			in.close();
			return new JSONObject(text.toString());
		} catch (Exception e) {
			// Any exception ends here, including a JSON parse error when the server answers with
			// something that is not a JSON object.
			error = e.toString();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		if (answer == null) {
			// An empty object lets subclasses call opt methods on the answer without null checks.
			onAnswer(GameCombCode.GC_ERROR_EXCEPTION, error, new JSONObject());
		} else {
			// An answer without a numeric code counts as GC_ERROR_EXCEPTION; a missing msg becomes
			// the empty string.
			onAnswer(answer.optInt("code", GameCombCode.GC_ERROR_EXCEPTION), answer.optString("msg"), answer);
		}
	}
}
