/*
 * Receives the outcome of a Facebook dialog: on completion it logs every key of the returned
 * bundle with its value in quotes under a debug tag, while an error does nothing.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog;

import java.util.Set;

/**
 * 
 * Handle Callback from dialog presented to the user.
 * 
 */
class FacebookDialogCallback implements FacebookDialog.Callback {
	final FacebookManager manager;
	
	FacebookDialogCallback(FacebookManager mgr) {
		manager = mgr;
	}
			
	@Override
	public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {

	}

	@Override
	public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		Log.d("Horque", "<<< FACEBOOK >>> OnActivityResult onComplete: ");
		// Precondition: data must be non-null here, since keySet is called on it directly.
		Set<String> keys = data.keySet();
		for (String key : keys)
			Log.d("<<< FACEBOOK >>> OnActivityResult Bundle Data:",
					key + " = \"" + data.get(key) + "\"");
	}	
}
