/*
 * Cancels the keyboard input dialog: a click sends KEYBOARD_CANCELED to native code, dismisses the
 * dialog and clears the activity's inputDialog reference.
 */
package com.privera.android.horque;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final HorqueActivity.MessageHandler owner;
	CancelClickListener(HorqueActivity.MessageHandler owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");
        dialog.dismiss();
        owner.activity.inputDialog = null;
	}
}
