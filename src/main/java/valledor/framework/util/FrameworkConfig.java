/*
 * Keeps process-wide settings as public static mutable fields: switches, server locations,
 * package, action and category names used for intents and binding, and build-type labels. Any
 * class may read or reassign them at run time. The derived URLs are computed only once, at class
 * initialisation.
 */
package valledor.framework.util;

/**
 * 框架配置信息。
 */
public class FrameworkConfig {
    /**
     * 框架运行开关
     */
    public static boolean enabled = true;

    // 测试模式开关
    public static boolean testMode = false;

    // cookie
    public static String cookie = "";

    // userid
    public static String userId = "";

    // 服务器地址
    public static String serverHost = "http://203.0.113.10/";
    // 服务器更新模块路径
    public static String checkPath = "SAFUpgradeServer/check";
    /**
     * Path of the authorisation endpoint, joined to serverHost to form authUrl.
     */
    public static String authPath = "SAFUpgradeServer/auth";

    /**
     * Fields initialise in textual order, so serverHost and the paths must be declared above these
     * lines. Because the join happens once at class load, reassigning serverHost or checkPath
     * later leaves checkUrl and authUrl unchanged.
     */
    public static String checkUrl = serverHost + checkPath;
    public static String authUrl = serverHost + authPath;

    // 安全模块包名
    public static String securityAgentPackage = "saf.cmcc.security.agent";
    // 计费BIND组件名称
    public static String purchaseBindAction = "com.aspire.purchaseservice.BIND";
    // 框架Interface
    public static String frameworkInterface = "valledor.framework.sdk.ISAFFramework";
    // 框架Servic类名
    public static String frameworkManagerClass = "valledor.framework.SafFrameworkManager";
    // APK编译类型
    public static String buildTest = "test";
    /**
     * Compared against the build type to tell test builds from release builds.
     */
    public static String buildRelease = "release";
    // 支付组件名称
    public static String iapApkName = "IABServices.apk";
    /**
     * Package name of the payment service component.
     */
    public static String iapServicePackage = "mm.purchasesdk.iapservice";
    // 安装组件类名
    public static String actionToInstall = "valledor.framework.ACTION_TO_INSTALL";
    public static String actionToInstallIap = "valledor.framework.ACTION_TO_INSTALL_IAP";
    /**
     * Install target value meaning both components rather than one.
     */
    public static String installBoth = "both";

    /**
     * Actions broadcast when a network error hits the payment component or the framework, one
     * action for each.
     */
    public static String actionNetworkErrorIap = "valledor.framework.ACTION_NETWORK_ERROR_IAP";
    public static String actionNetworkErrorFramework = "valledor.framework.ACTION_NETWORK_ERROR_FRAMEWORK";

    /**
     * category name for component startup action
     */
    public static String categoryComponent = "android.intent.category.VALLEDOR.COMPONENT";
    /**
     * action name for purchase service to bind to framework service, which is
     * used to keep framework being alive
     */
    public static String purchaseServiceBindAction = "com.aspire.purchaseservice.BIND";

    /**
     * the system category name which is used to bind to framework service
     * together with a action name
     */
    public static String categoryDefault = "android.intent.category.DEFAULT";

    /**
     * 管理服务器地址
     */
    public static String managerServerUrl = "http://manager.example/SAFManagerServer/";
    /**
     * Fallback manager server; it starts with the same value as managerServerUrl until reassigned.
     */
    public static String managerServerBackupUrl = "http://manager.example/SAFManagerServer/";
}
