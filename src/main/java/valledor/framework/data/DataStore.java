/*
 * Writes integers into the framework's private preferences file with a synchronous commit; nothing
 * here reads them back.
 */
package valledor.framework.data;

import android.content.Context;

/**
 * Values kept per key on the device, in the framework's shared preferences.
 */
public class DataStore {
	private static final String PREFS_NAME = "valledor_framework";

	public static void saveInt(Context context, String key, int value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
