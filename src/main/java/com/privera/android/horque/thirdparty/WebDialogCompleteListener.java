/*
 * Finishes a dialog opened by showWebDialog. It logs errors other than cancellation and clears the
 * manager's webDialog, dialogAction and dialogBundle, so no dialog state outlives the dialog.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

class WebDialogCompleteListener implements WebDialog.OnCompleteListener {
	final FacebookManager manager;
	WebDialogCompleteListener(FacebookManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void onComplete(Bundle values, FacebookException error) {
		
		if(error!=null && !(error instanceof FacebookOperationCanceledException)){
			Log.d("Horque","<<< FACEBOOK >>> Network error.");
		}
		manager.webDialog = null;
		manager.dialogAction = null;
		manager.dialogBundle = null;
	}
}
