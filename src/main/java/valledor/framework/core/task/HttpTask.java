/*
 * Base for form posts: parameters must be added before doInBackground runs, typically in
 * onPreExecute, and subclasses read the body in onPostExecute. Only a 200 status yields a body;
 * any other status or an I/O error is logged and yields null. The context argument is not kept.
 */
package valledor.framework.core.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import valledor.framework.util.Logger;

/**
 * An asynchronous HTTP call: the parameters added (also in onPreExecute) are posted form-encoded
 * to the url given to execute; onPostExecute receives the answer's body as a String, or null when
 * the call failed.
 */
public class HttpTask extends AsyncTask<String, Void, Object> {
	private static Logger logger = Logger.getLogger("HttpTask");
	private final String name;
	/**
	 * Kept in insertion order, and duplicate keys are all sent.
	 */
	private final List<String[]> params = new ArrayList<String[]>();

	public HttpTask(String name, Context context) {
		this.name = name;
	}

	public void addParam(String key, String value) {
		params.add(new String[] { key, value });
	}

	@Override
	protected void onPreExecute() {
		logger.debug(name + ": onPreExecute");
	}

	@Override
	protected Object doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (String[] param : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are URL-encoded as UTF-8, so parameters a=1 and b="x y" give the
				// body a=1&b=x+y.
				body.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(param[1], "UTF-8"));
			}
			logger.debug(name + ": post " + urls[0] + " " + body);
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			// Ten seconds each for connecting and for reading, so a stalled server ends as an
			// IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getResponseCode sends the request and reads the status; any status other than 200,
			// even another 2xx, is treated as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("HttpTask", name + ": HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Bytes are collected before decoding, so a multibyte UTF-8 character split across two
			// reads stays whole.
			for (int len; (len = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, len);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (IOException e) {
			Log.e("HttpTask", name + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including the early return for a bad status.
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Subclasses call super for this log line and then handle the result themselves.
		logger.debug(name + ": onPostExecute");
	}
}
