/*
 * Handles the result of KiipBridge.startSession: while the bridge is still attached, the returned
 * poptart is shown on the activity, and a failed start is ignored.
 */
package com.privera.android.horque.thirdparty;

import android.util.Log;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

class KiipSessionCallback implements Kiip.Callback {

	final KiipBridge owner;

	KiipSessionCallback(KiipBridge owner) {

		this.owner = owner;
	}

	public void onFailed(Kiip manager, Exception exception) {
	}

	public void onFinished(Kiip manager, Poptart poptart) {
		if (owner.activity != null) {
			Log.d("Horque", "session callback: onFinished called");
			owner.activity.showPoptart(poptart);
		}
	}
}
