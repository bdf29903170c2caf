/*
 * Runs UpdateHintActivity through the helpers in UpdateHintActivityTest (launch, root, click,
 * prefs) for five pairs of action and installBoth flag. For each pair it prints the dialog title
 * and each child of the hint's root view, then presses confirm and prints the dialog and finishing
 * state, the stored preferences and every service intent started. It asserts nothing, so its
 * output is only for reading.
 */
package valledor.framework.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valledor.framework.util.FrameworkConfig;

/** Start: shows the hint for each action, prints it, presses confirm and prints what follows. */
@RunWith(RobolectricTestRunner.class)
public class StartUpdateHint {
	@Test
	public void start() {
		// Each pair is an action and the text form of the installBoth extra; actionToInstall
		// appears twice, once with both set to true.
		String[][] hints = {{FrameworkConfig.actionToInstall, "false"}, {FrameworkConfig.actionToInstallIap, "false"},
				{FrameworkConfig.actionToInstall, "true"}, {FrameworkConfig.actionNetworkErrorFramework, "false"},
				{FrameworkConfig.actionNetworkErrorIap, "false"}};
		for (String[] h : hints) {
			// Clears the stored answers synchronously, so the "stored" line shows only what this
			// case's confirm wrote.
			UpdateHintActivityTest.prefs().edit().clear().commit();
			UpdateHintActivity a = UpdateHintActivityTest.launch(h[0], Boolean.parseBoolean(h[1]));
			StringBuilder views = new StringBuilder();
			ViewGroup root = UpdateHintActivityTest.root(a);
			for (int i = 0; i < root.getChildCount(); i++) {
				View v = root.getChildAt(i);
				// A ViewGroup child is taken as the button row and its first two children are read
				// as TextViews; any other child must itself be a TextView, or the cast throws. A
				// CheckBox passes because it is a TextView subclass.
				views.append(v instanceof ViewGroup ? " buttons: [" + ((TextView) ((ViewGroup) v).getChildAt(0)).getText()
						+ "] [" + ((TextView) ((ViewGroup) v).getChildAt(1)).getText() + "]"
						: " " + v.getClass().getSimpleName() + ": \"" + ((TextView) v).getText() + "\"");
			}
			System.out.println(h[0] + (h[1].equals("true") ? " +both" : "") + "\n  dialog \""
					+ shadowOf(a.dialog).getTitle() + "\"" + views);
			// Index 0 is the confirm button of the row.
			UpdateHintActivityTest.click(a, 0);
			System.out.println("  confirm -> dialog showing: " + a.dialog.isShowing() + ", finishing: " + a.isFinishing()
					+ ", stored: " + UpdateHintActivityTest.prefs().getAll());
			Intent s;
			// getNextStartedService removes each intent as it returns it, so draining the queue
			// here keeps this case's services out of the next case's output.
			while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				System.out.println("  service started: " + s.getAction() + " pluginname=" + s.getStringExtra("pluginname")
						+ " version=" + s.getIntExtra("version", 0));
			}
		}
	}
}
