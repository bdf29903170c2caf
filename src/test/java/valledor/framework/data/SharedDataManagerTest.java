/*
 * Tests SharedDataManager's socket exchange between apps. peer makes this JVM look like the
 * running app: the real pid and uid, the app's package signed with the given bytes, and a
 * SafServer catalog entry carrying the MD5 digest of those bytes, so the receiver can look the
 * sender up and verify it. Senders write the pid header and the message to the seeker's port; a
 * verified sender's payload reaches the MessageSender, and other senders get nothing. The seeker
 * stops on a timeout posted to the main looper.
 */
package valledor.framework.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.bw.gamecomb.chanyou.GameCombSdkTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import valledor.framework.SafFrameworkManagerTest;
import valledor.framework.server.SafServer;
import valledor.framework.util.FrameworkConfig;

@RunWith(RobolectricTestRunner.class)
public class SharedDataManagerTest {
	/**
	 * Signature given to the app's package; peer(app, CERT) makes the catalog digest match it, and
	 * any other bytes make it differ.
	 */
	static final byte[] CERT = {(byte) 0xab, (byte) 0xcd};
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because the receiver calls the MessageSender from its own thread.
	 */
	final List<String> got = Collections.synchronizedList(new ArrayList<String>());
	final SharedDataManager.MessageSender sender = new SharedDataManager.MessageSender() {
		public int send(String name, byte[] data) { got.add(name + " " + new String(data)); return 0; }
		public int stop() { got.add("stop"); return 0; }
	};
	SafServer server;

	/**
	 * This process (its real pid, so /proc shows its sockets) runs the app, which serves the
	 * framework interface; the SAF server's catalog has the app with the given certificate's digest.
	 */
	static SafServer peer(Application app, byte[] cert) throws Exception {
		int pid = (int) ProcessHandle.current().pid();
		ShadowProcess.setPid(pid);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), pid, null);
		// The JVM's real uid, read from /proc/self, so it matches the owner of the sender's
		// socket.
		info.uid = (Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
		shadowOf(am).setProcesses(Collections.singletonList(info));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(CERT)};
		StringBuilder digest = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(cert)) {
			// b & 0xff keeps bytes positive and %02x pads, so the MD5 digest becomes 32 lowercase
			// hex digits.
			digest.append(String.format("%02x", b & 0xff));
		}
		SafServer server = new SafServer();
		// The app is listed under the framework interface with the digest of the given
		// certificate, version 1 and an empty APK.
		server.add("App", FrameworkConfig.frameworkInterface, app.getPackageName(), 1, digest.toString(), new byte[0]);
		FrameworkConfig.authUrl = server.base() + FrameworkConfig.authPath;
		return server;
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void sendWritesThePidHeaderAndTheMessage() throws Exception {
		// The pid is written as 16 hex digits: 0x1a2b becomes "0000000000001a2b", followed
		// directly by the message.
		ShadowProcess.setPid(0x1a2b);
		try (ServerSocket peer = new ServerSocket(0)) {
			new SharedDataManager(app).sendSharedData(peer.getLocalPort(), "hi");
			try (Socket s = peer.accept()) {
				assertEquals("0000000000001a2bhi", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
			}
		}
	}

	@Test
	public void aVerifiedSenderIsDeliveredItsPayload() throws Exception {
		server = peer(app, CERT);
		int port = new SharedDataManager(app).startSharedDataSeeker(sender);
		new SharedDataManager(app).sendSharedData(port, "score=9\nlevel=2");
		GameCombSdkTest.until(() -> !got.isEmpty());
		// A payload containing a newline arrives whole, with the name "suc".
		assertEquals(Collections.singletonList("suc score=9\nlevel=2"), got);
		// Verification asks the server about the sending app's package.
		assertTrue(server.requests().get(0).contains("packages=[" + app.getPackageName() + "]"));
	}

	@Test
	public void aSenderThatFailsACheckGetsNothing() throws Exception {
		// A signature whose digest differs from the catalog's fails the check after one server
		// request.
		server = peer(app, new byte[] {1});
		int port = new SharedDataManager(app).startSharedDataSeeker(sender);
		new SharedDataManager(app).sendSharedData(port, "x");
		GameCombSdkTest.until(() -> server.requests().size() > 0);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// A process list naming another app for this pid fails without asking the server.
		shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
				"other.app", (int) ProcessHandle.current().pid(), null)));
		new SharedDataManager(app).sendSharedData(port, "y");
		Thread.sleep(300);
		// The condition never holds, so this just waits out until's limit to give the receiver
		// time to act.
		GameCombSdkTest.until(() -> false);
		ActivityManager.RunningAppProcessInfo otherUid = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), (int) ProcessHandle.current().pid(), null);
		// The right package under a different uid also fails without a request, so the server is
		// asked only once in this test.
		otherUid.uid = 99999;
		shadowOf(am).setProcesses(Collections.singletonList(otherUid));
		new SharedDataManager(app).sendSharedData(port, "z");
		Thread.sleep(300);
		GameCombSdkTest.until(() -> false);
		assertEquals(1, server.requests().size());
		assertTrue(got.isEmpty());
	}

	@Test
	public void theTimeoutEndsTheListeningAndStopsTheSender() throws Exception {
		int port = new SharedDataManager(app).startSharedDataSeeker(sender);
		// Advancing the main looper by 10 s runs the posted timeout, which calls the
		// MessageSender's stop and closes the port.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(Collections.singletonList("stop"), got);
		BooleanSupplier closed = () -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return false;
			} catch (Exception e) {
				return true;
			}
		};
		// The port is closed after stop, so the test waits until a connection attempt fails.
		GameCombSdkTest.until(closed);
		assertTrue(closed.getAsBoolean());
	}

	@Test
	public void getDataByNameReadsTheFilesFolder() throws Exception {
		try (FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/shared.txt")) {
			out.write("data".getBytes());
		}
		// getDataByName reads a file from the app's files folder and gives null for a missing
		// file.
		assertEquals("data", new SharedDataManager(app).getDataByName("shared.txt"));
		assertNull(new SharedDataManager(app).getDataByName("none.txt"));
	}
}
