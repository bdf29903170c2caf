/*
 * Save-confirm callback that persists the given values only when the activity's dialog is checked,
 * then dismisses the dialog and finishes the activity. Bits in flags pick which of the two
 * settings are written through DataStore.
 */
package valledor.framework.ui;

import valledor.framework.util.FrameworkConfig;
import valledor.framework.data.DataStore;
import valledor.framework.ui.widget.HintDialog.SaveConfirmCallback;

class CheckedSaveListener implements SaveConfirmCallback
{
    /**
     * Bit 1 gates the frameworkInterface save and bit 2 gates the purchaseBindAction save; other
     * bits are ignored.
     */
    private final int flags;
    private final int purchaseValue;
    private final int frameworkValue;
    final UpdateHintActivity activity;

    CheckedSaveListener(UpdateHintActivity activity, int flags, int frameworkValue, int purchaseValue)
    {
        this.activity = activity;
        this.flags = flags;
        this.frameworkValue = frameworkValue;
        this.purchaseValue = purchaseValue;
    }

    @Override
    public void onClick()
    {
        UpdateHintActivity.logger.log("canceled ... , isChecked: " + activity.dialog.isChecked());
        // When unchecked, both saves are skipped, but the dialog is still dismissed and the
        // activity still finished.
        if (activity.dialog.isChecked())
        {
            // bit 1 selects frameworkInterface, bit 2 selects purchaseBindAction
            if ((flags & 1) != 0)
            {
                DataStore.saveInt(activity, FrameworkConfig.frameworkInterface, frameworkValue);
            }
            // The bits are tested independently: flags 3 saves both values, and flags 0 saves
            // neither even when checked.
            if ((flags & 2) != 0)
            {
                DataStore.saveInt(activity, FrameworkConfig.purchaseBindAction, purchaseValue);
            }
        }
        activity.dialog.dismiss();
        activity.finish();
    }
}
