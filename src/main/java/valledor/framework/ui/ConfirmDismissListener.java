/*
 * Confirm callback that logs the confirmation, dismisses the activity's dialog and finishes the
 * activity, with no setting saved.
 */
package valledor.framework.ui;

import valledor.framework.ui.widget.HintDialog.ConfirmCallback;

class ConfirmDismissListener implements ConfirmCallback
{
    final UpdateHintActivity activity;

    ConfirmDismissListener(UpdateHintActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick()
    {
        UpdateHintActivity.logger.log("confirmed ... ");
        activity.dialog.dismiss();
        activity.finish();
    }
}
