/*
 * Posts the serverlogin action with the first two execute arguments as user name and server id,
 * and reports only code and message. Fewer than two arguments throw in the background and surface
 * as GC_ERROR_EXCEPTION.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in to a game server (zone): execute(userName, serverId).
 */
public class ServerLoginTask extends GcTask {

	public interface Listener {
		void onFinished(int ret, String message);
	}

	private final Listener listener;

	public ServerLoginTask(Context ctx, Listener listener) {
		super("serverlogin");
		this.listener = listener;
	}

	@Override
	JSONObject request(JSONObject body, String... params) throws JSONException {
		return body.put("userName", params[0]).put("serverId", params[1]);
	}

	@Override
	void onAnswer(int code, String msg, JSONObject answer) {
		listener.onFinished(code, msg);
	}
}
