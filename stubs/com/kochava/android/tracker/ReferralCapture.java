// Stand-in for the Kochava SDK's ReferralCapture, the receiver of the install-referrer
// broadcast. It keeps the last intent it received (and its "referrer" extra) for tests to read.
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralCapture extends BroadcastReceiver {

	private static Intent lastIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		lastIntent = intent;
	}

	/** Test hook: the last install-referrer intent received, or null. */
	public static Intent getLastIntent() {
		return lastIntent;
	}

	/** Test hook: the "referrer" extra of the last intent received, or null. */
	public static String getLastReferrer() {
		return lastIntent != null ? lastIntent.getStringExtra("referrer") : null;
	}
}
