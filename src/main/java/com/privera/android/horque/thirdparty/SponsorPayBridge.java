package com.privera.android.horque.thirdparty;

import android.content.Intent;

import com.privera.android.horque.HorqueActivity;

// bridge between SponsorPay and Horque
public class SponsorPayBridge {
	HorqueActivity activity = null;
	// The last activity result handed over (an offer screen returning), kept until clearAds.
	int lastRequestCode = -1;
	int lastResultCode = 0;
	Intent lastResultData = null;

	public void attach(HorqueActivity act) {
		activity = act;
	}

	/**
	 * Called from onPause: whatever an offer screen returned is dropped when the game leaves the
	 * foreground.
	 */
	public void clearAds() {
		lastRequestCode = -1;
		lastResultCode = 0;
		lastResultData = null;
	}

	/**
	 * HorqueActivity hands over every result the billing helper did not claim.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (activity == null) {
			return;
		}
		lastRequestCode = requestCode;
		lastResultCode = resultCode;
		lastResultData = data;
	}

	public void detach() {
		clearAds();
		activity = null;
	}
}
