/*
 * Static helpers with no shared mutable state, used around a payment component. They check whether
 * two companion packages are installed and meet minimum versions, with compareVersion doing the
 * numeric comparison. Other helpers read or create identifiers persisted through StoreUtils, parse
 * content-type headers, and report the active network type. getUserAgent builds a user-agent
 * string from the OS release, the kernel version parsed from /proc/version, the locale and the
 * screen size. retrieveApkFromAssets copies an asset to a file path, and installApk makes a file
 * world-readable before handing it to the package installer.
 */
package com.alipay.android.app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Minimum version the MSP package must reach for isLatestMspVersion to return true.
     */
    private static final String MSP_VERSION = "5.0.0";
    /**
     * Minimum versionName the client package must reach for isExistClient; it is compared segment
     * by segment through compareVersion.
     */
    private static final String ALIPAY_VERSION = "7.0.0.0602";
    private static final String MSP_PACKAGE_NAME = "com.alipay.android.app";
    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";


    /**
     * 两个版本号进行比较大小(u3.1.0.103, t3.1.0.0)，按点分段逐段比较，
     * 返回第一个不同段的差值（srcVersion > destVersion 为正，小于为负，相等为 0）
     *
     * @param srcVersion  源版本号
     * @param destVersion 目标版本号
     * @return 比较结果
     */
    public static int compareVersion(String srcVersion, String destVersion) {
        int ret = 0;
        List<String> srcs = new ArrayList<String>();
        List<String> dests = new ArrayList<String>();

        String regExp = "\\.";
        // A letter prefix, as in "u3.1.0.103", is not part of the number.
        srcs.addAll(Arrays.asList(srcVersion.replaceFirst("^[A-Za-z]+", "").split(regExp)));
        dests.addAll(Arrays.asList(destVersion.replaceFirst("^[A-Za-z]+", "").split(regExp)));

        int maxCount = Math.max(srcs.size(), dests.size());
        while (srcs.size() < maxCount) {
            srcs.add("0");
        }

        while (dests.size() < maxCount) {
            dests.add("0");
        }

        for (int i = 0; i < maxCount; i++) {
            if (Integer.parseInt(srcs.get(i)) != Integer.parseInt(dests.get(i))) {
                ret = Integer.parseInt(srcs.get(i))
                        - Integer.parseInt(dests.get(i));
                break;
            }
        }
        return ret;
    }

    /**
     * 判断是否存在MSP PlatForm
     *
     * @param pContext 调用该方法的Activity Context
     * @return 如果本地已经存在MSP安装包则返回true，反之返回false
     */
    public static boolean isExistMsp(Context pContext) {
        // result
        boolean isExist = false;

        try {
            // 判断MSP_PACKAGE_NAME
            // 如果能获取到,则说明本地已经安装
            final PackageInfo info = pContext.getPackageManager()
                    .getPackageInfo(MSP_PACKAGE_NAME,
                            PackageManager.GET_META_DATA);

            // Existence only; unlike isLatestMspVersion, no version check is made here.
            if (null != info) {
                isExist = true;
            }
        } catch (PackageManager.NameNotFoundException err) {
        }

        // ret result
        return isExist;
    }

    /*
     * 判断是否存在客户端
     * 客户端版本不低于 7.0.0.0602 时返回 true
     */
    public static boolean isExistClient(Context pContext) {
        // result
        boolean isExist = false;

        try {
            /**判断客户端的版本*/
            final PackageInfo info = pContext.getPackageManager()
                    .getPackageInfo(ALIPAY_PACKAGE_NAME,
                            PackageManager.GET_META_DATA);

            if (null != info) {
                // versionName is compared per numeric segment. A missing package lands in the
                // catch and leaves the result false.
                if (compareVersion(info.versionName, ALIPAY_VERSION) >= 0) {
                    isExist = true;
                }

            }
        } catch (PackageManager.NameNotFoundException err) {

        }

        // ret result
        return isExist;
    }

    /**
     * True only when the MSP package is installed and its versionName compares at or above
     * MSP_VERSION. A missing package is caught and leaves the result false.
     */
    public static boolean isLatestMspVersion(Context pContext) {
        // result
        boolean canUse = false;

        try {
            final PackageInfo info = pContext.getPackageManager()
                    .getPackageInfo(MSP_PACKAGE_NAME, PackageManager.GET_META_DATA);

            // 当前版本大于或者等于目标兼容版本则可以使用
            if (compareVersion(info.versionName, MSP_VERSION) >= 0) {
                canUse = true;
            }
        } catch (PackageManager.NameNotFoundException err) {

        }
        return canUse;
    }

    // 获取设备的 ANDROID_ID
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static String getClientId(Context pContext) {

        return Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * 获取 TID
     */
    public static String getAlixTid(Context context) {
        String tid = "";
        // The stored value is empty when it is null or "", and the method then returns "" rather
        // than null.
        if (!isEmpty4AlixTid(context)) {

            tid = StoreUtils.getValue(context, "alix_tid");
        }
        return tid;
    }

    /**
     * 判断 TID 是否为空
     */
    public static boolean isEmpty4AlixTid(Context context) {
        // The value is read again here, so getAlixTid makes two StoreUtils reads per call.
        return TextUtils.isEmpty(StoreUtils.getValue(context, "alix_tid"));
    }


    /**
     * 获取 Client Key
     */
    public static String getClientKey(Context pContext) {
        // 获取先前存放的key
        String keyStore = StoreUtils.getValue(pContext, "client_key");

        // key生成规则
        // 如果本地没有进行过存储或者存储失败则本地生成并且进行持久化
        if (TextUtils.isEmpty(keyStore)) {
            // 以 10位数字存储 key
            StringBuilder keyBuilder = new StringBuilder();

            // 随机生成 0-9
            SecureRandom random = new SecureRandom();
            int length = 10;
            while (length-- > 0) {
                // Each pass appends one digit from 0 to 9, giving ten characters. Leading zeros
                // are kept because the key stays a string.
                keyBuilder.append(random.nextInt(10));
            }

            // 转换为字符串
            keyStore = keyBuilder.toString();

            // 进行持久化
            StoreUtils.putValue(pContext, "client_key", keyStore);
        }

        // 返回生成的key
        return keyStore;
    }

    /**
     * 获取ContentType字符串中的<br> 如果解析出错,则将返回原始字符串<br>
     * 比如contentType为text/xml; charset=utf-8返回的就是text/xml<br> 如果此字符串中不包括用分号隔开的<br>
     * 比如contentType为text/xml返回的就是text/xml<br>
     *
     * @return ContentType字符串中的ContentType
     */
    public static String getContentType(String acontentType) {
        String contentType = acontentType;

        // 取得服务器端发送来的数据类型.
        int index = contentType.indexOf(";");
        // The check uses index > 0, so a value that starts with ";" is returned whole;
        // "text/html;x" becomes "text/html". A null argument throws NullPointerException.
        if (index > 0) {
            contentType = contentType.substring(0, index);
        }

        // 完成
        return contentType;
    }

    /**
     * 是否是2g网络
     */
    public static boolean is2G(Context context) {
        NetConnectionType nct = getNetConnectionType(context);

        // Codes other than 1, 2 and 4, including whatever codes the NONE and WIFI results carry,
        // return false.
        switch (nct.getCode()) {
            case 1: // GPRS
            case 2: // EDGE
            case 4: // CDMA
                return true;
            default:
                return false;
        }
    }

    public static PackageInfo getApkInfo(Context context, String pFileName) {
        final PackageManager pm = context.getPackageManager();

        // Reads package metadata from an archive on disk without installing it; PackageManager
        // returns null if the file cannot be parsed.
        return pm.getPackageArchiveInfo(pFileName, PackageManager.GET_META_DATA);
    }

    /**
     * 安装APK
     */
    public static void installApk(Activity context, String pFileName) {
        chmod("644", pFileName);

        Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the installer in its own task.
        installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installApkIntent.setDataAndType(Uri.parse("file://" + pFileName), "application/vnd.android.package-archive");

        context.startActivity(installApkIntent);
    }

    /**
     * 通过执行 chmod 命令将传入文件unix权限设置为参数perms指定权限
     *
     * @param perms    指定权限
     * @param fileName 文件名
     */
    public static void chmod(String perms, String fileName) {
        try {
            String[] command = { "chmod", perms, fileName };
            Runtime runtime = Runtime.getRuntime();
            // Returns once the file has its permissions; destroy closes the process's streams.
            Process process = runtime.exec(command);
            // waitFor blocks the calling thread until chmod exits. Any failure is only printed, so
            // callers get no signal that permissions were unchanged.
            process.waitFor();
            process.destroy();
        } catch (final Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * 获取格式化的内核版本信息
     */
    public static String getFormattedKernelVersion() {
        String procVersionStr;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(
                    "/proc/version"), 256);
            try {
                // Only the first line of /proc/version is parsed.
                procVersionStr = reader.readLine();
            } finally {
                reader.close();
            }

            final String PROC_VERSION_REGEX = "\\w+\\s+" + /* ignore: Linux */
                    "\\w+\\s+" + /* ignore: version */
                    "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                    "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (user@host) */
                    "\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + /* ignore: (gcc ..) */
                    "([^\\s]+)\\s+" + /* group 3: #26 */
                    "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                    "(.+)"; /* group 4: date */

            Pattern p = Pattern.compile(PROC_VERSION_REGEX);
            Matcher m = p.matcher(procVersionStr);

            // On success the result has three lines: the version, then user@host and the build
            // number, then the date. Example: "Linux version 2.6.22-omap1 (user@host) (gcc ...)
            // #26 PREEMPT date" gives "2.6.22-omap1\nuser@host #26\ndate".
            if (!m.matches()) {
                return "Unavailable";
            } else if (m.groupCount() < 4) {
                return "Unavailable";
            } else {
                return (new StringBuilder(m.group(1)).append("\n")
                        .append(m.group(2)).append(" ").append(m.group(3))
                        .append("\n").append(m.group(4))).toString();
            }
        } catch (IOException e) {
            // Read failures give the same "Unavailable" text as a line that does not match.
            return "Unavailable";
        }
    }

    /**
     * 获取内核版本号
     */
    public static String getKernelVersion(Context c) {
        String fmtKernelVersion = getFormattedKernelVersion();
        // 获得版本号
        String resultVersion = "";

        // 查看 - 是否存在
        int index = fmtKernelVersion.indexOf("-");
        // Cutting at the first "-" and then at the first newline leaves the bare version, so
        // "2.6.22-omap1\n..." becomes "2.6.22" and the result is "Linux 2.6.22". An unavailable
        // kernel string becomes "Linux Unavailable".
        if (index != -1) {
            fmtKernelVersion = fmtKernelVersion.substring(0, index);
        }

        // 查看 \n 是否存在
        index = fmtKernelVersion.indexOf("\n");
        if (index != -1) {
            fmtKernelVersion = fmtKernelVersion.substring(0, index);
        }

        // 重新处理
        resultVersion = "Linux " + fmtKernelVersion;

        // 完成
        return resultVersion;
    }

    /**
     * 获取操作系统信息
     */
    private static String getOsInfo(Context c) {
        String strBuildVersion = "Android " + Build.VERSION.RELEASE;
        return strBuildVersion;
    }

    /**
     * 获取默认locale信息
     */
    public static String getDefaultLocale(Context c) {
        // Locale.toString gives the language and country joined by an underscore, such as "en_US".
        return c.getResources().getConfiguration().locale.toString();
    }


    public static DisplayMetrics getDisplayMetrics(Context c) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) c
                .getSystemService(Context.WINDOW_SERVICE);
        // Fills the metrics of the default display of the WindowManager obtained from the passed
        // context.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution(Context c) {
        DisplayMetrics dm = getDisplayMetrics(c);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Width comes first, for example "1080*1920". The numbers are the pixel sizes the display
        // reports at the time of the call.
        String strScreenResolution = screenWidth + "*" + screenHeight;
        return strScreenResolution;
    }

    public static String getUserAgent(Context context) {
        // Result shape: " (Android <release>;Linux <kernel>;<locale>;;<width>*<height>)(sdk
        // android)". The field between the two semicolons is always empty, and the leading space
        // is part of the string.
        return " (" + getOsInfo(context) + ";" + getKernelVersion(context)
                + ";" + getDefaultLocale(context) + ";;"
                + getScreenResolution(context) + ")(sdk android)";
    }

    public static NetConnectionType getNetConnectionType(Context context) {
        // 获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetConnectionType nct = NetConnectionType.NONE;

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, which leaves the result
        // NONE. Network types other than mobile and Wi-Fi also stay NONE.
        if (activeNetworkInfo != null
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // On mobile networks the subtype, not the type, picks the constant. is2G then reads
            // its code.
            nct = NetConnectionType.getTypeByCode(activeNetworkInfo
                    .getSubtype());
        } else if (activeNetworkInfo != null
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            nct = NetConnectionType.WIFI;
        }

        return nct;
    }

    public static String getCharset(String pContentType) {
        String charset = null;

        String key = "charset=";
        // The search is case-sensitive, so "Charset=" is not found. The value is returned
        // untrimmed: "text/xml; charset=utf-8; x" gives "utf-8", and a missing key gives null.
        int start = pContentType.indexOf(key);
        if (start != -1) {
            start += key.length();
            int end = pContentType.indexOf(";", start);

            if (end != -1) {
                charset = pContentType.substring(start, end);
            } else {
                charset = pContentType.substring(start);
            }
        }

        return charset;
    }

    public static boolean retrieveApkFromAssets(Context context, String fileName, String path) {
        boolean bRet = false;

        try {
            InputStream is = context.getAssets().open(fileName);

            File file = new File(path);

            // createNewFile leaves an existing file in place, but FileOutputStream then truncates
            // it, so an earlier copy is overwritten.
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);

            byte[] temp = new byte[1024];
            int i = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }

            fos.close();
            is.close();

            // True only after every byte is written and both streams are closed. Any IOException
            // along the way returns false.
            bRet = true;
        } catch (IOException e) {
            bRet = false;

            e.printStackTrace();
        }

        return bRet;
    }

}
