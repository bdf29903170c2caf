/*
 * Posts the login action with the first two execute arguments as user name and password, plus the
 * install uuid and the ext map, and reports the answer's user fields to the listener. With fewer
 * than two arguments params[1] throws in the background, and the call reports GC_ERROR_EXCEPTION.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.util.ChannelHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Logs a user in to the GameComb server: execute(userName, password).
 */
public class LoginTask extends GcTask {

	public interface Listener {
		void onFinished(int status, String message, String userName, int userNumId, String sign,
				Map<String, String> params);
	}

	private final Listener listener;
	private final Map<String, String> ext;

	public LoginTask(Context ctx, Listener listener, Map<String, String> ext) {
		super("login");
		this.listener = listener;
		this.ext = ext;
	}

	@Override
	JSONObject request(JSONObject body, String... params) throws JSONException {
		return body.put("userName", params[0]).put("password", params[1])
				.put("uuid", ChannelHelper.getUuid()).put("ext", new JSONObject(ext));
	}

	@Override
	void onAnswer(int code, String msg, JSONObject answer) {
		// The last argument is the constructor's ext map handed back unchanged; missing answer
		// fields arrive as the empty string and 0.
		listener.onFinished(code, msg, answer.optString("userName"), answer.optInt("userNumId"),
				answer.optString("sign"), ext);
	}
}
