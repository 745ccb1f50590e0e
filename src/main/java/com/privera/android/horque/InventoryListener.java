/*
 * Handles the result of an inventory query. A failure is reported only while the network is
 * available. On success it starts consuming every owned product that native code marks consumable.
 * It then sends native code the product ID and price of each listed product.
 */
package com.privera.android.horque;

import java.util.ArrayList;
import java.util.List;

class InventoryListener implements InAppBillingHelper.InventoryFinishedListener {
	final HorqueActivity activity;
	
	InventoryListener(HorqueActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onInventoryQueried(IabResult result, Inventory inv)
	{
		// if we were disposed of in the meantime, quit.
		if (activity.iabHelper == null || !activity.iabHelper.isSetupDone()) {
			return;
		}
		
		if (result.isFailure())
		{
			if (!activity.isNetworkAvailable()) return; // Only report the error while the network is available
			activity.logAndToast("Horque-IabHelper", "In-app billing inventory query error: " + result, true, false);
		}
		else
		{					
			// Are we consuming any of the purchases?
			List<String> purchased = inv.getPurchasedProductIds();
			List<PurchaseRecord> consumable = new ArrayList<PurchaseRecord>();
			
			for(String i : purchased) {
				if (NativeBindings.IsConsumable(i)) {
					consumable.add(inv.getPurchase(i));
				}
			}
			
			if (!consumable.isEmpty())
			{
				// The batch consume runs asynchronously, and the product info message below is
				// sent without waiting for it.
				activity.iabHelper.consumeAsync(consumable, activity.batchConsumeListener);
			}
			
			// A flat list of pairs, e.g. two products give [idA, priceA, idB, priceB], in the
			// HashMap's iteration order.
			List<String> strings = new ArrayList<String>();
			
			for (SkuDetails skuDetails : inv.skuDetails.values()) {
				strings.add(skuDetails.getProductId());
				strings.add(skuDetails.getPrice());
			}
			
			NativeBindings.SendNativeMessage("COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED", strings.toArray(new String[0]));			
		}
	}
}
