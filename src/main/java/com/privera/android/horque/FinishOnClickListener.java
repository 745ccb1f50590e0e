/*
 * Dialog button handler that closes the dialog and then finishes the activity, whichever button
 * was pressed.
 */
package com.privera.android.horque;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	final HorqueActivity activity;
	
	FinishOnClickListener(HorqueActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int button) {
		dialogInterface.dismiss();
		activity.finish();
	}
}
