/*
 * Handles the timeout message that startSharedDataSeeker posts with the seeker port in arg1: it
 * ends the listening and stops the current MessageSender.
 */
package valledor.framework.data;

import android.os.Handler;
import android.os.Message;

class TimerHandler extends Handler {
	final SharedDataManager manager;
	
	TimerHandler(SharedDataManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		SharedDataManager.logger.debug("mTimerHandler.handle message: " + msg.what);
		switch (msg.what) {
		case 20000:
			int port = msg.arg1;
			// The "end" line goes out from a new thread so the looper thread does no socket work;
			// sender.stop may run before the line arrives.
			new Thread(new EndMessageSender(this, port)).start();
			manager.timerRunning = false;
			if (manager.sender != null) {
				manager.sender.stop();
			}
			break;
		}
	}

	
}
