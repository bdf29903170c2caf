/*
 * Receives the verdict of verifySharedDataSeeker for one received line and, only on success, hands
 * the line's payload to the manager's current MessageSender under the name "suc".
 */
package valledor.framework.data;

class SeekerResultCallback implements SharedDataManager.ResultCallback {
	final MessageHandler handler;
	
	SeekerResultCallback(MessageHandler handler, String rawMessage) {
		this.handler = handler;
		this.rawMessage = rawMessage;
	}
	
	private final String rawMessage;
	@Override
	public void onResult(int retCode) {
		SharedDataManager.logger.debug("check shared data seeker, result: " + retCode);
		// 2001 is the code PeerCheckCallback gives when the peer's certificate digest matches; any
		// other code drops the line.
		if (2001 == retCode) {
			String payload = handler.manager.getPayload(rawMessage);
			if (handler.manager.sender != null) {
				handler.manager.sender.send("suc", payload.getBytes());
			}
		} else {
			SharedDataManager.logger.debug("got message from invalid apk: " + rawMessage);
		}
	}
}
