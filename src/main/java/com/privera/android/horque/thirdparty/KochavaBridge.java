/*
 * Creates a Kochava tracker on attach with USD as the currency and forwards startTracking and
 * stopTracking to it; both need attachToActivity first, because tracker is null before that.
 */
package com.privera.android.horque.thirdparty;

import com.privera.android.horque.HorqueActivity;

// bridge between Kochava and Horque
public class KochavaBridge {
	private HorqueActivity activity = null;
	private com.kochava.android.tracker.b_2 tracker = null;
	
	public void attachToActivity(HorqueActivity act) {
		activity = act;
		tracker = new com.kochava.android.tracker.b_2(activity,
		 "KOCHAVA_APP_ID",
		 "USD");
	}
	
	public void onResume()
	{
	}
	
	public void startTracking()
	{
		tracker.a();	
	}
	
	public void stopTracking()
	{
		tracker.b();
	}
}
