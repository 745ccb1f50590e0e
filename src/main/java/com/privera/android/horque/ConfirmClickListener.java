/*
 * Confirms the keyboard input dialog: a click sends KEYBOARD_COMPLETED with the input field's text
 * to native code, dismisses the dialog and clears inputDialog.
 */
package com.privera.android.horque;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final HorqueActivity.MessageHandler owner;
	ConfirmClickListener(HorqueActivity.MessageHandler owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		NativeBindings.SendNativeMessage("KEYBOARD_COMPLETED", owner.inputField.getText().toString());
        dialog.dismiss();
        owner.activity.inputDialog = null;
	}
}
