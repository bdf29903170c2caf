package valledor.framework.data;

class EndMessageSender implements Runnable {
	final TimerHandler handler;
	
	EndMessageSender(TimerHandler handler, int port) {
		this.handler = handler;
		this.port = port;
	}
	
	private final int port;
	@Override
	public void run() {
		final ShareDataSocketClient client = new ShareDataSocketClient("127.0.0.1", port); //$NON-NLS-1$
		client.sendMsg("end"); //$NON-NLS-1$
		client.close();
	}
}
