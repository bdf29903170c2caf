/*
 * Callbacks the Downloader makes on the main thread; a RemoteException from either one is logged
 * and ignored.
 */
package valledor.framework.core;

import android.os.RemoteException;

/**
 * What a client hears about a plugin's download and install.
 */
public interface PluginStateListener {
	void onDownloading(String pluginName) throws RemoteException;

	void onInstalling(String pluginName) throws RemoteException;
}
