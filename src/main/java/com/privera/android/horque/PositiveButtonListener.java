package com.privera.android.horque;

import android.content.DialogInterface;

class PositiveButtonListener implements DialogInterface.OnClickListener {
	final HorqueActivity.MessageHandler owner;
	
	PositiveButtonListener(HorqueActivity.MessageHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// 1 marks the positive choice. It is posted before the dialog closes.
		NativeBindings.PostNativeResult(1);
		dialog.dismiss();
	}
}
