/*
 * Hosts a Cocos2d-x game in an Android activity and links its native code to GameCombSDK for
 * login, payment, updates and browser links. Public methods such as doCharge, doLogin,
 * doUpdateApp, openBrowser and doOperation only package their arguments into Messages posted to
 * JniHandler, which makes the SDK and Intent calls. SDK results come back to BwHandler, which
 * stores the logged-in user name, queues native callbacks onto the GL thread and shows a toast for
 * any non-empty tip. gcUserName is the shared state: charging and game-server notification go
 * ahead only after a login success has set it. onCreate must run first, because it creates both
 * handlers.
 */
package com.belrinix.BloodyBomb.chanyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.bw.gamecomb.chanyou.GameCombCode;
import com.bw.gamecomb.chanyou.GameCombSDK;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.EJRendererListener;

public class CYBloodyBomb extends Cocos2dxActivity  implements EJRendererListener{
	
	/**
	 * Message what codes dispatched by JniHandler; the values must stay distinct, because
	 * handleMessage tells requests apart only by these numbers.
	 */
	private final static int      DO_CHARGE                 = 1;
	private final static int      DO_LOGIN                  = 2;
	private final static int      DO_CHANGE_ACCOUNT		=9;
	private final static int      DO_UPDATE                 = 3;
	private final static int 		DO_INIT = 4;
	private final static int      DO_NOTIFYGAMESERVER = 5;
	private final static int		DO_OPEN_BROWSER = 6;
	/**
	 * Null until onCreate, so posting a request before then throws NullPointerException.
	 */
	private JniHandler m_jniHandler = null;	
	/**
	 * Written by BwHandler on GC_UPDATE_UPDATE just before doUpdateApk reads it for the update
	 * button.
	 */
	private String                m_upAddrUrl              = null;
	private static String TAG = "ej";
	static {
		// Runs when the class is initialized, so the native library is loaded before any native
		// method below can be called.
		System.loadLibrary("game");	
	}
	public Cocos2dxGLSurfaceView onCreateView() {
		return new LuaGLSurfaceView(this);
	}
	private String bwGameId;//游戏id
	private String bwChannelId;//渠道id
	private String appId;//appid
	/**
	 * Same object as this; it is cast to Activity or Cocos2dxActivity wherever the SDK or
	 * runOnGLThread needs it.
	 */
	private Context mCon = this;
	/**
	 * Passed to the SDK as the item name on every charge.
	 */
	private String productName = "蜂巢币";//计费 商品名
	private ProgressDialog downloadDialog;
	private Boolean hasShow = false;
	public void onCreateCallback(){
		Message msg = new Message();
		msg.what = DO_INIT;
		m_jniHandler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Both handlers are created here on the main thread, so their messages are handled there;
		// hand must exist before the SDK init below receives it.
		this.hand = new BwHandler();
		m_jniHandler = new JniHandler();
		
		bwGameId = String.valueOf(this.getMetaDataInt("bwgameid"));
		bwChannelId = String.valueOf(this.getMetaDataInt("bwchannelid"));
		appId = String.valueOf(this.getMetaDataInt("appid"));
		Log.i(TAG,"versionName:"+this.getVersionName());
		Log.i(TAG,"versionCode:"+this.getVersionCode());
		Log.i(TAG,"bwGameId:"+bwGameId);
		Log.i(TAG,"bwChannelId:"+bwChannelId);
		Log.i(TAG,"appId:"+appId);
		
		// Handing hand to the SDK routes every result code to BwHandler.handleMessage.
		GameCombSDK.getInstance().init(((Activity) mCon), hand, bwGameId, bwChannelId, appId, false);
		GameCombSDK.getInstance().doActivation(mCon);
		// Argument order is channel id first, then game id.
		nativeInit(Integer.valueOf(bwChannelId), Integer.valueOf(bwGameId));
	}
	
	/**
	 * Both buttons are final: "更新" opens m_upAddrUrl in a VIEW intent, while "暂不更新" kills the
	 * process, so turning down the update ends the game.
	 */
	private void doUpdateApk() {
		AlertDialog d = new AlertDialog.Builder(CYBloodyBomb.this)
				.setTitle("软件更新").setMessage("发现新版本是否更新")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse(m_upAddrUrl));
						CYBloodyBomb.this.startActivity(intent);
					}
				})
				.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}).create();
		d.show();
	}
	
	/**
	 * Argument order is serverid, itemid, money, gold. All four are logged in JniHandler, but only
	 * money, serverid and itemid reach the SDK.
	 */
	public void doCharge(int serverid, int itemid, int money,int gold) {
			Log.i(TAG,"in java doCharge   " + money + " serverid->" + serverid + " itemid-->" + itemid);
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("money", money);
			b.putInt("serverid", serverid);
			b.putInt("itemid", itemid);
			b.putInt("gold", gold);
			msg.setData(b);
			msg.what = DO_CHARGE;
			m_jniHandler.sendMessage(msg);
	}
	
	public void onDrawFrameCallback() {
	}

	public void onSizeChangeCallback() {
	}
	public void doLogin(){
		Message msg = new Message();
		msg.what = DO_LOGIN;
		m_jniHandler.sendMessage(msg);
	}
	public void doUpdateApp() {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("version", this.getVersionName());
		msg.setData(b);
		msg.what = DO_UPDATE;
		m_jniHandler.sendMessage(msg);
	}
	
	public void openBrowser(String url){
		Message msg = new Message();
		msg.what = DO_OPEN_BROWSER;
		msg.obj = url;
		m_jniHandler.sendMessage(msg);
	}
	
	/**
	 * Splits only on spaces, and runs of spaces count as one gap, so "notifygclogingameserver  3"
	 * gives ["notifygclogingameserver", "3"]; an empty or all-space string gives an empty list.
	 */
	private ArrayList<String> parseOperationTypeAndParam(String s)
	{
		StringTokenizer st = new StringTokenizer(s, " ");
		
		ArrayList<String> tokens = new ArrayList<String>();
		while(st.hasMoreTokens())
		{
			tokens.add(st.nextToken());
		}
		return tokens;
	}
	/**
	 * The first token picks the operation and only the second is used as its argument, so further
	 * tokens are dropped and a URL that contains a space is cut at the space. The method returns
	 * null on every path.
	 */
	public String doOperation(String param)
	{
		ArrayList<String> tokens = parseOperationTypeAndParam(param);
		
		if(tokens.size() < 1)
		{
			Log.i(TAG, "Invalid param in doOperation--->"+param);
			return null;
		}
		
		String opType  = tokens.get(0);
		Message msg;
		
		if(opType.equals("notifygclogingameserver"))
		{
			// With too few tokens only a log line is written and nothing is posted.
			if(tokens.size() < 2)
			{
				Log.i(TAG, "do notifygclogingameserver Invalid param :"+param);
			}
			else {
				msg = new Message();
				msg.what = DO_NOTIFYGAMESERVER;
				String gameserver = tokens.get(1);
				Bundle b = new Bundle();
				b.putString("gameserver", gameserver);
				Log.i(TAG, "gameserver~~~~~~~~~~~~~~~:"+gameserver);
				msg.setData(b);
				m_jniHandler.sendMessage(msg);
			}
		}
		
		else if(opType.equals("openBrowser"))
		{
			if(tokens.size() < 2)
			{
				Log.i(TAG, "do openBrowser Invalid param :"+param);
			}
			else {
				String url  = tokens.get(1);
				openBrowser(url);
			}
		}else if(opType.equals("changeaccount")) {
			// JniHandler treats this the same as DO_LOGIN and triggers an SDK relogin.
			m_jniHandler.sendEmptyMessage(DO_CHANGE_ACCOUNT);
		}else {
			Log.i(TAG, "Invalid operation type--->"+param);
		}
		
		return null;
	}
	public native void nativeInit(int bwChannelId,int bwGameId);
	public native void nativeLoginSucceed(String username, int userNumId,String sign);
	public native void nativeLoginFail();
	public native void nativeChargeSucceed();
	public native void nativeChargeFail();
	public native void nativeUpdateSucceed();
	public native void nativeUpdateFail();
	public native void nativeReLogin();
	/**
	 * Runs on the main thread and performs the UI and SDK side of each request posted by the
	 * public methods.
	 */
	private class JniHandler extends Handler { 
        @Override 
        public void handleMessage(Message msg) { 
        	int code = msg.what;
        	if (code == DO_CHARGE) {
				Bundle b = msg.getData();
				int money = b.getInt("money");
				int serverid = b.getInt("serverid");
				int itemid = b.getInt("itemid");
				int gold = b.getInt("gold");

				Log.i(TAG, "handler do charge message money: " + money + "\r\n"
						+ "serverid :" + serverid + "\r\n" + "itemid :" + itemid
						+ "\r\n" + "gold :" + gold + "\r\n");
				// Charging needs the user name from a successful login (GC_LOGIN_SUCCESS in BwHandler);
				// until then only a prompt is shown.
				if (gcUserName == null) {
					Toast.makeText(mCon, "请先登录！", Toast.LENGTH_SHORT).show();
				} else {
					// money is passed as an int, while serverid and itemid are turned into strings
					// for the SDK.
					GameCombSDK.getInstance().doCharge((Activity) mCon, money,
							gcUserName, productName, String.valueOf(serverid),
							String.valueOf(itemid));
				}
			}
        	else if (code == DO_LOGIN || code == DO_CHANGE_ACCOUNT) {
				GameCombSDK.getInstance().doChanyouRelogin();
			}
        	//更新
        	else if(code == DO_UPDATE){
        		Bundle b = msg.getData();
        		String version = b.getString("version");
        		// version is the versionName read when doUpdateApp posted the message.
        		GameCombSDK.getInstance().doUpdate((Activity) mCon, version);
        	}
        	else if (code == DO_NOTIFYGAMESERVER){
        		
        		// Like charging, this needs a user name from an earlier GC_LOGIN_SUCCESS and
        		// otherwise only shows a prompt.
        		if (gcUserName == null) {
        			Toast.makeText(mCon, "请先登录！", Toast.LENGTH_SHORT).show();
        		} else {
        			Bundle b = msg.getData();
        			String gameserver = b.getString("gameserver");
        			Log.i(TAG, "Do notify gameserver,gcUserName is " + gcUserName + " gameserver is " + gameserver);
        			GameCombSDK.getInstance().doGameServerLogin(mCon, gcUserName, gameserver);
        		}
        	}
        	else if(code == DO_OPEN_BROWSER){
        		// obj holds the URL string placed there by openBrowser.
        		String url = (String) msg.obj;
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				CYBloodyBomb.this.startActivity(intent);
        	}
        	
        } 
    }
	
	/**
	 * Turns SDK result codes into native callbacks and user-facing tips; each branch sets tip, and
	 * the check at the end decides whether it is shown.
	 */
	private class BwHandler extends Handler {

		/**
		 * Kept from the last login success for the native callback, alongside the outer
		 * gcUserName.
		 */
		private int gcUserNumId;
		private String sign;

		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			Bundle b = msg.getData();
			String tip = "";
			Log.i(TAG, "code:" + code);
			if (code == GameCombCode.GC_LOGIN_SUCCESS) {
				Log.i(TAG, "login success");
				Bundle bundle = msg.getData();
				// Writes the outer field, which from now on allows charges and game-server
				// notifications.
				gcUserName = bundle.getString("gcUserName");
				gcUserNumId = bundle.getInt("userNumId");
				sign = bundle.getString("sign");
				((Cocos2dxActivity) mCon).runOnGLThread(new Runnable() {
					public void run() {
						 nativeLoginSucceed(gcUserName, gcUserNumId, sign);
					}
				});
			} else if (code == GameCombCode.GC_LOGIN_FAIL) {
				((Cocos2dxActivity) mCon).runOnGLThread(new Runnable() {
					public void run() {
						
						nativeLoginFail();
					}
				});
			} else if (code == GameCombCode.GC_LOGIN_CANCEL) {
				((Cocos2dxActivity) mCon).runOnGLThread(new Runnable() {
					public void run() {
						nativeLoginFail();
					}
				});

			} else if (code == GameCombCode.GC_LOGIN_NOT_EXIST) {
				((Cocos2dxActivity) mCon).runOnGLThread(new Runnable() {
					public void run() {
						nativeLoginFail();
					}
				});
				tip = "请先登录账号";

			} else if (code == GameCombCode.GC_REG_ALREADY_EXIST) {
				Log.i(TAG, "b = " + b);
				tip = b.getString("msg");
				Log.i(TAG, "tip = " + tip);
			} else if (code == GameCombCode.GC_LOGIN_PASSWORD_ERROR) {
				tip = b.getString("msg");
			} else if (code == GameCombCode.GC_LOGIN_FREEZED) {
				tip = b.getString("msg");
			}
			// -------------------------充值processcode-------------------------
			else if (code == GameCombCode.GC_CONSUME_SUCCESS) {
				tip = b.getString("msg");
				System.out.println("------------>" + tip);
			} else if (code == GameCombCode.GC_CONSUME_FAIL) {
				tip = b.getString("msg");
			} else if (code == GameCombCode.GC_CHARGE_SUCCESS) { // 充值成功
				tip = "";
				Log.i(TAG, "充值处理中 + ");
				((Cocos2dxActivity) mCon).runOnGLThread(new Runnable() {
					public void run() {
						nativeChargeSucceed();
					}
				});

			} else if (code == GameCombCode.GC_CHARGE_FAIL) { //下单失败
				Log.i(TAG, "下单失败");
				((Cocos2dxActivity) mCon).runOnGLThread(new Runnable() {
					public void run() {
						nativeChargeFail();
					}
				});

			} else if (code == GameCombCode.GC_CHARGE_CANCEL) { // 下单取消
				tip = "下单取消";
				Log.i(TAG, "下单取消");
			} else if (code == GameCombCode.GC_UPDATE_NON_UPDATE) { // 无更新下载
				tip = b.getString("msg");
				Log.i(TAG, "无更新下载");
			}
			else if (code == GameCombCode.GC_ZONE_LOGIN_OK) {
				tip = "";
			}
			else if (code == GameCombCode.GC_ZONE_LOGIN_FAIL) {
				tip = b.getString("msg");
			}
			else if (code == GameCombCode.GC_ZONE_LOGIN_ERROR) {
				tip = b.getString("msg");

			}
			// 下载更新包
			else if (code == GameCombCode.GC_UPDATE_UPDATE) {
				// The URL is stored before doUpdateApk runs, so the dialog's update button has a
				// target.
				m_upAddrUrl = b.getString("downloadUrl");
				tip = b.getString("msg");
				doUpdateApk();
			}
			else if (code == GameCombCode.GC_ACTIVE_OK) {				
				tip = "";

			} else if (code == GameCombCode.GC_SDK_CLOSED) {
				tip = "";
			}

			else {

				// Any code not matched above logs the SDK msg and shows "错误代码: " followed by the
				// number, e.g. "错误代码: 42".
				Log.i(TAG, b.getString("msg") + " code = " + code);
				tip = "错误代码: " + code;
			}

			// Tips set from the "" literal, and null tips, show nothing; anything else is logged
			// and shown as a long toast.
			if (tip == "" || tip == null) {

			} else {
				Log.i(TAG, tip);
				Toast.makeText(mCon, tip, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Stays null until GC_LOGIN_SUCCESS; JniHandler reads it before charging or notifying a game
	 * server.
	 */
	private String gcUserName = null;

	/**
	 * Created in onCreate and handed to the SDK, which posts its result codes here.
	 */
	private BwHandler hand;

}
