/*
 * Holds the metadata of one plugin package, filled either from a server JSON object by fromJson or
 * rebuilt from an Android Parcel when passed between components, and renders plugin lists into
 * compact summary strings. The Parcel constructor and writeToParcel must stay in step, reading and
 * writing the same fifteen fields in the same order. The fields they skip (pending, installLater,
 * updatingProgress, timeout, md5, autoStart) come back at their declared defaults after a round
 * trip. Instances sort by actionName through compareTo.
 */
package valledor.framework.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import valledor.framework.core.status.PluginStatus;
import valledor.framework.util.Logger;

/**
 * plugin(a main app, iap or sec) info data object.
 */
public class PluginInfo implements Parcelable, Comparable {

    private static Logger logger = Logger.getLogger("PluginInfo");
    private String name = "";
    private String packageName = "";
    private String actionName = "";
    /**
     * -1 marks a version that was never set; describePlugin reports any such value as 1.
     */
    private int version = -1;
    private int latestVersion = -1;
    private String apkUrl = "";
    private String certDigest = "";
    private boolean option = false;
    private boolean enable = false;
    private boolean downloading = false;
    private String description = "";
    /**
     * 更新类型
     */
    private String updateType = "";
    private String size = "";
    private String policy = "";
    /**
     * Stays -1 unless app_policy carries a Timer entry, in which case policy also becomes "Timer".
     */
    private int timer = -1;
    private boolean pending = false;
    private boolean installLater = false;
    private int updatingProgress = 0;
    private long timeout = 0;
    private String md5 = "";
    private boolean autoStart = false;

    public PluginInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so one misplaced read would
     * shift every later field. Booleans travel as ints where only 1 means true.
     */
    public PluginInfo(Parcel in) {
        name = in.readString();
        actionName = in.readString();
        packageName = in.readString();
        setVersion(in.readInt());
        latestVersion = in.readInt();
        apkUrl = in.readString();
        certDigest = in.readString();
        option = (in.readInt() == 1);
        enable = (in.readInt() == 1);
        downloading = (in.readInt() == 1);
        description = in.readString();
        policy = in.readString();
        timer = in.readInt();
        updateType = in.readString();
        size = in.readString();
    }

    public PluginInfo(String actionName, int version) {
        this.actionName = actionName;
        setVersion(version);
    }

    /**
     * Builds "{action:[version,status],...}", looking up each status through PluginStatus. For
     * example, plugins a (version 3) and b (version -1) give "{a:[3,<status of a>],b:[-1,<status
     * of b>]}". A null or empty list yields "" rather than "{}", and names are neither quoted nor
     * escaped.
     */
    public static String buildPluginsDescription(Context context,
            List<PluginInfo> plugins) {
        if (plugins == null || plugins.isEmpty())
            return "";

        StringBuilder ret = new StringBuilder();
        ret.append('{');
        Iterator<PluginInfo> it = plugins.iterator();
        while (it.hasNext()) {
            PluginInfo plugin = it.next();
            ret.append(plugin.actionName);
            ret.append(':');
            ret.append("[");
            ret.append(plugin.getVersion());
            ret.append(",");
            ret.append(PluginStatus.getStatus(context, plugin.actionName));
            ret.append("]");
            // Adds a comma only between entries, so no trailing comma appears.
            if (it.hasNext())
                ret.append(',');
        }
        ret.append('}');

        return ret.toString();
    }

    /**
     * Emits the same single-entry format as buildPluginsDescription inside its own braces, and
     * returns "" for a null plugin.
     */
    public static String describePlugin(Context context, PluginInfo plugin) {
        if (plugin == null) {
            return "";
        }
        StringBuilder ret = new StringBuilder();
        ret.append('{');
        ret.append(plugin.actionName);
        ret.append(':');
        ret.append("[");
        // Clamps versions below 1 to 1: the default -1 and 0 both print as 1, while 5 prints as 5.
        ret.append(plugin.getVersion() >= 1 ? plugin.getVersion() : 1);
        ret.append(",");
        ret.append(PluginStatus.getStatus(context, plugin.actionName));
        ret.append("]");
        ret.append('}');

        return ret.toString();
    }

    /**
     * Produces an unquoted list such as "[pkgA,pkgB]"; a null or empty list gives "".
     */
    public static String joinPackageNames(List<PluginInfo> plugins) {
        if (plugins == null || plugins.isEmpty())
            return "";

        StringBuilder ret = new StringBuilder();
        ret.append('[');
        Iterator<PluginInfo> it = plugins.iterator();
        while (it.hasNext()) {
            PluginInfo plugin = it.next();
            ret.append(plugin.packageName);
            if (it.hasNext())
                ret.append(',');
        }
        ret.append(']');

        return ret.toString();
    }

    /**
     * Every key is optional, and an absent key leaves its field at the default. Any exception
     * stops parsing at that key and is logged, and the partly filled object is still returned.
     * Callers therefore never get null, but keys after the failing one are lost.
     */
    public static PluginInfo fromJson(JSONObject jsonObject) {
        PluginInfo pluginInfo = new PluginInfo();
        try {
            if (jsonObject.has("app_name")) {
                pluginInfo.name = jsonObject.getString("app_name");
            }
            if (jsonObject.has("app_action_name")) {
                pluginInfo.actionName = jsonObject
                        .getString("app_action_name");
            }
            if (jsonObject.has("app_package")) {
                pluginInfo.packageName = jsonObject.getString("app_package");
            }
            if (jsonObject.has("app_version")) {
                pluginInfo.setVersion(jsonObject.getInt("app_version"));
            }
            if (jsonObject.has("app_url")) {
                pluginInfo.apkUrl = jsonObject.getString("app_url");
            }
            if (jsonObject.has("app_cert_digest")) {
                pluginInfo.certDigest = jsonObject.getString("app_cert_digest");
            }
            // app_option and app_is_downloading are read as ints where only 1 means true, while
            // app_enable must be a JSON boolean.
            if (jsonObject.has("app_option")) {
                int option = jsonObject.getInt("app_option");
                pluginInfo.option = (option == 1);
            }
            if (jsonObject.has("app_enable")) {
                pluginInfo.enable = jsonObject.getBoolean("app_enable");
            }
            if (jsonObject.has("app_is_downloading")) {
                int downloading = jsonObject.getInt("app_is_downloading");
                pluginInfo.downloading = (downloading == 1);
            }
            if (jsonObject.has("app_description")) {
                pluginInfo.description = jsonObject.getString("app_description");
            }
            // The policy arrives as a string holding JSON and is parsed a second time, and only a
            // Timer key is recognised. For example, {"Timer":30} sets policy "Timer" and timer 30.
            // A malformed policy string throws here, which skips app_size, app_md5 and
            // app_update_type.
            if (jsonObject.has("app_policy")) {
                String policy = jsonObject.getString("app_policy");
                JSONObject json = new JSONObject(policy);
                if (json.has("Timer")) {
                    pluginInfo.policy = "Timer";
                    pluginInfo.timer = json.getInt("Timer");
                }
            }
            if (jsonObject.has("app_size")) {
                pluginInfo.size = jsonObject.getString("app_size");
            }
            if (jsonObject.has("app_md5")) {
                pluginInfo.md5 = jsonObject.getString("app_md5");
            }
            if (jsonObject.has("app_update_type")) {
                pluginInfo.updateType = jsonObject.getString("app_update_type");
            }
        } catch (Exception e) {
            Log.e("PluginInfo", "SAF-A Exception:540001");
            e.printStackTrace();
        }
        return pluginInfo;
    }

    /**
     * Uses plain String.compareTo, so the ordering is case-sensitive and lexicographic; a null
     * actionName on either side throws NullPointerException.
     */
    public int compareActionName(PluginInfo plugin) {
        return this.actionName.compareTo(plugin.actionName);
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getCertDigest() {
        return certDigest;
    }

    public String getName() {
        return name;
    }

    public String getActionName() {
        return actionName;
    }

    public String getPolicy() {
        return policy;
    }

    public String getUpdateType() {
        return updateType;
    }

    public String getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    @Override
    public int compareTo(Object plugin) {
        // Because of the raw Comparable cast, comparing against anything other than a PluginInfo
        // throws ClassCastException.
        return compareActionName((PluginInfo) plugin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    public int getTimer() {
        return timer;
    }

    public void setInstallLater(boolean installLater) {
        this.installLater = installLater;
    }

    public void setLatestVersion(int latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isInstallLater() {
        return installLater;
    }

    public boolean isOption() {
        return option;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Leaves out policy, timer, md5, autoStart and pending.
        return "PluginInfo [app_name=" + name + ", app_action_name="
                + actionName + ", app_package=" + packageName
                + ", app_version=" + version + ", app_version_latest="
                + latestVersion + ", app_apk=" + apkUrl + ", app_size=" + size
                + ", app_update_type=" + updateType + ", app_cert_digest="
                + certDigest + ", app_option=" + option + ", app_enable="
                + enable + ", app_is_downloading=" + downloading
                + ", app_description=" + description + ", installLater="
                + installLater + ", updatingProgress=" + updatingProgress
                + ", timeout=" + timeout + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the same order as the Parcel constructor.
        dest.writeString(name);
        dest.writeString(actionName);
        dest.writeString(packageName);
        dest.writeInt(getVersion());
        dest.writeInt(latestVersion);
        dest.writeString(apkUrl);
        dest.writeString(certDigest);
        dest.writeInt(option ? 1 : 0);
        dest.writeInt(enable ? 1 : 0);
        dest.writeInt(downloading ? 1 : 0);
        dest.writeString(description);
        dest.writeString(policy);
        dest.writeInt(timer);
        dest.writeString(updateType);
        dest.writeString(size);
    }

    /**
     * Android finds this static field by its name CREATOR when unparcelling, so the name must not
     * change.
     */
    public static final Parcelable.Creator CREATOR = new PluginInfoCreator();
}
