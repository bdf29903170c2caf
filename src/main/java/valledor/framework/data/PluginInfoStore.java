/*
 * A SQLite-backed singleton whose methods are synchronized. recordPlugin inserts a plugin the
 * first time it is seen and copies its stored latest version back; updatePluginInfo overwrites
 * that row with server data; saveSignature upserts by package. Only recordPlugin creates plugin
 * rows, so updatePluginInfo changes nothing for an action name that has not been recorded.
 */
package valledor.framework.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The plugins' update records (SQLite): one row per installed plugin, by action name, and the
 * signatures the server gave for packages.
 */
public class PluginInfoStore {
	private static PluginInfoStore instance;
	private final Context context;
	private final SQLiteOpenHelper helper;

	private PluginInfoStore(Context context) {
		this.context = context;
		// Schema version 1 with an empty onUpgrade, so raising the version would leave the
		// existing tables unchanged.
		helper = new SQLiteOpenHelper(context, "saf_plugins.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// latest_version defaults to -1, so a new row reports -1 until updatePluginInfo
				// sets it.
				db.execSQL("CREATE TABLE plugins (action_name TEXT PRIMARY KEY, name TEXT, package_name TEXT,"
						+ " version INTEGER, latest_version INTEGER DEFAULT -1, update_type TEXT, description TEXT,"
						+ " url TEXT, signature TEXT, md5 TEXT, file_size TEXT)");
				db.execSQL("CREATE TABLE signatures (package_name TEXT PRIMARY KEY, signature TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * One store per application context.
	 */
	public static synchronized PluginInfoStore getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Application contexts are compared, so every activity or service of one app shares the
		// same instance.
		if (instance == null || instance.context != app) {
			instance = new PluginInfoStore(app);
		}
		return instance;
	}

	/**
	 * Enters an installed plugin if it has no row yet, and gives it the latest version recorded.
	 */
	public synchronized void recordPlugin(PluginInfo plugin) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("action_name", plugin.getActionName());
		values.put("package_name", plugin.getPackageName());
		values.put("version", plugin.getVersion());
		// CONFLICT_IGNORE leaves an existing row untouched, so the version and package stored the
		// first time are not refreshed here.
		db.insertWithOnConflict("plugins", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		Cursor cursor = db.query("plugins", new String[] { "latest_version" }, "action_name = ?",
				new String[] { plugin.getActionName() }, null, null, null);
		// The row exists after the insert, so this reads its stored latest_version, which is -1
		// until an update has been recorded.
		if (cursor.moveToFirst()) {
			plugin.setLatestVersion(cursor.getInt(0));
		}
		cursor.close();
	}

	/**
	 * Writes a newer version's record into the plugin's row; answers the number of rows changed
	 * (0 if the plugin has no row).
	 */
	public synchronized long updatePluginInfo(String name, String actionName, String packageName,
			int version, int latestVersion, String updateType, String description, String url,
			String signature, String md5, String fileSize) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("package_name", packageName);
		values.put("version", version);
		values.put("latest_version", latestVersion);
		values.put("update_type", updateType);
		values.put("description", description);
		values.put("url", url);
		values.put("signature", signature);
		values.put("md5", md5);
		values.put("file_size", fileSize);
		// update returns the number of matched rows, at most 1 because action_name is the primary
		// key.
		return helper.getWritableDatabase().update("plugins", values, "action_name = ?",
				new String[] { actionName });
	}

	public synchronized void saveSignature(String packageName, String signature) {
		ContentValues values = new ContentValues();
		values.put("package_name", packageName);
		values.put("signature", signature);
		// CONFLICT_REPLACE deletes any existing row for the package and inserts the new one, so
		// the latest signature wins.
		helper.getWritableDatabase().insertWithOnConflict("signatures", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
