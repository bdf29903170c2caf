/*
 * Confirm callback for a cancel action that logs it, dismisses the activity's dialog and finishes
 * the activity, with nothing persisted.
 */
package valledor.framework.ui;

import valledor.framework.ui.widget.HintDialog.ConfirmCallback;

class CancelDismissListener implements ConfirmCallback
{
    final UpdateHintActivity activity;

    CancelDismissListener(UpdateHintActivity activity)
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
