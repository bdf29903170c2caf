/*
 * Runs off the caller's thread to write one line to the local seeker port, this process's pid as a
 * header followed by the message, and ignores any reply.
 */
package valledor.framework.data;

class PidMessageSender implements Runnable {
	final SharedDataManager manager;
	
	PidMessageSender(SharedDataManager manager, int port, String message) {
		this.manager = manager;
		this.port = port;
		this.message = message;
	}
	
	private final int port;
	private final String message;
	@Override
	public void run() {
		final ShareDataSocketClient client = new ShareDataSocketClient("127.0.0.1", port); //$NON-NLS-1$
		
		// construct a package:
		// pid as 16 hex digits padded with zeros, followed by the message
		int pid = android.os.Process.myPid();
		StringBuilder sb = new StringBuilder(message.length() + 16);
		String hexPid = Integer.toHexString(pid);
		// Example: pid 1234 gives hexPid "4d2", so diff is 13 and the header is
		// "00000000000004d2"; the fixed width lets getHeader and getPayload split at index 16.
		int diff = 16 - hexPid.length();
		for (int index = 0; index < diff; index++) {
			sb.append('0');
		}
		sb.append(hexPid);
		sb.append(message);
		SharedDataManager.logger.debug("construct message: " + sb.toString());
		client.sendMsg(sb.toString()); //$NON-NLS-1$
		client.close();
	}
}
