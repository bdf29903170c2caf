/*
 * Posts the update action with the first execute argument as the version, then passes code,
 * message and downloadUrl to the listener.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the GameComb server whether a newer client exists: execute(version).
 */
public class UpdateTask extends GcTask {

	public interface Listener {
		void onFinished(int ret, String message, String downloadUrl);
	}

	private final Listener listener;

	public UpdateTask(Context ctx, Listener listener) {
		super("update");
		this.listener = listener;
	}

	@Override
	JSONObject request(JSONObject body, String... params) throws JSONException {
		return body.put("version", params[0]);
	}

	@Override
	void onAnswer(int code, String msg, JSONObject answer) {
		// downloadUrl is null whenever the answer lacks it, which includes every failed call.
		listener.onFinished(code, msg, answer.optString("downloadUrl", null));
	}
}
