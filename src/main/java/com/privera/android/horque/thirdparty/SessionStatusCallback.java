/*
 * Forwards every session state change, with its exception, to
 * FacebookManager.onSessionStateChanged.
 */
package com.privera.android.horque.thirdparty;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback {
	final FacebookManager manager;
	SessionStatusCallback(FacebookManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		manager.onSessionStateChanged(session, state, exception);
	}
}
