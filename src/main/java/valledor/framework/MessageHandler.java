/*
 * Runs on the given looper. Message code 111 starts a full update query through a new
 * UpdateManager that reports to the manager's updateCallback; any other code is ignored.
 */
package valledor.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {
	final SafFrameworkManager frameworkManager;

	MessageHandler(SafFrameworkManager frameworkManager, Looper mainLooper) {
		super(mainLooper);
		this.frameworkManager = frameworkManager;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		SafFrameworkManager.logger.debug("handle message: msg.what: " + msg.what);
		switch (msg.what) {
		case 111: {
			//启动更新程序
			UpdateManager manager = new UpdateManager(frameworkManager);
			manager.startQueryAllUpdateTask(frameworkManager.updateCallback);
			break;
		}
		default:
			break;
		}
	}
}
