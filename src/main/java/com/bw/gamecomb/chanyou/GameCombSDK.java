/*
 * A singleton facade between the game and two backends: the Chanyou platform (ZenGamePlatform),
 * used for login and payment, and the GameComb tasks, used for login, consume, activation, server
 * login and update. init must run first, because it stores the Handler, gameId, channelId and
 * context that later calls read, and it sets up the platform. Every asynchronous result is posted
 * back through sendResult as a Message whose what is a GameCombCode or the task's own status, with
 * a "msg" string and any other values in its data bundle. Login fills gcUserName and gcUserId,
 * which charging then reads. A charge runs ConsumeTask, then PaymentTask, then ChanyouPayment.
 */
package com.bw.gamecomb.chanyou;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bw.gamecomb.PayManager;
import com.bw.gamecomb.chanyou.log.Logger;
import com.bw.gamecomb.lite.SdkConfig;
import com.bw.gamecomb.lite.model.ConsumeInfo;
import com.bw.gamecomb.lite.model.ConsumeRequest;
import com.bw.gamecomb.lite.task.ActivationTask;
import com.bw.gamecomb.lite.task.ConsumeTask;
import com.bw.gamecomb.lite.task.LoginTask;
import com.bw.gamecomb.lite.task.PaymentTask;
import com.bw.gamecomb.lite.task.ServerLoginTask;
import com.bw.gamecomb.lite.task.UpdateTask;
import com.bw.gamecomb.lite.util.ChannelHelper;
import com.zengame.platform.ZenGamePlatform;
import com.zengame.platform.common.RequestListener;
import com.zengame.platform.exception.ZenException;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK类
 */
public final class GameCombSDK {
	
	/// SDK内部变量
	// SDK获取的应用ID
    private String gameId;
    // SDK获取的渠道ID
    private String channelId;
    // 共享平台UserName
    private String channelUserName;
    // 共享平台UserID
    private String channelUserId;
    // 是否使用测试模式
    private boolean testMode;
    // GameCombSDK的单例实例
    private static GameCombSDK instance = null;
    // SDK用的Handler
    private Handler handler;
    // GC用户名
    private String gcUserName="";
    // GClogin后得到的用户ID
    private int gcUserId;
    // 用户的充值金额
    protected int payAmount;
    // 输出日志使用
    private String logTag = "CHANYOU";
    
    /**
     * Starts empty and is passed as ext to LoginTask on each Chanyou login.
     */
    Map<String,String> extraParams = new HashMap<String,String>();
    
    /**
     * Set in init, then used by SdkConfig, the platform, and the GameComb login that follows a
     * Chanyou login.
     */
    private Context context;
    
    /**
     * Null until init assigns the ZenGamePlatform singleton, so login and charge calls depend on
     * init having run.
     */
    private ZenGamePlatform platform;
    
    /**
     * 发送GameCombSDK的返回值
     * @param code
     * @param bundle
     */
    void sendResult(int code,Bundle bundle){
        Message msg = new Message();
        msg.what = code;
        // Codes sent with a null bundle carry no data, so a receiver will not find "msg" for login
        // fail, charge cancel or the error code.
        if(bundle!=null){
            msg.setData(bundle);
        }
        // handler is assigned only in init, so calling this earlier throws a NullPointerException.
        handler.sendMessage(msg);
    }
    
    /**
     * 执行扣费并启动支付
     * @param ctx Activity
     * @param channelgid 第三方channelgid
     * @param amount 实际消费金额 (单位 元)
     * @param cpOrderid CPOrderid
     * @param extraCpData 额外商品描述
     * @param cparam 透传参数
     * @param listener 支付回调
     */
    void performConsumeAndPayment(Activity ctx,String channelgid,int amount,
            String cpOrderid,String extraCpData,String cparam,Map<String, String> extra,PaymentTask.Listener listener){
        Log.i(logTag, "in  performGcConsumeAndPayment >>>>");
        ConsumeRequest cr = new ConsumeRequest();
        cr.gameId = gameId;
        cr.channelId = channelId;
        cr.userName = gcUserName;
        // Converts yuan to fen: for example, 6 becomes 600. Any amount above 21474836 yuan
        // overflows int.
        cr.amount = amount*100;
        cr.cpOrderId = cpOrderid;
        cr.cpParam = cparam;
        cr.extraCpData = extraCpData;
        // Joins the three values with no separator, for example "g1" + "Chanyou_42" + "1234". Two
        // requests from the same user in the same millisecond get the same serial.
        cr.serialNo = gameId+gcUserName+String.valueOf(System.currentTimeMillis());
        cr.extra = extra;
        // ConsumeTask reports back through the three overrides below, and the callback keeps
        // channelgid and listener for the payment step.
        new ConsumeTask(ctx,gcUserName,cr,new ConsumeTask.Callback(channelgid, listener) {
            /**
             * 扣费通知
             * @param ret 返回码
             * @param msg 描述信息
             * @param amount 剩余金额
             */
            @Override
            public void onConsumeResult(int ret,String msg,int amount){
                Log.i(logTag, "in  performGcConsumeAndPayment onConsumeResult >>>>");
                Bundle b = new Bundle();
                b.putString("msg", msg);
                b.putInt("balance", amount);
                sendResult(ret, b);
            }
            
            /**
             * 支付取消通知
             * @param cr 取消支付
             */
            @Override
            public void onPaymentCancelled(ConsumeInfo cr){
                Log.i(logTag, "in  performGcConsumeAndPayment onPaymentCancelled >>>>");
                sendResult(GameCombCode.GC_CHARGE_CANCEL, null);
            }
            
            /**
             * 调用融合端支付接口
             * @param ctx 当前Activity
             * @param limit 支付金额
             * @param cr 支付信息模型
             */
            @Override
            public void onPaymentStart(Context ctx,int limit,ConsumeInfo cr){
                Log.i(logTag, "in  performGcConsumeAndPayment onPaymentStart >>>>");
                // The cast requires the ConsumeInfo passed back to be a ConsumeRequest, as the one
                // built above is; any other subclass throws ClassCastException.
                ConsumeRequest crReal = (ConsumeRequest)cr;
                crReal.payValue = limit;
                // Stored on the singleton so the doCharge listener can read it when PaymentTask
                // finishes. A second charge started before the first one finishes overwrites it.
                payAmount = limit;
                // PaymentTask receives the caller's listener, so its onFinished is the one written
                // in doCharge.
                new PaymentTask(ctx,channelgid,crReal,listener).execute();
            }
        }).execute();
    }
    
    /**
     * 生成单例对象，供外部调用
     * @return 单例对象
     */
    public static final GameCombSDK getInstance() {
        // Creates the instance on the first call and returns the same object on every later call.
        if (instance == null)
            instance = new GameCombSDK();
        return instance;
    }

    /**
     * All state is filled in later by init and by the login flows.
     */
    private GameCombSDK() {

    }
    
    /**
     * LoginTask runs with the gcUserName field as both of its arguments, so that field must be set
     * before this call, as the Chanyou login callbacks do.
     */
    void performGcLogin(final Context ctx, 
    		String channelUserId, String userName, Map<String, String> ext) { 
    	new LoginTask(ctx,new LoginTask.Listener(){

 			@Override
 			public void onFinished(int status, String message, String userName,
 					int userNumId, String sign, Map<String, String> params) {
 				// Stored for every status, so a failed login also replaces the previous value.
 				gcUserId = userNumId;
 				Bundle b = new Bundle();
 				b.putString("msg", message);
 				// The user keys are added only for GC_LOGIN_SUCCESS (10023); every other status
 				// sends only "msg".
 				if(GameCombCode.GC_LOGIN_SUCCESS==status){
 					b.putInt("gcUserId", gcUserId);
 					b.putString("gcUserName", gcUserName);
 					b.putInt("userNumId", userNumId);
 					b.putString("sign", sign);
 					
 				}
 				sendResult(status,b);
 			}

 		},ext).execute(gcUserName,gcUserName);
    }
    
	 /**
	  * 执行激活操作
	  * 激活结果通过异步回调
	  * @param ctx 当前Activity
	  */
	public void doActivation(Context ctx) {
       // The status from ActivationTask is forwarded unchanged as the message code.
       new ActivationTask(ctx,new ActivationTask.Listener() {
            
            @Override
            public void onFinished(int status, String message) {
                Bundle b = new Bundle();
                b.putString("msg", message);
                sendResult(status, b);
            }
        }).execute();
	}
	
    public void doChanyouLogin(){
        // A platform error is reported as GC_LOGIN_FAIL. On success the platform uin starts the
        // GameComb login.
        platform.login(true,new RequestListener() {

            @Override
            public void onError(ZenException error) {
            	Logger.error("Chanyou登录失败 ----->   "+error.getErrorMessage());
            	sendResult(GameCombCode.GC_LOGIN_FAIL, null);
            }

            @Override
            public void onComplete(final String uin) {
               // Posts to the platform's handler, the ZenHandler set in init, so the fields are
               // updated and the GameComb login starts on that handler's thread. For example, uin
               // "42" gives gcUserName "Chanyou_42" and channelUserId "42".
               platform.getHandler().post(new Runnable(){

                    @Override
                    public void run() {
                        // 返回的登录成功信息
                        Logger.info("Chanyou uin ----->   "+uin);
                        // 将gcUserName赋值
                        gcUserName = "Chanyou_"+uin;
                        // channelUserId赋值
                        channelUserId = uin;
                        // 开始gameComb登录并获得结果
                        performGcLogin(context, channelUserId, gcUserName, extraParams);
                    }
                
               });
            }});
        
    }
    
    
    public void doChanyouRelogin(){
        // Same flow as doChanyouLogin; the only difference is the false flag passed to
        // platform.login.
        platform.login(false,new RequestListener() {

            @Override
            public void onError(ZenException error) {
            	Logger.error("Chanyou登录失败 ----->   "+error.getErrorMessage());
            	sendResult(GameCombCode.GC_LOGIN_FAIL, null);
            }

            @Override
            public void onComplete(final String uin) {
               platform.getHandler().post(new Runnable(){

                    @Override
                    public void run() {
                        // 返回的登录成功信息
                        Logger.info("Chanyou uin ----->   "+uin);
                        // 将gcUserName赋值
                        gcUserName = "Chanyou_"+uin;
                        // channelUserId赋值
                        channelUserId = uin;
                        // 开始gameComb登录并获得结果
                        performGcLogin(context, channelUserId, gcUserName, extraParams);
                    }
                
               });
            }});
        
    }
    
    /**
     * 执行支付操作
     * 支付结果通过异步回调
     * @param context 当前Activity
     * @param payMoney 需要充值的金额 (单位 元)
     * @param gcUserName GC用户名，为空时直接返回异常
     * @param productName 商品名称
     * @param gameServer 游戏服务器
     * @param extraData 额外数据
     */
    public void doCharge(final Activity context, 
            int payMoney, String gcUserName, String productName,
            String gameServer, String extraData) {
        // A null or empty user name reports GC_ERROR_EXCEPTION, and no consume or payment
        // starts.
        if(gcUserName==null||gcUserName.length()==0){
            sendResult(GameCombCode.GC_ERROR_EXCEPTION, null);
            return;
        }
        
        // The consume request carries the device uuid in its extra map.
        Map<String,String> consumeExtra = new HashMap<String,String>();
        consumeExtra.put("uuid", ChannelHelper.getUuid());
        
        // The emptiness check above reads the gcUserName parameter, but the consume request is
        // built from the field set at login. "CyClient" is passed as channelgid to both the
        // consume callback and PaymentTask.
        performConsumeAndPayment(context, "CyClient",
                payMoney, productName, gameServer, extraData,consumeExtra,new PaymentTask.Listener() {
            
            /**
             * 支付回调
             * PaymentTask的支付结果通过此回调模块进行返回
             */
            @Override
            public void onFinished(int ret, String msg, String orderId,
                    String cpnotifyurl,Map<String,String>extra) {
                Logger.info("下单金额 = "+payAmount+"分");
                Logger.info("bw订单号 = "+orderId);
                Logger.info("下单状态 = "+ret);
                Logger.info("msg = "+msg);
                // Any status other than GC_CHARGE_SUCCESS (20) is reported as GC_CHARGE_FAIL (21)
                // with msg; the original status is only logged.
                if(GameCombCode.GC_CHARGE_SUCCESS!=ret){
                    Bundle b = new Bundle();
                    b.putString("msg", msg);
                    sendResult(GameCombCode.GC_CHARGE_FAIL, b);
                }else{
                	// Charges count = payAmount/100 at a unit price of 1.0, with the bw orderId as
                	// the description. For example, 600 fen gives 6 units, and 650 also gives 6
                	// because integer division drops the remainder. The final result is reported
                	// by ChanyouPayment.
                	new ChanyouPayment(orderId,1.0, payAmount/100, platform).startPayment();
                }
            }

        });
    }
    
    public void doLogout(Activity ctx) {
    	// Ends the session that login began: the user fields it set go back to their start values.
    	gcUserName = "";
    	channelUserId = null;
    	gcUserId = 0;
    }
	
	/**
	 * The check reads the username parameter, not the stored gcUserName. ServerLoginTask's status
	 * is forwarded as the message code.
	 */
	public void doGameServerLogin(Context ctx, String username, String serverid) {
		Logger.info("in doGameServerLogin>>>gcUserName = "+username);
		Logger.info("in doGameServerLogin>>>gameServer = "+serverid);
		if(username==null || username.length()==0){
			sendResult(GameCombCode.GC_ERROR_EXCEPTION, null);
			return;
		}
		new ServerLoginTask(ctx, new ServerLoginTask.Listener() {

			@Override
			public void onFinished(int ret, String message) {
				Bundle b = new Bundle();
				b.putString("msg", message);
				sendResult(ret, b);
			}
		}).execute(username,serverid);
	}
	/**
	 * 执行登录操作 登录结果通过异步回调
	 * 
	 * @param ctx
	 *            当前Activity
	 */
	public void doLogin(Activity ctx) {
	    // The result arrives later through the handler: GC_LOGIN_FAIL on a platform error,
	    // otherwise LoginTask's status.
	    doChanyouLogin(); 
	}
	
    /**
     * The version string is passed to UpdateTask, and its result code is forwarded unchanged.
     */
    public void doUpdate(Activity ctx,String version){
        new UpdateTask(ctx,new UpdateTask.Listener() {
            
            @Override
            public void onFinished(int ret, String message,String downloadUrl) {
                Bundle b = new Bundle();
                b.putString("msg", message);
                // downloadUrl is added only for GC_UPDATE_UPDATE (7); GC_UPDATE_NON_UPDATE (-4)
                // and any other status send only "msg".
                if(GameCombCode.GC_UPDATE_UPDATE==ret){
                    b.putString("downloadUrl", downloadUrl);
                }
                sendResult(ret, b);
            }
        }).execute(version);
    }
	
	/**
	 * 获取渠道ID
	 * @return
	 */
	public String getChannelId() {
		return channelId;
	}

    /**
     * 获取渠道平台的user id
     * @return
     */
	public String getChannelUserId() {
		return channelUserId;
	}
	
    /**
     * 获取渠道平台的user name
     * @return
     */
	public String getChannelUserName() {
	    return channelUserName;
	}

	/**
	 * 获取游戏Id
	 * @return
	 */
	public String getGameId() {
		return gameId;
	}
	/**
	 * 获取GC平台内部登录用户ID
	 * @return
	 */
	public int getGcUserId() {
	    return gcUserId;
	}
	
	/**
	 * 获取GC平台内部登录用户NAME
	 * @return
	 */
	public String getGcUserName() {
	    return gcUserName;
	}
	
	/**
	 * Handler
	 * @return
	 */
    public Handler getHandler() {
        return handler;
    }

	/**
	 * 执行初始化
	 * 
	 * @param ctx
	 *            当前Activity
	 * @param handler
	 *            SDK结果返回的Handler
	 * @param gameId
	 *            游戏ID
	 * @param channelId
	 *            渠道ID
	 * @param appId
	 *            应用ID（未使用）
	 * @param testMode
	 *            是否使用测试模式
	 */
	public void init(Activity ctx, Handler handler, String gameId, String channelId,
			String appId, boolean testMode) {
	    // The handler is stored first, so that sendResult has a target.
	    this.handler = handler;
	    // PayManager receives the same handler and IDs as this class.
	    PayManager.getInstance().init(handler, gameId, channelId);
	    this.gameId = gameId;
		this.channelId = channelId;
		this.testMode = testMode;
		this.context = ctx;
        // SdkConfig reads the context field, so it has to be assigned on the line above.
        SdkConfig.getInstance().init(context, gameId, channelId, testMode);
        platform = ZenGamePlatform.getInstance();
        // The platform's handler and context are set before platform.init. The login callbacks
        // later post to this handler.
        platform.setHandler(platform.new ZenHandler());
        platform.setContext(context);
        // Both outcomes are only logged; neither sends a message to the game's handler.
        platform.init(new RequestListener() {
            
            @Override
            public void onError(ZenException error) {
                Logger.info("禅游SDK初始化失败");
            }
            
            @Override
            public void onComplete(String result) {
                Logger.info("禅游SDK初始化成功");
            }
        });
	}
	
    /**
     * 是否使用测试模式
     * @return
     */
	public boolean isTestMode() {
		return testMode;
	}

}
