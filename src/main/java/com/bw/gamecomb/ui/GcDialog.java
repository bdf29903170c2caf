/*
 * Shows a web page inside a dialog and lets that page drive the game SDK through a JavaScript
 * object named "android". The page reads ids, session values and stored preferences through the
 * bridge, and reports login and charge results that the bridge turns into PayManager messages.
 * Native payments are built from a channel name and hex-encoded JSON and run on the activity's UI
 * thread, and their callback feeds back into the same charge-result path. The web view is only
 * built in onCreate. Every exit path (close button, back key, close URLs, load errors) goes
 * through close(), which may notify PayManager before cancelling.
 */
package com.bw.gamecomb.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.gamecomb.PayManager;
import com.bw.gamecomb.chanyou.GameCombCode;
import com.bw.gamecomb.codec.HexCodec;
import com.bw.gamecomb.util.Logger;
import com.bw.gamecomb.util.Prefs;
import com.bw.gamecomb.pay.AliPayChannel;
import com.bw.gamecomb.pay.BasePay;
import com.bw.gamecomb.pay.LakalaPay;
import com.bw.gamecomb.pay.PayPalPay;
import com.bw.gamecomb.pay.PayRouter;
import com.bw.gamecomb.pay.UppayPay;
import com.bw.gamecomb.lite.util.ChannelHelper;

import org.json.JSONObject;

public class GcDialog extends Dialog {
	/**
	 * When true a title bar with the page title and a close button is built; otherwise titleText
	 * stays null and title updates are skipped.
	 */
	final boolean showTitleBar;
	/**
	 * When true, pressing back with history left lets the page's own onBackPressed function handle
	 * it first.
	 */
	final boolean jsBackEnabled;
	/**
	 * When true, close() sends GC_SDK_CLOSED before cancelling the dialog.
	 */
	final boolean notifyOnClose;
	private WebView webView;
	private WebViewClient webViewClient;
	private LinearLayout contentLayout;
	private RelativeLayout titleBar;
	private TextView titleText;
	/**
	 * Page loaded at creation; its host also decides which later links stay inside this web view.
	 */
	private String url;
	private Activity activity;

	private class AndroidBridge {
		/**
		 * Bundle results go through sendMessage and string results through sendError; the overload
		 * is chosen by argument type, which is why null arguments are cast.
		 */
		void dispatchCallback(int msgId, Bundle bundle)
		{
			PayManager.getInstance().sendMessage(msgId, bundle);
		}
		
		void dispatchCallback(int msgId, String msg) {
			PayManager.getInstance().sendError(msgId, msg);
		}
		@JavascriptInterface
		public String aid() {
			return ChannelHelper.getAid();
		}

		@JavascriptInterface
		public String backUrl() {
			// Navigation to this address is caught by GcWebViewClient and closes the dialog.
			return "http://sdkwebviewclose.example";
		}

		@JavascriptInterface
		public String cid() {
			return PayManager.getInstance().getChannelId();
		}

		@JavascriptInterface
		public void downloadAndInstall(String msg, String url) {
			Logger.info("downloadAndInstall: " + url + "-->" + msg);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			getContext().startActivity(intent);
		}

		@JavascriptInterface
		public String get(String key) {
			// Reads the same preference store that set() writes.
			return Prefs.getString(getContext(), key, "");
		}

		@JavascriptInterface
		public String gid() {
			return PayManager.getInstance().getGameId();
		}

		// 充值结果通知
		@JavascriptInterface
		public void notifyChargeResult(String bwOrderId, int resultCode,
				String msg) {
			Logger.info("notifyChargeResult: " + bwOrderId + "-->" + resultCode
					+ ":" + msg);
			// Codes map to callbacks: 0 is charge success and 92 is cancel, both carrying the
			// order id; 28 and 29 are consume success and fail with no data; anything else is
			// charge fail with the page's message, e.g. code 92 for order A1 sends
			// GC_CHARGE_CANCEL with bwOrderId A1.
			switch (resultCode) {
			case 0: // 0:成功
			{
				// Drops the stored entry for this order once it succeeds.
				Prefs.remove(getContext(), "bwOrderId:"+bwOrderId);
				Bundle bundle = new Bundle();
				bundle.putString("bwOrderId", bwOrderId);
				dispatchCallback(GameCombCode.GC_CHARGE_SUCCESS, bundle);
			}
				break;
			case 28:
				dispatchCallback(GameCombCode.GC_CONSUME_SUCCESS, (Bundle)null);
				break;
			case 29:
				dispatchCallback(GameCombCode.GC_CONSUME_FAIL, (Bundle)null);
				break;
			case 92:
			{
				Bundle bundle = new Bundle();
				bundle.putString("bwOrderId", bwOrderId);
				dispatchCallback(GameCombCode.GC_CHARGE_CANCEL, bundle);
			}
				break;
			default: // 其他支付失败状态
			{
				Prefs.remove(getContext(), "充值失败:"+resultCode);
				dispatchCallback(GameCombCode.GC_CHARGE_FAIL, msg);
			}
				break;
			}
		}

		// 登录结果通知
		@JavascriptInterface
		public void notifyLoginResult(int resultCode, String msg,
				String userId, String userNumId, String sign, String token) {
			Logger.info("notifyLoginResult: " + userId + "-->" + resultCode
					+ ":" + msg + ":" + userNumId);
			// 0 is success; 11, 12 and 13 map to not-exist, wrong-password and frozen errors
			// carrying the page's message; any other code becomes GC_ERROR_EXCEPTION.
			switch (resultCode) {
			case 0: // 成功
			{
				// 保存账号相关数据到本地
				Prefs.remove(getContext(), "userId:"+userId+
						"\n userNumId:"+userNumId+
						"\n sign:"+sign);
				Bundle bundle = new Bundle();
				// These SDK.* keys are what GcSession.getUserId, getUserNumId and getToken read
				// back, so the bridge's un, uid and token return these values after a login.
				bundle.putString("SDK.userId"
						, userId);
				bundle.putString("SDK.userNumId"
						, userNumId);
				bundle.putString("SDK.token"
						, token);
				Prefs.saveBundle(getContext(), bundle);
				// The same bundle is reused for the callback, so it is cleared first; the callback
				// then carries sign but not the token.
				bundle.clear();
				
				// 保存其他数据到Bundle
				bundle.putString("userId", userId);
				bundle.putString("userNumId", userNumId);
				bundle.putString("sign", sign);
				dispatchCallback(GameCombCode.GC_LOGIN_SUCCESS, bundle);
			}
				break;
			case 11:
				dispatchCallback(GameCombCode.GC_LOGIN_NOT_EXIST, msg);
				break;
			case 12:
				dispatchCallback(GameCombCode.GC_LOGIN_PASSWORD_ERROR, msg);
				break;
			case 13:
				dispatchCallback(GameCombCode.GC_LOGIN_FREEZED, msg);
				break;
			default:
			{
				Prefs.remove(getContext(), "登陆失败code:"+resultCode);
				dispatchCallback(GameCombCode.GC_ERROR_EXCEPTION, msg);
			}
				break;
			}
		}

		@JavascriptInterface
		public void set(String key, String value) {
			Prefs.putString(getContext(), key, value);
		}

		// 用于javascript调试
		@JavascriptInterface
		public void showHTML(String url, String html) {
			Logger.info("URL-->" + url);
			Logger.info("HTML-->" + html);
		}

		// 浏览器支付
		@JavascriptInterface
		public void startBrowserPayment(String execStr, String bwOrderId,
				String url) {
			// The page passes the target url hex-encoded.
			final String decodedUrl = HexCodec.decode(url);
			Activity activity = GcDialog.this.activity;
			
			Logger.info("startBrowserPayment: " + bwOrderId + "-->" + url);
			
			// Reports the charge as successful before the browser opens, which removes the stored
			// order entry and sends GC_CHARGE_SUCCESS.
			notifyChargeResult(bwOrderId, 0, null);
			
			// Bridge calls arrive off the UI thread, so the new dialog is created through
			// runOnUiThread.
			if (activity instanceof Activity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GcDialog.this.startBrowser(decodedUrl);
					}
				});
			} else {
				GcDialog.this.startBrowser(decodedUrl);
			}
		}

		// SDK内部支付
		@JavascriptInterface
		public void startNativePayment(String channelName, final String bwOrderId,
				String jsonString) {
			
			// JSON that does not parse throws inside the try below and is reported as
			// GC_CHARGE_FAIL with no message.
			final String json = HexCodec.decode(jsonString);
			
			// A null channel name does nothing and sends no callback.
			if (channelName != null) {
				Logger.info("startNativePayment: " + channelName + "-->"
						+ json);
				try {
					final JSONObject jsobj = new JSONObject(json);
					BasePay tempChannel = null;
					// Names compare case-insensitively; an unknown name leaves the channel null,
					// so nothing is dispatched at all.
					if (channelName.equalsIgnoreCase("palpay")) {
						tempChannel = new PayPalPay();
					} else if (channelName.equalsIgnoreCase("alipay")) {
						tempChannel = new AliPayChannel();
					} else if (channelName.equalsIgnoreCase("lakala")) {
						tempChannel = new LakalaPay();
					} else if (channelName.equalsIgnoreCase("external")) {
						tempChannel = new PayRouter();
					} else if (channelName.equalsIgnoreCase("cup")) {
						tempChannel = new UppayPay();
					} else {
						tempChannel = null;  // 支付渠道不存在
					}
					
					// Copied into a final local so the Runnable can capture it.
					final BasePay channel = tempChannel;
					
					if (channel != null) {
						GcDialog.this.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								channel.pay(GcDialog.this.activity, jsobj,
										bwOrderId, new BasePay.Callback() {
											@Override
											public void onResult(
													String orderId,
													int resultCode, String msg) {
												// The channel's code goes through the same table as
												// a page-reported charge, e.g. 0 sends
												// GC_CHARGE_SUCCESS; the outer bwOrderId is used,
												// not the orderId the channel returns.
												notifyChargeResult(bwOrderId,
														resultCode, msg);
											}
										});
							}
						});
					}
				} catch (Exception exp) {
					dispatchCallback(GameCombCode.GC_CHARGE_FAIL, (String)null);
				}
			}
		}

		@JavascriptInterface
		public String token() {
			// This and the next two read the SDK.* preferences saved on a successful login.
			return GcSession.getToken(getContext());
		}

		@JavascriptInterface
		public String udid() {
			return ChannelHelper.getUdid();
		}

		@JavascriptInterface
		public String uid() {
			return GcSession.getUserNumId(getContext());
		}

		@JavascriptInterface
		public String un() {
			return GcSession.getUserId(getContext());
		}

		@JavascriptInterface
		public String uuid() {
			return ChannelHelper.getUuid();
		}
	}

	/**
	 * The client, and with it its loading dialog, is built here, but the web view itself waits for
	 * onCreate.
	 */
	public GcDialog(Activity context, String url, boolean showTitleBar, boolean jsBackEnabled, boolean notifyOnClose) {
		super(context);
		this.showTitleBar = showTitleBar;
		this.jsBackEnabled = jsBackEnabled;
		this.notifyOnClose = notifyOnClose;
		this.activity = context;
		this.url = url;
		this.webViewClient = new GcWebViewClient();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setVisibility(View.VISIBLE);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Shows the alert natively and confirms the JS result at once, so the script does
				// not wait for the OK button.
				new AlertDialog.Builder(GcDialog.this.getContext())
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				result.confirm();
				return true;
			}

			@Override
			public void onReceivedTitle(WebView webView, String title) {
				// titleText only exists when the title bar was built.
				if (titleText != null) {
					titleText.setText(title);
				}
			}
		});

		webView.setWebViewClient(this.webViewClient);

		webView.requestFocus();
		// Every page shown in this view, including later same-host pages, can call the bridge as
		// window.android.
		webView.addJavascriptInterface(new AndroidBridge(), "android");

		WebSettings webSettings = webView.getSettings();

		webSettings.setSavePassword(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);

		webSettings.setDomStorageEnabled(true); // 使用localstorage
		// An 8 MB app cache kept in the app-private "cache" directory.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// contentLayout must already exist; onCreate creates it before calling this.
		webView.loadUrl(this.url);
		Logger.info("loadUrl-->" + this.url);
		contentLayout.addView(webView);
	}

	private class GcWebViewClient extends WebViewClient {
		/**
		 * One loading dialog per client, shown on each page start and hidden on each finish.
		 */
		private ProgressDialog loadingDialog = new ProgressDialog(
				getContext());

		public GcWebViewClient() {
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setMessage("加载中...");
		}

		/**
		 * On load finished
		 */
		@Override
		public void onPageFinished(WebView webView, String url) {
			Logger.info("onPageFinished: " + url);
			loadingDialog.dismiss();
			// Pushes WebView cookies to storage after each page.
			CookieSyncManager.getInstance().sync();

		}

		/**
		 * On load started
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.info("onPageStarted: " + url);
			// Close URLs are also caught here because loads started by loadUrl, such as the first
			// page, skip shouldOverrideUrlLoading; no loading dialog is shown for them.
			if (url.startsWith("gcsdk:")
					|| url.startsWith("http://sdkwebviewclose.example")) {
				view.stopLoading();
				handleSdkUrl(url);
			} else {
				loadingDialog.show();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			String msg = "[errorCode:" + errorCode + "][description:"
					+ description + "][failingUrl:" + failingUrl + "]";
			Logger.error("onReceivedError: " + msg);
			// Any error closes the dialog; only gcsdk: failures skip the toast.
			if (!failingUrl.startsWith("gcsdk:")) {
				Toast.makeText(activity, "服务异常，请稍候重试！",
						Toast.LENGTH_LONG).show();
			}
			GcDialog.this.close();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.info("shouldOverrideUrlLoading?" + url);
			if (url.startsWith("gcsdk:")
					|| url.startsWith("http://sdkwebviewclose.example")) {
				handleSdkUrl(url);
			} else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(GcDialog.this.url).getHost())) {
				view.loadUrl(url);
			} else {
				// a page of another host gets no bridge: it opens in the browser
				try {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// no app views it, so the link is not followed
				}
			}
			// Always true: the view never follows a link by itself, only through the loadUrl
			// above.
			return true;
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, which the addContentView at
		// the end respects.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口的标题
		getWindow().setFormat(PixelFormat.TRANSLUCENT); // 设置背景为透明
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 软键盘上弹时调整画面大小

		getContext().setTheme(android.R.style.Theme_Black_NoTitleBar); // 设置背景黑屏样式
		this.contentLayout = new LinearLayout(getContext());
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);

		// Added before the web view so it sits above it in the vertical layout.
		if (this.showTitleBar) {
			initTitleBar();
		}
		initWebView();
		this.addContentView(this.contentLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	// 添加title标题栏
	private void initTitleBar() {
		titleBar = new RelativeLayout(getContext());
		// 关闭button
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 标题
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// title
		titleText = new TextView(getContext());
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.getPaint().setFakeBoldText(true);
		titleText.setLayoutParams(titleLayoutParams);
		// button
		TextView closeBtn = new TextView(getContext());
		// A multiplication sign padded with spaces acts as the close button; the spaces widen its
		// touch area.
		closeBtn.setText("  \u00D7  ");
		closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		closeBtn.setLayoutParams(closeLayoutParams);

		closeBtn.setClickable(true);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});

		this.titleBar.addView(this.titleText);
		this.titleBar.addView(closeBtn);

		titleBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		titleBar.setPadding(0, 3, 8, 3);
		contentLayout.addView(titleBar);
	}

	/**
	 * Every SDK URL just closes the dialog; the url itself is not read.
	 */
	private void handleSdkUrl(String url) {
		close();
	}

	/**
	 * Package-visible so the bridge, the client and the back key all end the dialog through one
	 * path.
	 */
	void close() {
		if(notifyOnClose)
		{
			PayManager.getInstance().sendMessage(GameCombCode.GC_SDK_CLOSED, null);
		}
		// cancel() rather than dismiss() so any cancel listener also runs.
		cancel();
	}

	void startBrowser(String url)
	{
		Logger.info("startBrowserOnUiThread: "+url);
		// Opens a new dialog with a title bar, page-driven back off and no close notification,
		// stacked over this one, which stays open.
		new GcDialog(activity, url, true, false, false).show();
	}

	/**
	 * 处理返回键
	 */
	@Override
	public void onBackPressed() {
		// With no history left, back closes the dialog, sending GC_SDK_CLOSED when notifyOnClose
		// is set.
		if (!webView.canGoBack()) {
			this.close();
		} else if(jsBackEnabled) {
			// The page may handle back through a global onBackPressed function; otherwise the
			// script steps history back.
			webView.loadUrl("javascript:if(typeof onBackPressed=='function') onBackPressed();" +
					"else history.go(-1);");
		} else {
			webView.goBack();
		}
	}
}
