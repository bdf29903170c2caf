/*
 * Key-up callback that logs each released key code to UpdateHintActivity's logger and finishes the
 * activity only when the key is back.
 */
package valledor.framework.ui;

import android.view.KeyEvent;
import valledor.framework.ui.widget.HintDialog.KeyUpCallback;

class BackKeyExitListener implements KeyUpCallback
{
    final UpdateHintActivity activity;

    BackKeyExitListener(UpdateHintActivity activity)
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
        // The result is false whether or not the activity was finished.
        return false;
    }
}
