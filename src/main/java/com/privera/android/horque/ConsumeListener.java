/*
 * Handles the result of consuming one purchase. It does nothing if billing was torn down or set up
 * again meanwhile, or if the consume succeeded; otherwise it reports the error through
 * logAndToast.
 */
package com.privera.android.horque;

class ConsumeListener implements InAppBillingHelper.ConsumeFinishedListener {
	final HorqueActivity activity;
	
	ConsumeListener(HorqueActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onConsumeFinished(PurchaseRecord purchase, IabResult result) 
	{					
		// if we were disposed of in the meantime, quit.
		if (activity.iabHelper == null || !activity.iabHelper.isSetupDone()) {
			return;
		}
		
		if (!result.isSuccess())
		{
			activity.logAndToast("Horque-IabHelper", "In-app billing consuming error: " +  result, true, false);
		}
	}
}
