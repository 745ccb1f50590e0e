/*
 * Handles the end of billing setup and always clears iabStarted. Failure disposes of the helper
 * and nulls it; success resets retryCount.
 */
package com.privera.android.horque;

class SetupFinishedListener implements InAppBillingHelper.IabSetupFinishedListener {
	final HorqueActivity activity;
	
	SetupFinishedListener(HorqueActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSetupFinished(IabResult result) 
	{
		activity.iabStarted = false;
		
		if (!result.isSuccess())
		{
			// retryCount holds the last failing response code, so repeated failures with the same
			// code are logged only the first time.
			if (activity.retryCount != result.getResponse())
			{
				activity.logAndToast("Horque-IabHelper", "In-app billing initialization error: " + result, true, false);
				activity.retryCount = result.getResponse();
			}
			
			// Dispose of the failed helper so that it is not used any further.
			activity.iabHelper.dispose();
			activity.iabHelper = null;
		}
		else
		{
			if (activity.iabRestarted)
			{
				activity.logAndToast("Horque-IabHelper", "In-app billing inteface restored from bad state.", true, false);
			}
			activity.retryCount = 0;
		}
	}
}
