package com.privera.android.horque;

import android.content.DialogInterface;

class SkipClickListener implements DialogInterface.OnClickListener {
	final HorqueActivity.MessageHandler owner;
	
	SkipClickListener(HorqueActivity.MessageHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// 1 answers Skip. It is posted before the dialog closes.
		NativeBindings.PostNativeResult(1);
		dialog.dismiss();
	}
}
