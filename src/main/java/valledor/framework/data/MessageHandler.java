/*
 * Runs on the looper thread of the owning SharedDataManager for each line the seeker reads, taking
 * the sender pid from the 16-character hex header and starting verification of that pid against
 * the seeker port.
 */
package valledor.framework.data;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class MessageHandler extends Handler {
	final SharedDataManager manager;
	
	MessageHandler(SharedDataManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		SharedDataManager.logger.debug("handle message: " + msg.what);
		switch (msg.what) {
		case 20001:
			{
				String message = (String) msg.obj;
				int port = msg.arg1;

				String header = manager.getHeader(message);
				SharedDataManager.logger.debug("getHeader: " + header);
				if (!TextUtils.isEmpty(header) && port > 0) {
					// check shared data seeker
					int pid = -1;
					if (!header.startsWith("0x")) {
						header = "0x" + header;
					}
					// Example: header "00000000000004d2" becomes "0x00000000000004d2", which
					// Integer.decode reads as pid 1234; the SeekerResultCallback keeps the whole
					// line so its payload can be forwarded if the check passes.
					pid = Integer.decode(header);
					SharedDataManager.logger.debug("pid: " + pid + ", port: " + port);
					if (pid > 0) {
						manager.verifySharedDataSeeker(pid, port, manager.mContext, new SeekerResultCallback(this, message));
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
