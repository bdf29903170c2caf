/*
 * Lets one app pass a message to another over a loopback socket and accepts it only from a
 * verified peer. The receiver calls startSharedDataSeeker, which listens on a free port, queues
 * each line to MessageHandler and arms TimerHandler to end listening after timeoutMs. The sender
 * calls sendSharedData, whose PidMessageSender prefixes its pid. verifySharedDataSeeker then
 * checks, in order, that a wildcard socket on the seeker port belongs to the uid of that pid, that
 * the pid's process name is a package offering FrameworkConfig.frameworkInterface, and that
 * UpdateManager's auth list has a matching certificate digest, before the payload reaches the
 * MessageSender.
 */
package valledor.framework.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import valledor.framework.UpdateManager;
import valledor.framework.core.status.PluginStatus;
import valledor.framework.util.FrameworkConfig;
import valledor.framework.util.Logger;

public class SharedDataManager {

	public static String EXTRA_SHARED_DATA = "valledor.framework.data.KEY_SHARED_DATA";
	public static String EXTRA_DATA_NAME = "valledor.framework.data.KEY_DATA_NAME";
	public static String EXTRA_SHARED_DATA_KEY = "valledor.framework.data.KEY_SHARED_DATA";
	public static String EXTRA_PID = "valledor.framework.KEY_PID";
	static Logger logger = Logger.getLogger("SharedDataManager");

	Context mContext = null;
	MessageSender sender = null;
	/**
	 * seekerActive is set by startSharedDataSeeker and cleared by the accept thread, which also
	 * reads it on each loop; sender is replaced on every start and read by SeekerResultCallback
	 * and TimerHandler.
	 */
	private volatile boolean seekerActive = false;
	private static int timeoutMs = 10 * 1000;
	boolean timerRunning = false;

	/**
	 * Both handlers use Handler's no-argument constructor, so they bind to the looper of the
	 * thread that builds this manager, and verification and timeout handling run on that thread.
	 */
	private Handler mHandler = new MessageHandler(this);
	private Handler mTimerHandler = new TimerHandler(this);

	public SharedDataManager(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Answers the process name for the pid only when isPidListeningOnPort confirms the port, else
	 * null; null from either step makes verifySharedDataSeeker report 2000.
	 */
	private String findProcessNameByPort(int pid, int port) {
		logger.debug("checkSharedDataSeeker...start, pid: " + pid + ", port: " + port);

		// check /proc/${pid}/net/tcp6

		if (!isPidListeningOnPort(pid, port)) {
			// shared data seeker is not monitoring on this port
			return null;
		}

		return getProcessNameByPid(mContext, pid);
	}

	/**
	 * Looks the pid up among ActivityManager's running app processes; a pid of zero or less, a
	 * null context or a pid not in the list all give null.
	 */
	private String getProcessNameByPid(Context context, int pid) {
		if (pid <= 0 || context == null) {
			return null;
		}

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	/**
	 * Answers true only for a tcp6 row whose local address is all zeros, whose port equals port
	 * and whose uid column equals the uid of the running process with that pid; a missing file or
	 * any read error answers false.
	 */
	private boolean isPidListeningOnPort(int pid, int port) {
		logger.debug("checkSharedDataSeeker...start, pid: " + pid + ", port: " + port);

		File file = new File("/proc/" + pid + "/net/tcp6");
		logger.debug("path: " + file.getAbsolutePath() + ", file exist? " + file.exists() + ", file length: "
				+ file.length());

		if (!file.exists()) {
			logger.debug("check file does not exist");
			return false;
		}
		// every pid's tcp6 lists the sockets of all apps: the one on the port must be the pid's uid's
		int uid = -1;
		// uid stays -1 when ActivityManager lists no process with this pid.
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid) {
				uid = info.uid;
			}
		}
		byte[] buffer = new byte[1024 * 10];
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
			int len = fis.read(buffer, 0, buffer.length);
			StringBuilder sb = new StringBuilder();
			// Reads in 10 KB chunks until end of file and joins them, so a table larger than the
			// buffer is read whole.
			while (len > 0) {
				sb.append(new String(buffer, 0, len));
				len = fis.read(buffer, 0, buffer.length);
			}
			String contents = sb.toString();

			StringTokenizer tokenizer = new StringTokenizer(contents, "\n");

			String token = null;
			// skip the first line
			if (!TextUtils.isEmpty(tokenizer.nextToken())) {
				while (tokenizer.hasMoreElements()) {
					String line = tokenizer.nextToken();

					// skip first 1 element
					StringTokenizer stoken = new StringTokenizer(line, " ");
					int count = 0;
					// Takes the first two space-separated fields, the row number and the local
					// address, into token; a row with fewer fields sets count to -1 and is
					// skipped.
					while (count < 2) {
						if (stoken.hasMoreElements()) {
							token = stoken.nextToken();
							count++;
						} else {
							count = -1;
							break;
						}
					}
					if (count < 2) {
						continue;
					}

					// Example: token "00000000000000000000000000000000:1F90" splits into the
					// all-zero address and "1F90", which becomes "0x1F90" and decodes to port
					// 8080; an address holding any digit 1-9 or a-f is skipped.
					StringTokenizer fieldTokenizer = new StringTokenizer(token, ":");
					if (fieldTokenizer.hasMoreElements()) {
						String ip = fieldTokenizer.nextToken();
						// only an address without any non-zero hex digit (the wildcard address) counts
						boolean isAnyAddress = true;
						for (int index = 0; index < ip.length(); index++) {
							char c = ip.charAt(index);
							if ((c > '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
								isAnyAddress = false;
								break;
							}
						}
						if (!isAnyAddress || !fieldTokenizer.hasMoreElements()) {
							continue;
						}

						String portStr = fieldTokenizer.nextToken();
						logger.debug("ip: " + ip + ", port: " + portStr);
						if (!portStr.startsWith("0x")) {
							portStr = "0x" + portStr;
						}
						int intPort = Integer.decode(portStr);
						logger.debug("intPort: " + intPort);
						if (intPort <= 0) {
							continue;
						}
						if (intPort == port) {
							// the owner's uid is the sixth field after the local address
							for (count = 0; count < 6 && stoken.hasMoreElements(); count++) {
								token = stoken.nextToken();
							}
							// count reaches 6 only when the row has six more fields, so token then
							// holds the uid column as decimal text to compare.
							if (count == 6 && token.equals(String.valueOf(uid))) {
								return true;
							}
						}
					}

				}
			}
		} catch (FileNotFoundException e) {
			Log.e("SharedDataManager", "SAF-A Exception:570007");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("SharedDataManager", "SAF-A Exception:570006");
			e.printStackTrace();
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	/**
	 * The first 16 characters are the zero-padded hex pid PidMessageSender writes; null for a
	 * null, empty or shorter message. Example: a 20-character line gives a 16-character header,
	 * and getPayload gives the last 4 characters.
	 */
	final String getHeader(String message) {
		String header = null;
		if (!TextUtils.isEmpty(message)) {
			if (message.length() < 16) {
				header = null;
			} else {
				header = message.substring(0, 16);
			}
		}

		return header;
	}

	/**
	 * Everything after the 16-character header, so a line of exactly 16 characters gives an empty
	 * payload; null in the same cases as getHeader.
	 */
	final String getPayload(String message) {
		String msg = null;
		if (!TextUtils.isEmpty(message)) {
			if (message.length() < 16) {
				msg = null;
			} else {
				msg = message.substring(16);
			}
		}

		return msg;
	}

	/**
	 * Calls cb with 2000 at once when the port check or the package check fails, and otherwise
	 * later through PeerCheckCallback with 2001 or 2000; a null cb skips every check.
	 */
	public void verifySharedDataSeeker(int pid, int port, final Context ctx, ResultCallback cb) {
		if (cb == null) {
			return;
		}

		final String processName = findProcessNameByPort(pid, port);

		if (TextUtils.isEmpty(processName)) {
			cb.onResult(2000);
			return;
		}

		// check if context is a valledor apk
		Intent intent = new Intent(FrameworkConfig.frameworkInterface);
		// Lists the services that resolve FrameworkConfig.frameworkInterface; the peer passes only
		// when its process name equals one of their package names exactly.
		List<ResolveInfo> list = ctx.getPackageManager().queryIntentServices(intent, 0);
		boolean isValid = false;
		for (int i = 0; i < list.size(); i++) {
			ResolveInfo info = list.get(i);
			if (TextUtils.equals(info.serviceInfo.applicationInfo.packageName, processName)) {
				isValid = true;
				break;
			}
		}

		if (!isValid) {
			cb.onResult(2000);
			return;
		}

		UpdateManager um = new UpdateManager(ctx);
		// The result arrives asynchronously in PeerCheckCallback, which compares the peer's
		// certificate digest with the one UpdateManager returns for that package.
		um.startQueryApkAuthTask(processName, new PeerCheckCallback(processName, cb));
	}

	/**
	 * Sends the message with a header carrying this process's pid.
	 * 
	 * @param port
	 * @param msg
	 */
	public void sendSharedData(int port, String msg) {
		// A null message is dropped; otherwise a new thread does the socket write so this call
		// never waits on the connection.
		logger.debug("sendSharedDataV2..start, original message: " + msg);
		if (null != msg) {
			new Thread(new PidMessageSender(this, port, msg)).start();
		}
	}

	/**
	 * Listens on a port for the lines that PidMessageSender writes and hands each to the
	 * MessageHandler, which verifies its sender and gives the payload to messageSender. After
	 * timeoutMs the TimerHandler sends "end", which ends the listening, and stops messageSender.
	 * The socket listens on the wildcard address, the one isPidListeningOnPort looks for; senders
	 * connect on 127.0.0.1. Answers the port, or -1 where none could be opened.
	 */
	public int startSharedDataSeeker(MessageSender messageSender) {
		final ServerSocket server;
		try {
			// Port 0 lets the system choose a free port; getLocalPort reads it back for the return
			// value and the timer message.
			server = new ServerSocket(0);
		} catch (IOException e) {
			Log.e("SharedDataManager", "SAF-A Exception:570008");
			return -1;
		}
		final int port = server.getLocalPort();
		// Replaces any earlier MessageSender, so verified payloads and the timeout's stop go to
		// the latest one.
		sender = messageSender;
		seekerActive = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each accepted connection yields at most one line and is closed at once; the
				// "end" line or an IOException stops the loop, and the server socket is closed
				// after it. A line from PidMessageSender never equals "end" because it starts with
				// the 16-digit pid header.
				while (seekerActive) {
					try {
						Socket client = server.accept();
						String line = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
						client.close();
						if ("end".equals(line)) {
							seekerActive = false;
						} else if (line != null) {
							// The port travels in arg1 so MessageHandler can check the sender
							// against this seeker's port; replacing backslash-n restores the
							// newlines that sendMsg escaped.
							mHandler.obtainMessage(20001, port, 0, line.replace("\\n", "\n")).sendToTarget();
						}
					} catch (IOException e) {
						Log.e("SharedDataManager", "SAF-A Exception:570009");
						seekerActive = false;
					}
				}
				try {
					server.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		timerRunning = true;
		// After timeoutMs (10 seconds) TimerHandler sends "end" to this port and stops the sender,
		// whether or not any message arrived.
		mTimerHandler.sendMessageDelayed(mTimerHandler.obtainMessage(20000, port, 0), timeoutMs);
		return port;
	}

	/**
	 * Reads the whole file named dataName from the app's files directory into a String with one
	 * read; a missing file or a read error gives null. Example: "cfg" reads <filesDir>/cfg.
	 */
	public String getDataByName(String dataName) {
		logger.debug("getDataByName...start, dataName: " + dataName);

		String str = null;
		String path = mContext.getFilesDir().getAbsolutePath();
		logger.debug("path: " + path);
		path = path + "/" + dataName;
		File file = new File(path);
		if (file.exists()) {
			byte[] buffer = new byte[(int) file.length()];
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				int len = fis.read(buffer);
				str = new String(buffer, 0, len);
				return str;
			} catch (FileNotFoundException e) {
				Log.e("SharedDataManager", "SAF-A Exception:570002");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("SharedDataManager", "SAF-A Exception:570001");
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
						fis = null;
					}
				} catch (IOException e) {
					Log.e("SharedDataManager", "SAF-A Exception:570003");
					e.printStackTrace();
				}
			}
		} else {
			logger.debug("file does not exist: " + file.getAbsolutePath());
		}

		return str;
	}

	/**
	 * In this file 2001 means the peer passed every check and 2000 means it failed one.
	 */
	public static interface ResultCallback {
		public void onResult(int retCode);
	}

	/**
	 * send receives verified payloads under the name "suc" from SeekerResultCallback; stop is
	 * called by TimerHandler when the seeker times out.
	 */
	public static interface MessageSender {
		public int send(String name, byte[] data);

		public int stop();
	}

	/**
	 * Turns UpdateManager's auth-list answer for one package into a ResultCallback code. Only the
	 * typeAuthApk flag is handled, other flags call nothing; the first PluginInfo whose package
	 * name matches decides, giving 2001 when PluginStatus confirms its certificate digest and 2000
	 * otherwise, while an empty list, no match or onError give 2000.
	 */
	class PeerCheckCallback implements UpdateManager.UpdateCallback {

		private String packageName = null;
		private ResultCallback callback = null;

		public PeerCheckCallback(String processName, ResultCallback cb) {
			packageName = processName;
			callback = cb;
		}

		@Override
		public void onUpdateResult(String flag, ArrayList list) {
			logger.debug("onGotUpdateList...start");

			if (UpdateManager.typeAuthApk == flag) {
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						PluginInfo remoteInfo = (PluginInfo) list.get(i);
						logger.debug("remoteInfo.pkgname: " + remoteInfo.getPackageName());
						if (TextUtils.equals(remoteInfo.getPackageName(), packageName)) {
							// valid
							if (PluginStatus.isCertDigestMatched(mContext, packageName, remoteInfo.getCertDigest())) {
								if (callback != null) {
									callback.onResult(2001);
								}
							} else if (callback != null) {
								callback.onResult(2000);
							}
							return;
						}
					}

					if (callback != null) {
						callback.onResult(2000);
					}
				} else {
					if (callback != null) {
						callback.onResult(2000);
					}

					logger.debug("peer check rsp is null ");
				}
			}
		}

		@Override
		public void onError(String error) {
			if (callback != null) {
				callback.onResult(2000);
			}
		}

	}
}
