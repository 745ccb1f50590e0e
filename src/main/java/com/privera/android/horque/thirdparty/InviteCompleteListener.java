/*
 * Reports the result of the friend-invite dialog to native code. Cancellation sends
 * ON_FACEBOOK_CANCEL_INVITE_FRIENDS. Other errors, results without a request, and successful
 * invites all send ON_FACEBOOK_INVITE_FRIENDS, and only a successful invite carries ids.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.privera.android.horque.NativeBindings;

class InviteCompleteListener implements WebDialog.OnCompleteListener {
	final FacebookManager manager;
	InviteCompleteListener(FacebookManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void onComplete(Bundle values, FacebookException error) {
		if(error!=null){
			if(error instanceof FacebookOperationCanceledException)
				NativeBindings.SendNativeMessage("ON_FACEBOOK_CANCEL_INVITE_FRIENDS");
			else
				NativeBindings.SendNativeMessage("ON_FACEBOOK_INVITE_FRIENDS", new String());
		} 
		else{
			if(values.getString("request") != null){
				// collect the invited ids from the "to[n]" keys
				String idString = new String();
				String[] keys = values.keySet().toArray(new String[0]);
				// Each matching key holds one id. The ids are joined with single spaces in key-set
				// order, so ids 11 and 22 give "11 22".
				for(int i = 0; i < keys.length; ++i){
					if(keys[i].startsWith("to[")){
						if(idString.length() > 0)
							idString += " ";
						idString += values.getString(keys[i]);
					}
				}
				NativeBindings.SendNativeMessage("ON_FACEBOOK_INVITE_FRIENDS", idString);
			} else {
				NativeBindings.SendNativeMessage("ON_FACEBOOK_INVITE_FRIENDS", new String());
			}
		}
	}
}
