// Stand-in for the Kochava SDK's tracker (obfuscated name b_2): made with the app id and the
// currency, started with a() when the app comes to the front and stopped with b() when it goes.
// No events leave the device here, so the ids go unused; the tracker only keeps whether it is
// tracking. Tests read the latest tracker's state with isTracking().
package com.kochava.android.tracker;

import android.content.Context;

public class b_2 {

	private static b_2 latest;

	private boolean tracking;

	public b_2(Context context, String appId, String currency) {
		if (context == null) {
			throw new IllegalArgumentException("Kochava needs a context");
		}
		latest = this;
	}

	/** Start tracking. */
	public void a() {
		tracking = true;
	}

	/** Stop tracking. */
	public void b() {
		tracking = false;
	}

	/** Test hook: whether the most recently made tracker is tracking. */
	public static boolean isTracking() {
		return latest != null && latest.tracking;
	}
}
