package com.privera.android.horque.thirdparty;

import com.privera.android.horque.HorqueActivity;

// bridge between Tapjoy and Horque
public class TapjoyBridge {
	HorqueActivity activity = null;
	// True while the activity is in the foreground.
	boolean resumed = false;

	public void attach(HorqueActivity act) {
		activity = act;
	}

	/**
	 * Does nothing before attach or after detach.
	 */
	public void resume() {
		if (activity == null) {
			return;
		}
		resumed = true;
	}

	public void pause() {
		resumed = false;
	}

	public void detach() {
		resumed = false;
		activity = null;
	}
}
