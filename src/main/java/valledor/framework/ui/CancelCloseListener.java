/*
 * Confirm callback that logs a cancel, dismisses the activity's dialog and then finishes the
 * activity, saving no settings.
 */
package valledor.framework.ui;

import valledor.framework.ui.widget.HintDialog.ConfirmCallback;

class CancelCloseListener implements ConfirmCallback
{
    final UpdateHintActivity activity;

    CancelCloseListener(UpdateHintActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick()
    {
        UpdateHintActivity.logger.log("canceled ... ");
        activity.dialog.dismiss();
        activity.finish();
    }
}
