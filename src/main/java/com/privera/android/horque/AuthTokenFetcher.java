/*
 * Fetches an auth token for the signed-in games account on whatever thread runs it. It then posts
 * an AuthTokenSender to the handler, so the token reaches native code on the handler's thread. Any
 * exception from the lookup is logged, and nothing is posted.
 */
package com.privera.android.horque;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.Plus;

class AuthTokenFetcher implements Runnable {
	
	final HorqueActivity activity;
	final Handler handler;

	AuthTokenFetcher(HorqueActivity activity, Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run() {
		String accountName = Plus.AccountApi.getAccountName(
				activity.getGameApiClient());
		try {
			final String authToken = GoogleAuthUtil.getToken(
					activity.getApplicationContext(),
					accountName,
					"audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
					);
		
			handler.post(new AuthTokenSender(this, authToken));
		} catch (Exception ex) {
			Log.d("Horque", "Exception getting Google Game Services auth token", ex);
		}
	}
}
