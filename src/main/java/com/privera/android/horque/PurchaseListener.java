package com.privera.android.horque;

/**
 * Reports the end of a purchase flow to native code as canceled or completed.
 */
class PurchaseListener implements InAppBillingHelper.PurchaseFinishedListener {
	final HorqueActivity activity;
	
	PurchaseListener(HorqueActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPurchaseFinished(IabResult result, PurchaseRecord purchase) 
	{
		// if we were disposed of in the meantime, quit.
		if (activity.iabHelper == null || !activity.iabHelper.isSetupDone()) {
			return;
		}
		
		// Purchase flow canceled by the user
		if (result.getResponse() == -1005) {
			// The third argument is false for a user cancel and true for errors.
			NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", activity.purchaseId , false, false);
			return;
		}
		else if (result.isFailure()) {
			activity.logAndToast("Horque-IabHelper", "In-app billing purchasing error: " + result, true, false);
			NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", activity.purchaseId , true, false);
			return;
		}
		else if (!activity.isPendingPurchase(purchase)) {
			activity.logAndToast("Horque-IabHelper", "In-app billing purchasing error: verification failed.", true, false);
			NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", purchase.getOrderId(), true, false);
			return;
		}
		else {	
			// Consuming starts before the completed message. Its result arrives later through
			// consumeListener and does not hold back the message.
			if (NativeBindings.IsConsumable(purchase.getSku())) {
				// Consumables are consumed right away so that they can be bought again
				activity.iabHelper.consumeAsync(purchase, activity.consumeListener);
			}
			NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED", 
					purchase.getSku(), purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
		}
	}
}
