/*
 * Shows exactly one HintDialog per launch, chosen in onCreate from the intent, and finishes at
 * once when no case matches. Every listener is built with this activity, so it can act on it.
 * saveSetting is the step that turns an accepted install into a stored flag and a start request to
 * a download service. Only the install prompts carry the checkbox; both network-error prompts are
 * built without it.
 */
package valledor.framework.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import valledor.framework.data.DataStore;
import valledor.framework.ui.widget.HintDialog;
import valledor.framework.util.FrameworkConfig;
import valledor.framework.util.Logger;

/**
 * Asks the user about installing the framework and/or the payment component, or tells of a
 * network error. The intent's action picks the hint; the boolean extra FrameworkConfig.installBoth
 * on an install action asks for both components. A yes is stored as 1 under the component's
 * action name, a "don't remind me" no as 0.
 */
public class UpdateHintActivity extends Activity {
	/**
	 * Shared by all instances; getLogger gives it the tag "SAF-UpdateHintActivity".
	 */
	static Logger logger = Logger.getLogger(UpdateHintActivity.class.getSimpleName());

	/**
	 * Set in every branch of onCreate except the one that finishes, where it stays null.
	 */
	HintDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getAction();
		// An absent extra reads as false, so the combined prompt needs the flag set explicitly.
		boolean both = getIntent().getBooleanExtra(FrameworkConfig.installBoth, false);
		logger.log("onCreate ... action: " + action + ", both: " + both);
		boolean install = FrameworkConfig.actionToInstall.equals(action);
		boolean installIap = FrameworkConfig.actionToInstallIap.equals(action);
		// Checked before the single-component branches, so the flag wins over either install
		// action. For example, actionToInstallIap with installBoth true shows this prompt; without
		// the flag it shows the payment-only one.
		if (both && (install || installIap)) {
			dialog = new HintDialog(this, "Install components",
					"The framework and the payment component are needed. Install them now?", true,
					"Install", new ConfirmSaveBothListener(this, 0), "Cancel", new CheckedSaveListener(this, 3, 0, 0),
					new BackKeyCloseListener(this));
		} else if (install) {
			dialog = new HintDialog(this, "Install framework", "The framework is needed. Install it now?", true,
					"Install", new SaveChoiceListener(this, 1), "Cancel", new CheckedSaveListener(this, 1, 0, 0),
					new BackKeyListener(this));
		} else if (installIap) {
			dialog = new HintDialog(this, "Install payment", "The payment component is needed. Install it now?", true,
					"Install", new SaveChoiceListener(this, 2), "Cancel", new CheckedSaveListener(this, 2, 0, 0),
					new BackKeyExitListener(this));
		} else if (FrameworkConfig.actionNetworkErrorFramework.equals(action)) {
			dialog = new HintDialog(this, "Network error", "The framework could not be downloaded. Please check the network.",
					false, "OK", new ConfirmDismissListener(this), "Cancel", new CancelListener(this),
					new KeyExitListener(this));
		} else if (FrameworkConfig.actionNetworkErrorIap.equals(action)) {
			dialog = new HintDialog(this, "Network error", "The payment component could not be downloaded. Please check the network.",
					false, "OK", new ConfirmDismissListener(this), "Cancel", new CancelDismissListener(this),
					new KeyExitListener(this));
		} else {
			// Any other action closes the activity, and the return keeps dialog.show() from
			// running on a null field.
			finish();
			return;
		}
		dialog.show();
	}

	/**
	 * Keeps the user's yes for the component and has SafFrameworkManager install it.
	 */
	void saveSetting(String key) {
		logger.log("saveSetting ... key: " + key);
		DataStore.saveInt(this, key, 1);
		Intent intent = new Intent("valledor.framework.ACTION_START_DOWNLOAD");
		intent.putExtra("version", getIntent().getIntExtra("version", 0));
		intent.putExtra("pluginname", key);
		startService(intent);
	}
}
