/*
 * Holds one auth token and sends it to native code as a single message when the handler runs it.
 */
package com.privera.android.horque;

class AuthTokenSender implements Runnable {
	final AuthTokenFetcher fetcher;
	final String token;

	AuthTokenSender(AuthTokenFetcher fetcher, String token)
	{
		this.fetcher = fetcher;
		this.token = token;
	}

	@Override
	public void run() {
		NativeBindings.SendNativeMessage(
				"GMS_AUTHTOKEN_RECIEVED", token);
	}

}
