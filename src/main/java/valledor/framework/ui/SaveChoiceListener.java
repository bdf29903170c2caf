/*
 * Confirm callback that saves at most one setting through the activity's saveSetting, picked by
 * choice, then dismisses the dialog and finishes the activity.
 */
package valledor.framework.ui;

import valledor.framework.util.FrameworkConfig;
import valledor.framework.ui.widget.HintDialog.ConfirmCallback;

class SaveChoiceListener implements ConfirmCallback
{
    private final int choice;
    final UpdateHintActivity activity;

    SaveChoiceListener(UpdateHintActivity activity, int choice)
    {
        this.activity = activity;
        this.choice = choice;
    }

    @Override
    public void onClick()
    {
        // Choice 1 saves frameworkInterface, and choice 2 saves purchaseBindAction.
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
            // Any other choice saves nothing, unlike ConfirmSaveBothListener, which saves both
            // settings in that case.
            activity.dialog.dismiss();
            activity.finish();
        }

    }
}
