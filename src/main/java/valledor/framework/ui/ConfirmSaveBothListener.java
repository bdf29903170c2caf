/*
 * Save-confirm callback that stores settings through the activity's saveSetting according to
 * choice, then dismisses the dialog and finishes the activity.
 */
package valledor.framework.ui;

import valledor.framework.util.FrameworkConfig;
import valledor.framework.ui.widget.HintDialog.SaveConfirmCallback;

class ConfirmSaveBothListener implements SaveConfirmCallback
{
    final UpdateHintActivity activity;
    private final int choice;

    ConfirmSaveBothListener(UpdateHintActivity activity, int choice)
    {
        this.activity = activity;
        this.choice = choice;
    }

    @Override
    public void onClick()
    {
        // Choice 1 saves only frameworkInterface, and choice 2 saves only purchaseBindAction.
        if (choice == 1)
        {
            activity.saveSetting(FrameworkConfig.frameworkInterface);
            activity.dialog.dismiss();
            activity.finish();
        }
        else if (choice == 2)
        {
            activity.saveSetting(FrameworkConfig.purchaseBindAction);
            activity.dialog.dismiss();
            activity.finish();
        }
        else
        {
        	// Any other choice, such as 0 or 3, saves both settings, purchaseBindAction first.
        	activity.saveSetting(FrameworkConfig.purchaseBindAction);
            activity.saveSetting(FrameworkConfig.frameworkInterface);
            activity.dialog.dismiss();
            activity.finish();
        }

    }
}
