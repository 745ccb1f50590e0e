package com.privera.android.horque;

import android.content.DialogInterface;

class BreakClickListener implements DialogInterface.OnClickListener {
	final HorqueActivity.MessageHandler owner;
	
	BreakClickListener(HorqueActivity.MessageHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// 0 answers Break. It is posted before the dialog closes.
		NativeBindings.PostNativeResult(0);
		dialog.dismiss();
    }
}
