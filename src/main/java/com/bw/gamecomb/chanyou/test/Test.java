/*
 * An Android activity that drives the SDK by hand: onCreate initializes it with fixed game, server
 * and app values plus a result handler, and each button calls one SDK operation (login, relogin,
 * charge, activation, update or game-server login). Results come back as Messages to
 * ResultHandler, which picks a tip by msg.what and shows it as a long toast. The user name saved
 * on login success is reused by the charge and game-server-login buttons, so before a successful
 * login they pass a null name. Changing the radio selection runs init again with the new testMode.
 */
package com.bw.gamecomb.chanyou.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.bw.gamecomb.chanyou.GameCombCode;
import com.bw.gamecomb.chanyou.GameCombSDK;
import com.bw.gamecomb.lite.config.ServerConfig;
import com.zengame.sdk.R;

public class Test extends Activity {
	String tag = "TEST";
	RadioButton inServiceRadio,testRadio;
	private EditText moneyInput;
	private ResultHandler handler;
	private String gameId = "40";
	private String serverId = "813";
	private String userName,payChannel = "yaoji",extraInfo = "";
	private String currencyName = "蜂巢币";
	private String appCode = "31002";
	private boolean testMode = false;
	/**
	 * 充值金额
	 */
	private int amount;

	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.bwtest_demo);
		// 设置处理方法
		handler = new ResultHandler();

		// 设置数据.
		GameCombSDK.getInstance().init(this, handler, gameId, serverId,appCode,testMode);
		// The server URL comes from the system property when it is set, otherwise from the fixed
		// default, and this assignment runs only after init has returned.
		ServerConfig.serverUrl = System.getProperty("gamecomb.server.url", "http://203.0.113.1:8033/mpserver");
	
		bindViews();

	}
	

	private void bindViews() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bw_test_rg);
		inServiceRadio = (RadioButton) findViewById(R.id.bw_test_rb_inservice);
		testRadio = (RadioButton) findViewById(R.id.bw_test_rb_test);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only these two radio ids change testMode; any other id keeps the current value,
				// but init is still called again.
				if (checkedId == inServiceRadio.getId()) {
					testMode = false;
				}

				if (checkedId == testRadio.getId()) {
					testMode = true;
				}
				// 设置数据.
				GameCombSDK.getInstance().init(Test.this, handler, gameId, serverId,appCode,testMode);
			}
		});

	
		((Button) findViewById(R.id.login)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GameCombSDK.getInstance().doLogin(Test.this);
			}
		});
		((Button) findViewById(R.id.relogin)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GameCombSDK.getInstance().doChanyouRelogin();
			}
		});
		moneyInput = (EditText) findViewById(R.id.bw_test_money);
		((Button) findViewById(R.id.bw_test_charge)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field must hold a whole number, e.g. "6" gives 6; a tap with empty or
				// non-numeric text charges nothing.
				try {
					amount = Integer.parseInt(moneyInput.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				System.out.println(amount);
				// userName stays null until a GC_LOGIN_SUCCESS message stores it.
				GameCombSDK.getInstance().doCharge(Test.this, amount, userName,currencyName, payChannel, extraInfo);

			}
		});
		((Button) findViewById(R.id.bw_test_activation)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// context holds this activity, set in onCreate, so this is the same as passing
				// Test.this.
				GameCombSDK.getInstance().doActivation(context);
			}
		});
		((Button) findViewById(R.id.bw_test_update)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameCombSDK.getInstance().doUpdate(Test.this,"2.0.13");
			}
		});
		((Button) findViewById(R.id.bw_test_gameserverlogin)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the charge button, this sends userName as it was set by the last successful
				// login.
				GameCombSDK.getInstance().doGameServerLogin(context, userName,payChannel);
			}
		});
	}


	/**
	 * 处理方法类
	 * 
	 */
	private class ResultHandler extends Handler {
		/**
		 * Runs on the thread that created the handler, here the UI thread from onCreate, so
		 * showing a toast here is allowed. Most branches take the tip from the bundle's "msg"
		 * string; charge cancel, not-exist, activation and SDK-closed use fixed text instead. A
		 * null or empty tip shows no toast.
		 */
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the SDK result code.
			int code = msg.what;
			String tip = "";
			Bundle b = msg.getData();

			if(code == GameCombCode.GC_LOGIN_SUCCESS){
				Log.i(tag, "login success");
				Bundle loginData = msg.getData();
				String gcUserName = loginData.getString("gcUserName");
				// Saves the login name for later charge and game-server-login calls.
				Test.this.userName = gcUserName;
				// userNumId is read as an int and turned into text; Bundle.getInt gives 0 when the
				// key is missing.
				String gcUserNumId = loginData.getInt("userNumId")+"" ;
				String sign = loginData.getString("sign");
				Log.i(tag, "登陆成功,gcUserName =  "+gcUserName+"     gcUserNumId = "+gcUserNumId+"   sign = "+sign);
				tip = "登陆成功,gcUserName =  "+gcUserName+"    userNumId = "+gcUserNumId+"    sign = "+sign;
			}else if (code == GameCombCode.GC_LOGIN_FAIL) {
				tip = b.getString("msg");
			}else if(code == GameCombCode.GC_LOGIN_CANCEL){
				tip = b.getString("msg");
			}else if(code == GameCombCode.GC_LOGIN_NOT_EXIST){
				tip = "用户名不存在";
			}else if (code == GameCombCode.GC_REG_ALREADY_EXIST) {
				Log.i(tag, "b = "+b);
				tip = b.getString("msg");
				Log.i(tag, "tip = "+tip);
			} else if (code == GameCombCode.GC_LOGIN_PASSWORD_ERROR) {
				tip = b.getString("msg");
			} else if (code == GameCombCode.GC_LOGIN_FREEZED) {
				tip = b.getString("msg");
			} else if (code == GameCombCode.GC_CONSUME_SUCCESS) {
				// 消费值
				String consumeValue = b.getString("consumeValue");
				tip = b.getString("msg");
				System.out.println("------------>"+tip);
			} else if (code == GameCombCode.GC_CONSUME_FAIL) {
				tip = b.getString("msg");
			} else if (code == GameCombCode.GC_CHARGE_SUCCESS) { // 反馈充值的提示
				tip = b.getString("msg");
				Log.i(tag, "充值处理中");
				Log.i("TAG","===============");
			} else if (code == GameCombCode.GC_CHARGE_FAIL) { // 反馈充值的提示
				tip = b.getString("msg");
				Log.i(tag, "下单失败");
			} else if (code == GameCombCode.GC_CHARGE_CANCEL) { // 取消下单
				tip = "下单取消";
				Log.i(tag, "下单取消");
			} else if (code == GameCombCode.GC_UPDATE_NON_UPDATE) {
				tip = b.getString("msg"); // 无更新
				Log.i(tag, "无更新下载");
			} else if (code == GameCombCode.GC_ZONE_LOGIN_OK) {
				tip = b.getString("msg");
			} else if (code == GameCombCode.GC_ZONE_LOGIN_FAIL) {
				tip = b.getString("msg");
			} else if (code == GameCombCode.GC_ZONE_LOGIN_ERROR) {
				tip = b.getString("msg");
			} else if (code == GameCombCode.GC_UPDATE_UPDATE) {
				String url = b.getString("downloadUrl");
				// String concatenation turns a missing msg or url into the text "null" instead of
				// failing.
				tip = b.getString("msg") + url;
			}else if(code == GameCombCode.GC_ACTIVE_OK){
				tip = "激活成功";
			}else if(code==GameCombCode.GC_SDK_CLOSED){
				tip = "关闭SDK";
			}else {
				// Unknown codes are logged with the bundle's msg, which may print as "null", and
				// the toast shows only the numeric code.
				Log.i(tag, b.getString("msg") + " code = " + code); 
				tip = "错误代码: " + code;
			}

			// A branch whose bundle lacks "msg" leaves tip null, so nothing is logged or shown for
			// it.
			if (tip != null && !tip.equals("")) {
				Log.i(tag, tip);
				Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
			}
		}
	}

}
