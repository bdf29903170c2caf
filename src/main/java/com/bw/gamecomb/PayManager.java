/*
 * Process-wide singleton that keeps the handler and game and channel ids given to init, and
 * forwards result codes to that handler as Messages. init must run before sendMessage or
 * sendError, because both read the handler it stores; ready becomes true only there. sendError
 * wraps non-empty text in a Bundle and then delegates to sendMessage.
 */
package com.bw.gamecomb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bw.gamecomb.ui.GcSession;

public final class PayManager {

    private GcSession session = null;
    private int resultCode = 0;
    private static PayManager instance = null;
    private boolean ready = false;
    private Handler handler;
    private String orderId;
    private String message;
    private String gameId;
    private String channelId;

    private PayManager() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public final static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * GameCombSDK.init hands over its handler and ids; the dialog's results go to that handler.
     */
    public void init(Handler handler, String gameId, String channelId) {
        this.handler = handler;
        // Every init builds a new GcSession, which replaces any earlier one.
        this.session = new GcSession(gameId, channelId);
        this.gameId = gameId;
        this.channelId = channelId;
        this.ready = true;
    }

    public void sendMessage(int what, Bundle bundle) {
        Handler handler = getHandler();
        Message msg = new Message();
        msg.what = what;
        // With a null bundle the message carries only its what code.
        if (bundle != null) {
            msg.setData(bundle);
        }
        handler.sendMessage(msg);
    }

    public void sendError(int what, String message) {
        Bundle bundle = null;
        // Null or empty text sends the code with no Bundle. Otherwise the same text goes under
        // both msg and error, so readers of either key get it.
        if (message != null && message.length() > 0) {
            bundle = new Bundle();
            bundle.putString("msg", message);
            bundle.putString("error", message);
        }
        sendMessage(what, bundle);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMessage() {
        return message;
    }

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Package-private, so only classes in com.bw.gamecomb can reach the raw handler.
     */
    Handler getHandler() {
        return handler;
    }

    public boolean isReady() {
        return ready;
    }


}
