/*
 * Forwards each Kiip content reward to native as KIIP_CURRENCY_REWARD_RECEIVED, passing
 * transaction id, quantity, content name and unlock data in that order.
 */
package com.privera.android.horque.thirdparty;

import com.privera.android.horque.NativeBindings;

import me.kiip.sdk.Kiip;

class KiipContentCallback implements Kiip.OnContentListener {

	final KiipBridge owner;

	KiipContentCallback(KiipBridge owner) {
		this.owner = owner;
	}

	public void onContent(Kiip manager, String transactionId, int quantity,
			String contentName, String unlockData) {
		NativeBindings.SendNativeMessage("KIIP_CURRENCY_REWARD_RECEIVED",
				transactionId, quantity, contentName, unlockData);
	}
}
