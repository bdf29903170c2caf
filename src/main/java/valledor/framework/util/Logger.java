/*
 * Wraps android.util.Log with a fixed tag of "SAF-" plus the given name, making a new instance per
 * getLogger call. log writes at info level and debug at debug level.
 */
package valledor.framework.util;

import android.util.Log;

/**
 * A named logger over android.util.Log.
 */
public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(String name) {
		return new Logger("SAF-" + name);
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

	public void log(String msg) {
		Log.i(tag, msg);
	}
}
