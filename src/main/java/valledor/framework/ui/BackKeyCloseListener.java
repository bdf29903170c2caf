/*
 * Key-up callback for UpdateHintActivity that logs every released key code and finishes the
 * activity when the back key is released.
 */
package valledor.framework.ui;

import android.view.KeyEvent;
import valledor.framework.ui.widget.HintDialog.KeyUpCallback;

class BackKeyCloseListener implements KeyUpCallback
{
    final UpdateHintActivity activity;

    BackKeyCloseListener(UpdateHintActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        UpdateHintActivity.logger.log("onKeyUp ....keyCode:  " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            UpdateHintActivity.logger.log("exit ...");
            activity.finish();
        }
        // Returns false for every key, the back key included, after any finish call.
        return false;
    }
}
