package com.privera.android.horque.thirdparty;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.privera.android.horque.NativeBindings;

/**
 * 
 * Handle the callback of the request for the user's own data.
 * 
 */
class FacebookUserCallback implements Request.GraphUserCallback {
	final FacebookManager manager;
	
	FacebookUserCallback(FacebookManager mgr) {
		manager = mgr;
	}
	
	@Override
	public void onCompleted(GraphUser user, Response response) {
		// Only error code 2 is forwarded as a server error.
		FacebookRequestError error = response.getError();
		if (error != null) {
			if (error.getErrorCode() == 2) {
				NativeBindings
						.SendNativeMessage("FACEBOOK_SERVER_ERROR");
			}
		}
		// An error keeps the user already loaded; native still gets FACEBOOK_ABOUT_ME_UPDATED.
		if (error == null)
			manager.user = user;
		NativeBindings.SendNativeMessage("FACEBOOK_ABOUT_ME_UPDATED");
	}
}
