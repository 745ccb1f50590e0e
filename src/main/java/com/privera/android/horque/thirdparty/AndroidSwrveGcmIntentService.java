/*
 * Push-notification service built on the Swrve GCM intent service, opening HorqueActivity and
 * using the notification drawable as its icon.
 */
package com.privera.android.horque.thirdparty;

import com.privera.android.horque.HorqueActivity;
import com.privera.google.free.rawsniper.R;
import com.swrve.sdk.gcm.SwrveGcmIntentService;

public class AndroidSwrveGcmIntentService extends SwrveGcmIntentService {
	public AndroidSwrveGcmIntentService()
	{
		super(HorqueActivity.class, R.drawable.notification, "Kill Shot");
	}
}
