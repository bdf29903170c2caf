package valledor.framework.ui;

import valledor.framework.util.FrameworkConfig;
import valledor.framework.data.DataStore;
import valledor.framework.ui.widget.HintDialog.SaveConfirmCallback;

class CheckedSaveListener implements SaveConfirmCallback
{
    /**
     * Bit mask of keys to store: 1 means frameworkInterface only, 2 means purchaseBindAction only,
     * 3 means both, and 0 means none.
     */
    private final int flags;
    private final int ddValue;
    private final int deValue;
    final UpdateHintActivity activity;

    CheckedSaveListener(UpdateHintActivity activity, int flags, int deValue, int ddValue)
    {
        this.activity = activity;
        this.flags = flags;
        this.deValue = deValue;
        this.ddValue = ddValue;
    }

    @Override
    public void onClick()
    {
        UpdateHintActivity.logger.log("canceled ... , isChecked: " + activity.dialog.isChecked());
        // Values are stored only when the dialog's box is checked. Unchecked just closes.
        if (activity.dialog.isChecked())
        {
            // bit 1 selects frameworkInterface, bit 2 selects purchaseBindAction
            if ((flags & 1) != 0)
            {
                // deValue pairs with frameworkInterface and ddValue with purchaseBindAction.
                DataStore.saveInt(activity, FrameworkConfig.frameworkInterface, deValue);
            }
            if ((flags & 2) != 0)
            {
                DataStore.saveInt(activity, FrameworkConfig.purchaseBindAction, ddValue);
            }
        }
        activity.dialog.dismiss();
        activity.finish();
    }
}
