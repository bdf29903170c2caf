/*
 * Posts the activate action with this install's uuid and device string added to the base body, and
 * passes only the answer's code and message to the listener.
 */
package com.bw.gamecomb.lite.task;

import android.content.Context;

import com.bw.gamecomb.lite.util.ChannelHelper;
import com.bw.gamecomb.lite.util.DeviceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates this install (its uuid and device) with the GameComb server.
 */
public class ActivationTask extends GcTask {

	public interface Listener {
		void onFinished(int status, String message);
	}

	private final Listener listener;

	public ActivationTask(Context ctx, Listener listener) {
		super("activate");
		this.listener = listener;
	}

	@Override
	JSONObject request(JSONObject body, String... params) throws JSONException {
		// ChannelHelper and DeviceHelper must have run init first, or both values are null;
		// org.json's put with a null value removes the key, so the field would be missing from the
		// body.
		return body.put("uuid", ChannelHelper.getUuid()).put("device", DeviceHelper.getDevice());
	}

	@Override
	void onAnswer(int code, String msg, JSONObject answer) {
		listener.onFinished(code, msg);
	}
}
