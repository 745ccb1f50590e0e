/*
 * Reports a finished batch consume one purchase at a time through the activity's single-consume
 * listener.
 */
package com.privera.android.horque;

import java.util.List;

class BatchConsumeListener implements InAppBillingHelper.ConsumeMultiFinishedListener {
	final HorqueActivity activity;
	
	BatchConsumeListener(HorqueActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onBatchConsumeFinished(List<PurchaseRecord> purchases, List<IabResult> results) {		
		// Entries are paired by index, so results must have at least as many entries as purchases.
		for(int i=0; i<purchases.size(); i++){
			activity.consumeListener.onConsumeFinished(purchases.get(i), results.get(i));
		}
	}

}
