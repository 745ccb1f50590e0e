package com.privera.android.horque.thirdparty;

import android.util.Log;

import com.privera.android.horque.NativeBindings;

import me.kiip.sdk.Kiip;
import me.kiip.sdk.Poptart;

class KiipMomentCallback implements Kiip.Callback {

	final KiipBridge owner;

	KiipMomentCallback(KiipBridge owner) {

		this.owner = owner;
	}

	public void onFinished(Kiip manager, Poptart poptart) {

		Log.d("Horque", "saveMoment callback: onFinished called");
		// Native always gets KIIP_MOMENT_ONFINISHED, true only when a poptart was shown. The
		// moment may finish after detach, so activity can be null.
		boolean validPoptart = poptart != null && owner.activity != null;
		if (validPoptart) {
			owner.activity.showPoptart(poptart);
		}

		NativeBindings.SendNativeMessage("KIIP_MOMENT_ONFINISHED", validPoptart);
	}

	public void onFailed(Kiip manager, Exception exception) {

		Log.d("Horque", "saveMoment callback: onFailed called");
		// Failure is reported the same way, as false.
		NativeBindings.SendNativeMessage("KIIP_MOMENT_ONFINISHED", false);
	}
}
