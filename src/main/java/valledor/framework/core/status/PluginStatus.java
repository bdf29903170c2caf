/*
 * Static lookups against the package manager: findPackage resolves an action to a package, and the
 * version, status and framework description build on it. getPackageList ignores its type and
 * rebuilds the plugin list through PluginRegistry, which also records each plugin in the store.
 * isCertDigestMatched compares a package's first signing certificate with a hex digest.
 */
package valledor.framework.core.status;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.security.MessageDigest;
import java.util.List;

import valledor.framework.core.PluginRegistry;
import valledor.framework.data.PluginInfo;
import valledor.framework.util.FrameworkConfig;

/**
 * The state of installed plugins and of the framework, looked up by action name in the package
 * manager.
 */
public class PluginStatus {

	/**
	 * The package of the first service, else activity, answering the action; null if none does.
	 */
	private static String findPackage(Context context, String actionName) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(actionName);
		List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
		// Services win over activities when both answer the action; within each list the package
		// manager's first match is taken.
		if (!list.isEmpty()) {
			return list.get(0).serviceInfo.packageName;
		}
		list = pm.queryIntentActivities(intent, 0);
		return list.isEmpty() ? null : list.get(0).activityInfo.packageName;
	}

	/**
	 * The versionCode of the package answering the action, -1 if none is installed.
	 */
	public static int getVersion(Context context, String actionName) {
		String packageName = findPackage(context, actionName);
		if (packageName == null) {
			// -1 is also the default latest_version in the store's plugins table.
			return -1;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * 1 if a component answers the action, 0 if none does.
	 */
	public static int getStatus(Context context, String actionName) {
		return findPackage(context, actionName) != null ? 1 : 0;
	}

	/**
	 * The framework described as a plugin: "{frameworkInterface:[version,status]}".
	 */
	public static String getFrameworkDescription(Context context) {
		PluginInfo framework = new PluginInfo(FrameworkConfig.frameworkInterface,
				getVersion(context, FrameworkConfig.frameworkInterface));
		// describePlugin formats the framework like any plugin, with -1 as its version when
		// nothing answers the framework's action.
		return PluginInfo.describePlugin(context, framework);
	}

	/**
	 * The packages an auth query of the given type names: the installed plugins (auth_plugins is
	 * the type asked for).
	 */
	public static List<PluginInfo> getPackageList(Context context, String type) {
		// type is not read, so every type gets the full list of installed plugins.
		return new PluginRegistry(context).getPlugins();
	}

	/**
	 * Whether the MD5 of the package's signing certificate, in hex, is the given digest.
	 */
	public static boolean isCertDigestMatched(Context context, String packageName, String digest) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// Only the first signature is checked, so a package with several signers matches on
			// its first one alone.
			if (info.signatures == null || info.signatures.length == 0) {
				return false;
			}
			byte[] md5 = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
			StringBuilder hex = new StringBuilder();
			for (byte b : md5) {
				// b & 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as ff with
				// two digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			// Case is ignored, so an upper-case digest matches as well.
			return hex.toString().equalsIgnoreCase(digest);
		} catch (Exception e) {
			// Any failure, including a package that is not installed, counts as no match.
			return false;
		}
	}
}
