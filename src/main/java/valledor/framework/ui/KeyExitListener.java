/*
 * Key-up callback that logs each key code and finishes the owning UpdateHintActivity when the back
 * key is released.
 */
package valledor.framework.ui;

import android.view.KeyEvent;
import valledor.framework.ui.widget.HintDialog.KeyUpCallback;

class KeyExitListener implements KeyUpCallback
{
    final UpdateHintActivity activity;

    KeyExitListener(UpdateHintActivity activity)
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
        // Returns false for every key code, back included.
        return false;
    }
}
