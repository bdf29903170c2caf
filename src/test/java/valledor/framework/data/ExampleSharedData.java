/*
 * Shows one app passing data to another through SharedDataManager. peer sets up the process,
 * signature and catalog that the receiver verifies the sender against. The seeker listens on a
 * port, and the sender writes the payload with its pid header to that port. The MessageSender that
 * the receiver was given collects what gets delivered.
 */
package valledor.framework.data;

import android.app.Application;

import java.util.function.BooleanSupplier;

import com.bw.gamecomb.chanyou.GameCombSdkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valledor.framework.server.SafServer;

/**
 * Example of shared data between apps: mvn -q test -Dtest=ExampleSharedData. One manager listens,
 * another sends; the receiver verifies the sender against the SAF server stand-in and delivers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSharedData {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SafServer server = SharedDataManagerTest.peer(app, SharedDataManagerTest.CERT);
		final StringBuilder delivered = new StringBuilder();
		// startSharedDataSeeker returns the port it listens on; the callbacks return 0.
		int port = new SharedDataManager(app).startSharedDataSeeker(new SharedDataManager.MessageSender() {
			public int send(String name, byte[] data) {
				delivered.append(name).append(": ").append(new String(data));
				return 0;
			}

			public int stop() {
				return 0;
			}
		});
		System.out.println("receiver listens on port " + port);
		new SharedDataManager(app).sendSharedData(port, "level=7;coins=120");
		System.out.println("sender sent \"level=7;coins=120\" with its pid header");
		BooleanSupplier done = () -> delivered.length() > 0;
		// Waits until the receiver has verified the sender and delivered something.
		GameCombSdkTest.until(done);
		System.out.println("SAF server was asked: " + server.requests());
		System.out.println("receiver delivered to its MessageSender: " + delivered);
		server.stop();
	}
}
