package com.privera.android.horque.thirdparty;

import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.privera.android.horque.NativeBindings;

/**
 * 
 * Handle the callback of the request that uploads a photo to me/photos.
 * 
 */
class FacebookPhotoCallback implements Request.Callback {
	final FacebookManager manager;
	
	/**
	 * Constructor
	 * @param mgr: The FacebookManager that posted the photo.
	 */
	FacebookPhotoCallback(FacebookManager mgr) {
		manager = mgr;
	}
	
	/**
	 * Only server error code 2 reaches native as FACEBOOK_SERVER_ERROR; other errors and a
	 * successful upload (with the new photo's id) are just logged.
	 */
	@Override
	public void onCompleted(Response response) {
		FacebookRequestError error = response.getError();
		if (error != null) {
			Log.d("Horque", "<<< FACEBOOK >>> PostPhoto error : "
					+ error.getErrorMessage());
			if (error.getErrorCode() == 2) {
				NativeBindings
						.SendNativeMessage("FACEBOOK_SERVER_ERROR");
			}
			return;
		}

		GraphObject graphObject = response.getGraphObject();
		if (graphObject != null) {
			Log.d("Horque", "<<< FACEBOOK >>> Photo posted : "
					+ graphObject.getInnerJSONObject().optString("id"));
		}
	}
}
