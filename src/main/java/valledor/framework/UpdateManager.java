/*
 * Asks a server for plugin updates and package authorization, and acts on the answers. Each start
 * method builds a CheckUpdateTask. Its onPreExecute adds an "avp" or "packages" parameter chosen
 * by the request type, and the task sends to the check or auth URL. The reply is parsed into
 * PluginInfo objects, package signatures are saved, and the list reaches the UpdateCallback along
 * with the type. pickPluginsUpdate compares such a list with local records, writes newer versions
 * to the info store and starts the download service where needed.
 */
package valledor.framework;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import valledor.framework.util.FrameworkConfig;
import valledor.framework.util.Logger;
import valledor.framework.core.PluginRegistry;
import valledor.framework.core.status.PluginStatus;
import valledor.framework.core.task.HttpTask;
import valledor.framework.data.PluginInfo;
import valledor.framework.data.PluginInfoStore;

public class UpdateManager {
    private final static String TAG = "UpdateManager";
    private final static Logger logger = Logger.getLogger(UpdateManager.class.getSimpleName());

    private Context context;
    private PluginInfoStore infoStore;

    /**
     * Request types; each selects which parameter onPreExecute adds and is handed back unchanged
     * in onUpdateResult.
     */
    public static String typeFramework = "framework";
    public static String typePlugins = "plugins";
    public static String typeAll = "all";
    public static String typeAuthFramework = "auth_framework";
    public static String typeAuthPlugins = "auth_plugins";
    public static String typeAuthApk = "auth_apk";

    public UpdateManager(Context context) {
        logger.debug("UpdateManager() ----------------");
        this.context = context;
        // The context is kept for the store lookups and for every task this instance starts.
        this.infoStore = PluginInfoStore.getInstance(context);
    }

    /**
     * 对比本地插件信息和远端更新信息
     */
    public static List pickPluginsUpdate(Context context,
                                               Map localInfos,
                                               List updateInfos) {

        // localInfos is keyed by action name. An update is skipped when no local entry has its
        // action name or its version is not above the local one: local 3 with update 3 is skipped,
        // with update 4 it goes on.
        logger.debug("pickPluginsUpdate...start");
        PluginInfo localInfo = null;
        List pickedList = new ArrayList();
        new PluginRegistry(context);
        PluginInfoStore infoStore = PluginInfoStore.getInstance(context);
        for (Iterator it = updateInfos.iterator(); it.hasNext(); ) {
            PluginInfo updateInfo = (PluginInfo) it.next();
            localInfo = (PluginInfo) localInfos.get(updateInfo.getActionName());
            if (localInfo == null) {
                continue;
            }
            if (updateInfo.getVersion() <= localInfo.getVersion()) {
                continue;
            }


            // The local version is stored as current and the remote one as newest; only a positive
            // affected-row count lets the plugin be picked below.
            long cntLines = infoStore.updatePluginInfo(updateInfo.getName(), updateInfo.getActionName(), updateInfo.getPackageName(),
                    localInfo.getVersion(),updateInfo.getVersion(), updateInfo.getUpdateType(),updateInfo.getDescription(),
                    updateInfo.getApkUrl(),updateInfo.getCertDigest(),updateInfo.getMd5(),updateInfo.getSize());
            logger.debug("after update database, affected rows:" + cntLines + ",ActionName:" + updateInfo.getActionName());

            if (cntLines > 0) {
                // Example: local latest 4, update 5 starts a download and raises the latest on the
                // same object held in localInfos to 5. A second update 5 then takes the else
                // branch and downloads only for auto-start plugins.
                if (updateInfo.getVersion() > localInfo.getLatestVersion()) {
                    startDownloadService(context, updateInfo.getVersion(), updateInfo.getActionName());
                    localInfo.setLatestVersion(updateInfo.getVersion());
                    logger.debug("localInfo setlatest version:" + updateInfo.getVersion());
                } else {
                    if (localInfo.isAutoStart()) {
                        startDownloadService(context, updateInfo.getVersion(), updateInfo.getActionName());
                    }
                }
                // The picked list holds the local objects, not the remote ones.
                pickedList.add(localInfo);
            }
        }

        return pickedList;
    }

    /**
     * The service is started through an implicit action intent. It receives the values in the
     * "version" and "pluginname" extras; pluginname is the action name, by which the service
     * finds the plugin's downloader.
     */
    private static void startDownloadService(Context context, int versionCode, String pluginName) {
        Intent intent = new Intent(
                "valledor.framework.ACTION_START_DOWNLOAD");
        intent.putExtra("version", versionCode);
        intent.putExtra("pluginname", pluginName);
        context.startService(intent);

    }



    /**
     * onUpdateResult gets the request type and the parsed list, which is empty for an empty reply;
     * onError gets the message of a parse failure.
     */
    public interface UpdateCallback {
         public void onUpdateResult(String type, ArrayList pluginList);

         public void onError(String error);
    }

    /**
     * One task per request. pkgName is used only by auth_apk and pluginList only by
     * auth_framework; auth_plugins reads its packages from PluginStatus instead.
     */
    private class CheckUpdateTask extends HttpTask {

        private UpdateCallback listener = null;
        private String pkgName = null;
        private String type = typeFramework;
        private List pluginList = null;

        CheckUpdateTask(String type, String pkgName, UpdateCallback listener) {
            super("CheckApkUpdateTask...start", context);
            this.type = type;
            this.listener = listener;
            this.pkgName = pkgName;
        }

        CheckUpdateTask(String type, List pluginList, UpdateCallback listener) {
            super("CheckApkUpdateTask...start", context);
            this.type = type;
            this.listener = listener;
            this.pluginList = pluginList;
        }

        CheckUpdateTask(String type, UpdateCallback listener) {
            super("CheckUpdate", context);
            this.type = type;
            this.listener = listener;
        }

        protected void handleResult(String result) {
            logger.debug("onPostExecute....result: " + result);
            ArrayList infoList = new ArrayList();
            // A null or empty reply skips parsing and is reported as a success with an empty list.
            if (!TextUtils.isEmpty(result)) {
                try {
                    // Text before the first '[' is dropped, so "ok[{...}]" parses as "[{...}]".
                    // With no '[' the index is -1, substring throws, and the catch below handles
                    // it.
                    int start = result.indexOf("[");
                    PluginInfoStore infoStore = PluginInfoStore.getInstance(context);
                    JSONArray array = new JSONArray(result.substring(start));
                    for (int i = 0; i < array.length(); i++) {
                        PluginInfo updateInfo = PluginInfo.fromJson(array
                                .getJSONObject(i));
                        // Signatures are saved as each entry is parsed, so one that is saved stays
                        // saved even if a later entry fails.
                        if (!TextUtils.isEmpty(updateInfo.getPackageName())) {
                            infoStore.saveSignature(updateInfo.getPackageName(), updateInfo.getCertDigest());
                        }
                        infoList.add(updateInfo);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "SAF-A Exception:530001");
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                    // The base post step runs on both the error and success paths.
                    super.onPostExecute(result);
                    return;
                }

            }

            if (listener != null) {
                listener.onUpdateResult(type, infoList);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The task result is taken as the reply string.
            handleResult((String) result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            logger.debug("CheckApkUpdateTask.onPreExecute");
            // The framework type always adds avp, even when the description is empty; plugins and
            // all build the same description of installed plugins and add it only when non-empty.
            if (TextUtils.equals(typeFramework, type)) {
                String param = PluginStatus.getFrameworkDescription(context);
                logger.debug("pre exec for framework.json:" + param);
                addParam("avp", param);

            } else if (TextUtils.equals(typePlugins, type)) {
                List pluginList = SafFrameworkManager.getInstalledPlugins(context);
                String param = PluginInfo.buildPluginsDescription(context,
                        pluginList);
                logger.debug("pre exec for plugin.json:" + param);
                if (!TextUtils.isEmpty(param)) {
                    addParam("avp", param);
                }


            } else if (TextUtils.equals(typeAll, type)) {
                List pluginList = SafFrameworkManager.getInstalledPlugins(context);
                String param = PluginInfo.buildPluginsDescription(context, pluginList);
                logger.debug("pre exec for all.json:" + param);
                if (!TextUtils.isEmpty(param)) {
                    addParam("avp", param);
                }
            } else if (TextUtils.equals(typeAuthFramework, type)) {
                String param = PluginInfo.joinPackageNames(pluginList);
                logger.debug("pre exec for auth framework.json: " + param);
                if (!TextUtils.isEmpty(param)) {
                    addParam("packages", param);
                }
            } else if (TextUtils.equals(typeAuthApk, type)) {
                logger.debug("pkgName: " + pkgName);
                if (!TextUtils.isEmpty(pkgName)) {
                    // A single package is sent in brackets, so "com.x" becomes "[com.x]".
                    addParam("packages", "[" + pkgName + "]");
                }
            } else if (TextUtils.equals(typeAuthPlugins, type)) {
                // The list passed to startQueryAuthTask is ignored for this type.
                List packagelist = PluginStatus.getPackageList(context, type);
                String param = PluginInfo.joinPackageNames(packagelist);
                logger.debug("pre exec for auth plugins.json:" + param);
                if (!TextUtils.isEmpty(param)) {
                    addParam("packages", param);
                }

            }
        }
    }

    /**
     * An empty type starts nothing. Any non-empty type goes to the auth URL, and its handling is
     * chosen in onPreExecute.
     */
    public void startQueryAuthTask(String typeAuth, List packageList, UpdateCallback listener) {
        logger.debug("startQueryAuthTask...start");
        if (!TextUtils.isEmpty(typeAuth)) {
            new CheckUpdateTask(typeAuth, packageList, listener).execute(FrameworkConfig.authUrl);
        }

    }

    /**
     * An empty package name starts nothing, and no callback is made.
     */
    public void startQueryApkAuthTask(String pkgName, UpdateCallback listener) {
        logger.debug("startQueryApkAuthTask...start, pkgName: " + pkgName);
        if (!TextUtils.isEmpty(pkgName)) {
            new CheckUpdateTask(typeAuthApk, pkgName, listener).execute(FrameworkConfig.authUrl);
        }

    }

    /**
     * Always starts an "all" query against the check URL, with no precondition.
     */
    public void startQueryAllUpdateTask(UpdateCallback listener) {
        logger.debug("startQueryAllUpdateTask...start");
        new CheckUpdateTask(typeAll, listener).execute(FrameworkConfig.checkUrl);

    }
}
