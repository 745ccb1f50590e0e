/*
 * Edit field for the keyboard input dialog that sees the BACK key before the input method does, so
 * releasing BACK cancels the dialog the way the cancel button does.
 */
package com.privera.android.horque;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

class KeyboardEditText extends EditText{
	final HorqueActivity.MessageHandler owner;
	KeyboardEditText(HorqueActivity.MessageHandler owner, Context context){
		super(context);
		this.owner = owner;
	}
	
	@Override
	public boolean onKeyPreIme (int keyCode, KeyEvent event) {		
		// releasing BACK while the keyboard is up cancels the input dialog
		if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
			NativeBindings.SendNativeMessage("KEYBOARD_CANCELED");
			owner.activity.inputDialog.dismiss();
			owner.activity.inputDialog = null;
			return true;
		}
		// Every other key goes through normal handling.
		return super.onKeyPreIme(keyCode, event);
		
	}
}
