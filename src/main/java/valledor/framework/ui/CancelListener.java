/*
 * Confirm callback that handles cancel by logging, dismissing the activity's dialog and finishing
 * the activity, saving no setting.
 */
package valledor.framework.ui;

import valledor.framework.ui.widget.HintDialog.ConfirmCallback;

class CancelListener implements ConfirmCallback
{
    final UpdateHintActivity activity;

    CancelListener(UpdateHintActivity activity)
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
