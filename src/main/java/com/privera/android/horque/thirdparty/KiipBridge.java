/*
 * Connects the Kiip rewards SDK to the activity. initialize sets the shared Kiip instance from the
 * application, and startSession begins a session and installs the content listener. An
 * INVOKE_KIIP_REWARD message from native saves a moment, and KiipMomentCallback reports its
 * outcome. The activity field is package-visible so the callbacks can show poptarts, and detach
 * clears it.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;

import com.privera.android.horque.BundlePredicate;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.NativeBindings;

import me.kiip.sdk.Kiip;

public class KiipBridge implements BundlePredicate {

	HorqueActivity activity = null;

	public static void initialize(HorqueApplication application) {
		Kiip
				.setInstance(Kiip.init(application,
						NativeBindings.At(22106),
						NativeBindings.At(18379)));
	}

	public void attachToActivity(HorqueActivity act) {

		activity = act;
		activity.addListener(this);
	}

	public void startSession() {

		// Returns early when the bridge is not attached or initialize has not run, so calling it
		// before attachToActivity does nothing.
		if (activity == null || Kiip.getInstance() == null) {
			return;
		}

		Kiip.getInstance().startSession(new KiipSessionCallback(this));
		KiipContentCallback callback = new KiipContentCallback(this);
		Kiip.getInstance().setOnContentListener(callback);
	}

	public void endSession() {
		Kiip.getInstance().endSession(null);
	}

	public void detach() {
		activity.removeListener(this);
		activity = null;
	}

	// message from native code
	@Override
	public boolean accept(Bundle message) {

		// After detach, or without initialize, the message is left unhandled.
		if (activity == null || Kiip.getInstance() == null) {
			return false;
		}

		String what = message.getString("what");
		if (what.equals("INVOKE_KIIP_REWARD")) {
			Kiip.getInstance().saveMoment("sniper/android",
					new KiipMomentCallback(this));

			return true;
		}

		return false;
	}
}
