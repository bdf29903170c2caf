/*
 * Opens a TCP connection in the constructor, then each sendMsg writes one newline-escaped line and
 * reads one reply line, until close. Connection errors are only logged: the socket stays null,
 * sendMsg then returns "" and close does nothing, so callers need no null checks.
 */
package valledor.framework.data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import valledor.framework.util.Logger;

public class ShareDataSocketClient {

	private static Logger logger = Logger.getLogger("ShareDataClientSocket"); //$NON-NLS-1$
	Socket socket;

	public ShareDataSocketClient(String ip, int port) {
		try {
			socket = new Socket(ip, port);
			logger.debug("Client is created! site:" + ip + " port:" + port); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} catch (UnknownHostException e) {
			Log.e("ShareDataClientSocket", "SAF-A Exception:560004");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("ShareDataClientSocket", "SAF-A Exception:560001");
			e.printStackTrace();
		}
	}

	public void close() {
		// the socket stays null when the connection could not be made
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			Log.e("ShareDataClientSocket", "SAF-A Exception:560003");
			e.printStackTrace();
		}
	}

	public String sendMsg(String msg) {
		logger.debug("sendMsg...start, msg: " + msg);
		if (socket == null) {
			return ""; //$NON-NLS-1$
		}
		logger.debug("mClient.port: " + socket.getPort() + ", mClient.ip: " + new String(socket.getInetAddress().getAddress())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter pw = new PrintWriter(socket.getOutputStream());
			// Escaping each newline as backslash-n keeps the message on one line, since the seeker
			// reads exactly one line and turns the escapes back into newlines.
			pw.println(msg.replace("\n", "\\n")); //$NON-NLS-1$ //$NON-NLS-2$
			pw.flush();
			// Blocks until the peer writes a line or closes the connection; the senders in this
			// package ignore the result.
			String line = br.readLine();
			return line;
		} catch (IOException e) {
			Log.e("ShareDataClientSocket", "SAF-A Exception:560002");
			e.printStackTrace();
		}

		return ""; //$NON-NLS-1$
	}

}
