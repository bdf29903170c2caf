/*
 * Key-up handler tied to one UpdateHintActivity: every key code is logged, and a released back key
 * finishes the activity.
 */
package valledor.framework.ui;

import android.view.KeyEvent;
import valledor.framework.ui.widget.HintDialog.KeyUpCallback;

class BackKeyListener implements KeyUpCallback
{
    final UpdateHintActivity activity;

    BackKeyListener(UpdateHintActivity activity)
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
        // False is returned for all keys, so callers get the same result for back and non-back
        // keys.
        return false;
    }
}
