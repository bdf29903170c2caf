/*
 * Builds its layout in code: a vertical column with the message, an optional checkbox and a row of
 * two buttons. Each button forwards its click to a ConfirmCallback that gets no arguments, so a
 * callback that needs the box state reads it through isChecked. Nothing here dismisses the dialog;
 * that is left to the callbacks.
 */
package valledor.framework.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A hint with a title, a message, an optional "don't remind me" box and a confirm and a cancel
 * button. Key releases go to the KeyUpCallback.
 */
public class HintDialog extends Dialog {

	public interface KeyUpCallback {
		boolean onKeyUp(int keyCode, KeyEvent event);
	}

	public interface ConfirmCallback {
		void onClick();
	}

	/**
	 * A button callback that stores the user's choice.
	 */
	public interface SaveConfirmCallback extends ConfirmCallback {
	}

	/**
	 * Required: onKeyUp calls it for every key release without a null check.
	 */
	private final KeyUpCallback keyUpCallback;
	/**
	 * Stays null when the dialog is built without the box, which isChecked reports as unchecked.
	 */
	private CheckBox checkBox;

	public HintDialog(Context context, String title, String message, boolean withCheckBox,
			String confirmWord, ConfirmCallback confirm, String cancelWord, ConfirmCallback cancel,
			KeyUpCallback keyUpCallback) {
		super(context);
		this.keyUpCallback = keyUpCallback;
		setTitle(title);
		// Keeps touches outside the window from cancelling the dialog.
		setCancelable(false);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		text.setText(message);
		root.addView(text);
		if (withCheckBox) {
			checkBox = new CheckBox(context);
			checkBox.setText("Don't remind me again");
			root.addView(checkBox);
		}
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(newButton(context, confirmWord, confirm));
		buttons.addView(newButton(context, cancelWord, cancel));
		root.addView(buttons);
		setContentView(root);
	}

	/**
	 * The callback parameter is final so the anonymous listener can capture it.
	 */
	private static Button newButton(Context context, String word, final ConfirmCallback callback) {
		Button button = new Button(context);
		button.setText(word);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick();
			}
		});
		return button;
	}

	public boolean isChecked() {
		return checkBox != null && checkBox.isChecked();
	}

	/**
	 * Does not call super, so whether the back key or any other release is handled depends
	 * entirely on the callback's return value.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyUpCallback.onKeyUp(keyCode, event);
	}
}
