/*
 * Carries one plugin request to that plugin's downloader in the manager's downloaders map. With
 * install set, it builds a PluginInfo from the stored version and gives the downloader a fresh
 * update task and the listener, then runs the check against the update URL. Otherwise it only
 * attaches the listener, first telling it if the downloader is already querying, downloading or
 * installing. Nothing happens when the map is null.
 */
package valledor.framework;

import android.os.RemoteException;
import android.util.Log;

import valledor.framework.util.FrameworkConfig;
import valledor.framework.core.PluginStateListener;
import valledor.framework.core.status.PluginStatus;
import valledor.framework.data.PluginInfo;

class DownloadRunnable implements Runnable {
	final SafFrameworkManager frameworkManager;
	private final PluginStateListener listener;
	private final String pluginName;
	private final boolean install;
	private final boolean autoStart;

	DownloadRunnable(SafFrameworkManager frameworkManager, boolean install, String pluginName,
			PluginStateListener listener, boolean autoStart) {
		this.frameworkManager = frameworkManager;
		this.install = install;
		this.pluginName = pluginName;
		this.listener = listener;
		this.autoStart = autoStart;
	}

	@Override
	public void run() {
		// Without the map there is no downloader to attach to, so the request is dropped.
		if (frameworkManager.downloaders == null) {
			return;
		}
		if (install) { // 服务收到安装指令
			SafFrameworkManager.Downloader downloader = (SafFrameworkManager.Downloader) frameworkManager.downloaders
					.get(pluginName);
			// 获取当前插件版本
			int version = PluginStatus.getVersion(frameworkManager.mContext, pluginName);
			final PluginInfo info = new PluginInfo(pluginName, version);
			info.setAutoStart(autoStart);
			// 创建检查更新task
			SafFrameworkManager.UpdateTask task = frameworkManager.new UpdateTask(info, true);
			if (downloader != null) {
				// 设置task和监听器,并检查更新
				downloader.setTask(task);
				downloader.setListener(listener);
				task.execute(FrameworkConfig.checkUrl);
			}
		} else {
			SafFrameworkManager.Downloader downloader = (SafFrameworkManager.Downloader) frameworkManager.downloaders
					.get(pluginName);
			// As with an install, a plugin without a downloader has nothing to attach to.
			if (downloader == null) {
				return;
			}
			if (listener != null) {
				SafFrameworkManager.logger.debug("listener != null ..., downloader.state: "
						+ downloader.getState());
				// A listener that attaches mid-way learns the current phase here; QUERYING is
				// reported as downloading, and any other state reports nothing.
				switch (downloader.getState()) {
				case QUERYING:
				case DOWNLOADING:
					try {
						listener.onDownloading(pluginName);
					} catch (RemoteException e) {
						Log.e(SafFrameworkManager.TAG, "SAF-A Exception:520007");
						e.printStackTrace();
					}
					break;
				case INSTALLING:
					try {
						// 正在安装
						listener.onInstalling(pluginName);
					} catch (RemoteException e) {
						Log.e(SafFrameworkManager.TAG, "SAF-A Exception:520009");
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
			// Runs for every non-null downloader, even when listener is null.
			downloader.setListener(listener);
		}
	}
}
