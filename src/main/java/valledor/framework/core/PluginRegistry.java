/*
 * Builds its plugin list once, in the constructor, from the package manager; getPlugins returns
 * that same list rather than a copy. Each entry takes its version from PluginStatus, and recording
 * it in the store fills in its latest version.
 */
package valledor.framework.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import valledor.framework.core.status.PluginStatus;
import valledor.framework.data.PluginInfo;
import valledor.framework.data.PluginInfoStore;
import valledor.framework.util.FrameworkConfig;

/**
 * Records the installed plugins: the packages with a service or activity in
 * FrameworkConfig.categoryComponent, each under the first action of that component's filter. Each
 * is entered in the PluginInfoStore, which gives back the latest version recorded for it.
 */
public class PluginRegistry {
	private final List<PluginInfo> plugins = new ArrayList<PluginInfo>();

	public PluginRegistry(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent();
		intent.addCategory(FrameworkConfig.categoryComponent);
		// Services are listed before activities, and a component of each kind yields its own
		// entry.
		List<ResolveInfo> found = new ArrayList<ResolveInfo>(
				pm.queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER));
		// GET_RESOLVED_FILTER fills ri.filter, which the loop needs to read the action name.
		found.addAll(pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER));
		PluginInfoStore store = PluginInfoStore.getInstance(context);
		for (ResolveInfo ri : found) {
			// Components without a resolved filter, or whose filter has no action, are skipped
			// because there is no name to key them by.
			if (ri.filter == null || ri.filter.countActions() == 0) {
				continue;
			}
			String actionName = ri.filter.getAction(0);
			// The version is looked up again by action, so it is the versionCode of the first
			// service, else activity, answering that action, which can belong to a different
			// package than ri.
			PluginInfo plugin = new PluginInfo(actionName, PluginStatus.getVersion(context, actionName));
			// A ResolveInfo from queryIntentServices has serviceInfo set; one from
			// queryIntentActivities has activityInfo.
			plugin.setPackageName(ri.serviceInfo != null ? ri.serviceInfo.packageName
					: ri.activityInfo.packageName);
			// recordPlugin writes to SQLite, so constructing a registry does disk I/O on the
			// calling thread.
			store.recordPlugin(plugin);
			plugins.add(plugin);
		}
	}

	public List<PluginInfo> getPlugins() {
		return plugins;
	}
}
