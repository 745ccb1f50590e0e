/*
 * Completes the keyboard input dialog from the soft keyboard's editor action by sending the
 * field's text as KEYBOARD_COMPLETED, the same message the confirm button sends.
 */
package com.privera.android.horque;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	final HorqueActivity.MessageHandler owner;
	EditorActionListener(HorqueActivity.MessageHandler owner){
		this.owner = owner;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Acts only while a dialog is open. Returning true consumes the action, and false lets
		// default handling run.
		if (
				(actionId == EditorInfo.IME_ACTION_DONE ||
				actionId == EditorInfo.IME_NULL ||
				event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
				owner.activity.inputDialog != null) {
				 	NativeBindings.SendNativeMessage("KEYBOARD_COMPLETED", owner.inputField.getText().toString());
					owner.activity.inputDialog.dismiss();
					owner.activity.inputDialog = null;
				return true;
			}
			
		return false;
	}
}
