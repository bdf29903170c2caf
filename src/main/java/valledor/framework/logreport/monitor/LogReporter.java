/*
 * Uploads and removes the app's pending exception log in one pass. report reads the whole file
 * from the app's private files directory into memory, deletes it, and then hands the text, the
 * level and the package name to an HttpTask. A missing or unreadable file ends the call with
 * nothing sent, and an unreadable one is left in place.
 */
package valledor.framework.logreport.monitor;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import valledor.framework.core.task.HttpTask;
import valledor.framework.util.FrameworkConfig;

/**
 * Sends the exception records kept in LOG_FILE (written by SafFrameworkManager.recordException)
 * to FrameworkConfig.managerServerUrl, with their level, and clears them.
 */
public class LogReporter {
	public static final String LOG_FILE = "saf_exceptions.log";

	public static void report(Context context, String level) {
		File file = context.getFileStreamPath(LOG_FILE);
		if (!file.exists()) {
			return;
		}
		byte[] log = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			// Loops because a single read may return fewer bytes than asked. It stops once the
			// buffer, sized from file.length(), is full or read returns 0 or -1.
			for (int len; read < log.length && (len = in.read(log, read, log.length - read)) > 0;) {
				read += len;
			}
			in.close();
		} catch (IOException e) {
			Log.e("LogReporter", "read failed: " + e);
			return;
		}
		file.delete();
		HttpTask task = new HttpTask("LogReporter", context);
		task.addParam("level", level);
		task.addParam("package", context.getPackageName());
		task.addParam("log", new String(log));
		task.execute(FrameworkConfig.managerServerUrl);
	}
}
