/*
 * Stand-in for the Cocos2d-x engine's Java side (org.cocos2dx.lib): the game's GL view. It draws
 * nothing; its "GL thread" is a plain thread that runs the events queued to it in order.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

/**
 * A plain View here; Cocos2d-x's own view extends GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends View {
	private final Handler glThread;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		HandlerThread thread = new HandlerThread("GLThread");
		thread.start();
		glThread = new Handler(thread.getLooper());
	}

	public void queueEvent(Runnable r) {
		glThread.post(r);
	}
}
