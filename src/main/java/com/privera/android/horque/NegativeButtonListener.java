package com.privera.android.horque;

import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener {
	final HorqueActivity.MessageHandler owner;
	
	NegativeButtonListener(HorqueActivity.MessageHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// 0 marks the negative choice. It is posted before the dialog closes.
		NativeBindings.PostNativeResult(0);
		dialog.dismiss();
    }
}
