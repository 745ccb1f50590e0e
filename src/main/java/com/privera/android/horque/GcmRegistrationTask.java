/*
 * Registers with Google Cloud Messaging on a background thread, using the sender ID from string
 * resources. It stores the returned registration ID in NativeBindings for native code to read. A
 * registration IOException is logged and leaves the stored ID unchanged.
 */
package com.privera.android.horque;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.privera.google.free.rawsniper.R;

import java.io.IOException;

class GcmRegistrationTask extends AsyncTask {
	final HorqueActivity activity;
	final Context context;

	GcmRegistrationTask(HorqueActivity activity, Context context)
	{
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Object... params)
	{
		// The params given to execute are ignored.
		return fetchRegistrationId();
	}

	protected Void fetchRegistrationId(Void...voids) {
		GoogleCloudMessaging gcm =
				GoogleCloudMessaging.getInstance(this.context);

		Log.d("jsmith", "got gcm instance");
		try {
			String regid =
					gcm.register(
							activity.getString(
									R.string.gms_id));
			Log.v("HorqueGCM", "New gcm_reg_id: "+regid);
			
			NativeBindings.gcmRegId = regid;
		} catch (IOException ex) {
			Log.e("HorqueGCM", "Couldn't get new reg id: "+ex.toString());
		}
		return null;
	}
}
