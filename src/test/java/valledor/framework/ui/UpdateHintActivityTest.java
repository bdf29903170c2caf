/*
 * Checks UpdateHintActivity's dialog under Robolectric. Confirm on an install hint stores 1 under
 * each plugin key and starts one download service per key. Cancel stores 0 only when the box is
 * checked, network-error hints only close, and only the back key finishes the activity. The static
 * helpers are shared with StartUpdateHint and find views by position, so they depend on the layout
 * order: message, optional box, button row.
 */
package valledor.framework.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valledor.framework.util.FrameworkConfig;

@RunWith(RobolectricTestRunner.class)
public class UpdateHintActivityTest {
	/**
	 * The keys under which the answers are stored, and also the pluginname extras of the download
	 * services.
	 */
	static final String FW = FrameworkConfig.frameworkInterface, IAP = FrameworkConfig.purchaseBindAction;

	static UpdateHintActivity launch(String action, boolean both) {
		// Every launch passes version 7, which the tests expect back in each download intent.
		Intent intent = new Intent(action).putExtra(FrameworkConfig.installBoth, both).putExtra("version", 7);
		// setup() runs the activity through create, start and resume, so the dialog is already
		// showing when this returns.
		return Robolectric.buildActivity(UpdateHintActivity.class, intent).setup().get();
	}

	/** The hint's root view: message, optional box, then the confirm and cancel buttons. */
	static ViewGroup root(UpdateHintActivity a) {
		// The first child of the dialog's content frame.
		return (ViewGroup) ((ViewGroup) a.dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Button 0 is confirm and 1 is cancel. The row is taken as the last child, so this works with
	 * three children (box shown) or two (no box).
	 */
	static void click(UpdateHintActivity a, int button) {
		ViewGroup r = root(a);
		((ViewGroup) r.getChildAt(r.getChildCount() - 1)).getChildAt(button).performClick();
	}

	static SharedPreferences prefs() {
		// The preferences persist across launches within one test, so tests clear them where a
		// case must start empty.
		return RuntimeEnvironment.getApplication().getSharedPreferences("valledor_framework", Context.MODE_PRIVATE);
	}

	@Test
	public void installConfirmStoresYesAndStartsDownloads() {
		// Each case gives the action, the both flag and the keys expected in start order; an IAP
		// install with both set expects the IAP download before the framework one.
		Object[][] cases = {{FrameworkConfig.actionToInstall, false, new String[] {FW}},
				{FrameworkConfig.actionToInstallIap, false, new String[] {IAP}},
				{FrameworkConfig.actionToInstallIap, true, new String[] {IAP, FW}}};
		for (Object[] c : cases) {
			prefs().edit().clear().commit();
			UpdateHintActivity a = launch((String) c[0], (Boolean) c[1]);
			assertTrue(a.dialog.isShowing());
			// Install hints put the box at child 1, between message and buttons.
			assertTrue(root(a).getChildAt(1) instanceof CheckBox);
			click(a, 0);
			// Services are taken in queue order, so the order of keys in the case must match the
			// order in which the activity starts them.
			for (String key : (String[]) c[2]) {
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
				assertEquals("valledor.framework.ACTION_START_DOWNLOAD", started.getAction());
				assertEquals(key, started.getStringExtra("pluginname"));
				assertEquals(7, started.getIntExtra("version", 0));
				// Confirm stores 1 for every plugin it downloads.
				assertEquals(1, prefs().getInt(key, -1));
			}
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
			// Together with the null check above, this allows nothing extra: for example, the
			// third case must leave exactly two entries and start exactly two services.
			assertEquals(((String[]) c[2]).length, prefs().getAll().size());
			assertFalse(a.dialog.isShowing());
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void cancelStoresNoOnlyWhenBoxChecked() {
		UpdateHintActivity a = launch(FrameworkConfig.actionToInstall, false);
		// Cancel with the box unchecked must store nothing.
		click(a, 1);
		assertTrue(a.isFinishing());
		assertTrue(prefs().getAll().isEmpty());

		// Preferences are not cleared between these parts; the FW check below holds only because
		// the first part stored nothing.
		a = launch(FrameworkConfig.actionToInstallIap, false);
		((CheckBox) root(a).getChildAt(1)).setChecked(true);
		click(a, 1);
		// With the box checked, cancel stores 0 under the hinted plugin's key.
		assertEquals(0, prefs().getInt(IAP, -1));
		assertFalse(prefs().contains(FW));

		a = launch(FrameworkConfig.actionToInstall, true);
		((CheckBox) root(a).getChildAt(1)).setChecked(true);
		click(a, 1);
		assertEquals(0, prefs().getInt(FW, -1));
		assertFalse(a.dialog.isShowing());
		assertTrue(a.isFinishing());
		// None of the three cancels may start a service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void networkErrorHintsOnlyClose() {
		for (String action : new String[] {FrameworkConfig.actionNetworkErrorFramework, FrameworkConfig.actionNetworkErrorIap}) {
			// Each button gets a fresh launch, because either one closes the dialog.
			for (int button = 0; button < 2; button++) {
				UpdateHintActivity a = launch(action, false);
				// Network-error hints hold only the message and the button row.
				assertEquals(2, root(a).getChildCount()); // no box
				click(a, button);
				assertFalse(a.dialog.isShowing());
				assertTrue(a.isFinishing());
			}
		}
		// After all four network-error closes, nothing is stored and no service is started.
		assertTrue(prefs().getAll().isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void backKeyFinishesOtherKeysAreIgnored() {
		for (String action : new String[] {FrameworkConfig.actionToInstall, FrameworkConfig.actionToInstallIap,
				FrameworkConfig.actionNetworkErrorIap}) {
			// This compares references, which works because the array holds the same constant;
			// only the IAP install is launched with both set.
			UpdateHintActivity a = launch(action, action == FrameworkConfig.actionToInstallIap);
			// Only key-up events are sent. MENU must leave the dialog open and the activity
			// running, while BACK must finish it.
			a.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			assertFalse(a.isFinishing());
			assertTrue(a.dialog.isShowing());
			a.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(a.isFinishing());
		}
	}
}
