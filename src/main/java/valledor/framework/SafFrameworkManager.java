/*
 * An Android service that tracks installed plugins, checks them for newer versions, and downloads
 * and installs updates. onCreate builds one Downloader per installed plugin, keyed by action name;
 * start and bind requests are posted as DownloadRunnable objects to mHandler, on the main looper.
 * An UpdateTask posts one plugin's description and hands the parsed answer to that plugin's
 * Downloader, which ignores answers from any task but its current one, downloads the APK on a
 * worker thread and opens the package installer. Downloader state changes all happen on the main
 * thread, since both tasks report back in onPostExecute.
 */
package valledor.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import valledor.framework.core.PluginRegistry;
import valledor.framework.core.PluginStateListener;
import valledor.framework.core.task.HttpTask;
import valledor.framework.data.DateFormatter;
import valledor.framework.data.PluginInfo;
import valledor.framework.logreport.monitor.LogReporter;
import valledor.framework.util.Logger;

/**
 * The framework's service. Created, it sets the crash handler and queries updates for the
 * installed plugins; the start-download intent, or a bound client, has a plugin's newer version
 * fetched and its install started.
 */
public class SafFrameworkManager extends Service {
	public static final String TAG = "SafFrameworkManager";
	static final Logger logger = Logger.getLogger(TAG);

	/**
	 * Set in onCreate and used by the update callback, the tasks and the Downloaders, so none of
	 * them may run before onCreate.
	 */
	Context mContext;
	/** A Downloader for each installed plugin, by action name. */
	Map downloaders;
	/**
	 * Bound to the main looper, so posted runnables run on the main thread in the order they were
	 * posted.
	 */
	private Handler mHandler;

	/** Hands the update query's answer, with the installed plugins, to pickPluginsUpdate. */
	final UpdateManager.UpdateCallback updateCallback = new UpdateManager.UpdateCallback() {
		@Override
		public void onUpdateResult(String type, ArrayList pluginList) {
			// Keyed by action name like downloaders; a later plugin with the same action name
			// replaces the earlier one.
			Map installed = new HashMap();
			// The package manager is queried again when the answer arrives, so plugins installed
			// since onCreate are included here even though they have no Downloader.
			for (PluginInfo plugin : getInstalledPlugins(mContext)) {
				installed.put(plugin.getActionName(), plugin);
			}
			List picked = UpdateManager.pickPluginsUpdate(mContext, installed, pluginList);
			logger.debug("updates picked: " + picked);
		}

		@Override
		public void onError(String error) {
			logger.debug("update query failed: " + error);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Set first so that a crash during the rest of setup already reaches CrashHandler; it
		// replaces the default handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		downloaders = new HashMap();
		// Only plugins installed at creation get a Downloader; a later downloaders.get for any
		// other action name returns null.
		for (PluginInfo plugin : getInstalledPlugins(this)) {
			downloaders.put(plugin.getActionName(), new Downloader(plugin.getActionName()));
		}
		mHandler = new MessageHandler(this, getMainLooper());
		mHandler.sendEmptyMessage(111);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check is needed because the system restarts a sticky service with a null
		// intent.
		if (intent != null && "valledor.framework.ACTION_START_DOWNLOAD".equals(intent.getAction())) {
			// The same arguments installPlugin passes, with no listener and autoStart false; the
			// plugin name comes from the pluginname extra.
			mHandler.post(new DownloadRunnable(this, true, intent.getStringExtra("pluginname"), null, false));
		}
		// START_STICKY has the system recreate the service after its process is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A new Binder on each bind; clients call its methods directly, which only works for
		// clients in the same process.
		return new FrameworkBinder();
	}

	/**
	 * What a bound client calls: attach a listener to a plugin, or ask for the plugin's install.
	 */
	public class FrameworkBinder extends Binder {
		public void setPluginStateListener(String pluginName, PluginStateListener listener) {
			// false is the one argument that differs from installPlugin's call, marking a
			// listen-only request.
			mHandler.post(new DownloadRunnable(SafFrameworkManager.this, false, pluginName, listener, false));
		}

		public void installPlugin(String pluginName, PluginStateListener listener, boolean autoStart) {
			mHandler.post(new DownloadRunnable(SafFrameworkManager.this, true, pluginName, listener, autoStart));
		}
	}

	public static List<PluginInfo> getInstalledPlugins(Context context) {
		// A new PluginRegistry is built on each call, so every call also records each plugin in
		// the PluginInfoStore.
		return new PluginRegistry(context).getPlugins();
	}

	/**
	 * Keeps the exception, with a timestamp, in LogReporter's file for the next report.
	 */
	void recordException(Throwable ex) {
		// The trace is collected into a string first so it lands in the file in one write, behind
		// its timestamp.
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		try {
			// MODE_APPEND keeps earlier records in the file.
			FileOutputStream out = mContext.openFileOutput(LogReporter.LOG_FILE, Context.MODE_APPEND);
			out.write((DateFormatter.getTimestamp() + " " + trace + "\n").getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// A failed write is only logged, never rethrown.
			Log.e(TAG, "recordException: " + e);
		}
	}

	void exit() {
		// stopSelf ends the service before the process itself is killed.
		stopSelf();
		Process.killProcess(Process.myPid());
	}

	/**
	 * Checks one plugin ("avp" describes it); its Downloader fetches a newer version found and,
	 * with install, starts its install.
	 */
	class UpdateTask extends HttpTask {
		private final PluginInfo plugin;
		private final boolean install;

		UpdateTask(PluginInfo plugin, boolean install) {
			super("UpdateTask", mContext);
			this.plugin = plugin;
			this.install = install;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Added in onPreExecute, which runs on the calling thread before doInBackground builds
			// the body from the parameters.
			addParam("avp", PluginInfo.describePlugin(mContext, plugin));
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			PluginInfo newer = null;
			try {
				// A null result from a failed call becomes the string "null", which fails to
				// parse, so newer stays null and the Downloader returns to IDLE.
				JSONArray array = new JSONArray(String.valueOf(result));
				for (int i = 0; i < array.length(); i++) {
					PluginInfo info = PluginInfo.fromJson(array.getJSONObject(i));
					// Keeps the highest version above the installed one for this action; example:
					// installed 3 with answers 5 and 4 picks 5, while answers 2 and 3 pick none.
					if (info.getActionName().equals(plugin.getActionName())
							&& info.getVersion() > (newer != null ? newer.getVersion() : plugin.getVersion())) {
						newer = info;
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "UpdateTask: " + e);
			}
			((Downloader) downloaders.get(plugin.getActionName())).onChecked(this, newer, install);
		}
	}

	/**
	 * Fetches one plugin's newer APK and starts its install, telling its listener.
	 */
	class Downloader {
		private final String actionName;
		/**
		 * The only task whose answer counts; setTask replaces it and marks the plugin as querying.
		 */
		private UpdateTask task;
		private PluginStateListener listener;
		/**
		 * setTask moves it to QUERYING and a newer version to DOWNLOADING, then INSTALLING; it
		 * returns to IDLE when nothing is newer, the download fails or install is false, and
		 * nothing here leaves INSTALLING.
		 */
		private State state = State.IDLE;

		Downloader(String actionName) {
			this.actionName = actionName;
		}

		void setTask(UpdateTask task) {
			this.task = task;
			state = State.QUERYING;
		}

		void setListener(PluginStateListener listener) {
			this.listener = listener;
		}

		State getState() {
			return state;
		}

		/**
		 * The answer of its current task: no newer version ends the work.
		 */
		void onChecked(UpdateTask checked, final PluginInfo newer, final boolean install) {
			// Answers from a replaced task are dropped, so only the task from the latest setTask
			// can start a download.
			if (checked != task) {
				return;
			}
			if (newer == null) {
				state = State.IDLE;
				return;
			}
			state = State.DOWNLOADING;
			// The listener hears onDownloading before the transfer begins.
			tell(false);
			new AsyncTask<Void, Void, File>() {
				@Override
				protected File doInBackground(Void... params) {
					// The file is named after the new package, so a later download of the same
					// package overwrites it.
					String name = newer.getPackageName() + ".apk";
					try {
						InputStream in = new URL(newer.getApkUrl()).openStream();
						FileOutputStream out = mContext.openFileOutput(name, Context.MODE_WORLD_READABLE);
						byte[] buffer = new byte[8192];
						// read returns -1 at the end of the stream; a blocking read into a
						// non-empty buffer does not return 0.
						for (int len; (len = in.read(buffer)) > 0;) {
							out.write(buffer, 0, len);
						}
						out.close();
						in.close();
						// The path of the file just written in the app's files directory, returned
						// to onPostExecute.
						return mContext.getFileStreamPath(name);
					} catch (IOException e) {
						Log.e(TAG, "download " + newer.getApkUrl() + ": " + e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(File apk) {
					// Without install the APK stays on disk and the state returns to IDLE.
					if (apk == null || !install) {
						state = State.IDLE;
						return;
					}
					state = State.INSTALLING;
					tell(true);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Required because a Service context starts activities outside any task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A file URI of the APK with the package-archive MIME type opens the system
					// installer; the user then confirms the install there.
					intent.setDataAndType(Uri.parse("file://" + apk.getAbsolutePath()),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
				}
			}.execute();
		}

		private void tell(boolean installing) {
			// Without a listener nothing is reported, but the state changes still happen.
			if (listener == null) {
				return;
			}
			try {
				if (installing) {
					listener.onInstalling(actionName);
				} else {
					listener.onDownloading(actionName);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "listener: " + e);
			}
		}
	}

	enum State {
		IDLE, QUERYING, DOWNLOADING, INSTALLING
	}
}
