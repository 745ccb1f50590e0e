/*
 * Hooks the Norratia library into the activity. Attaching registers this bridge for native
 * messages and gives Norratia the activity's context. A NORRATIA_INIT_AUDIO message installs a new
 * FmodAudioSource as its audio source.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;

import com.privera.android.horque.BundlePredicate;
import com.privera.android.horque.HorqueActivity;
import com.norratia.android.FmodAudioSource;
import com.norratia.android.Norratia;

// bridge between Norratia and Horque
public class NorratiaBridge implements BundlePredicate {
	private HorqueActivity activity = null;
	
	public void attachToActivity(HorqueActivity act) {
		activity = act;
		activity.addListener(this);
		Norratia.setApplicationContextFrom(act);
	}
	
	public void detach() {
		activity.removeListener(this);
	}
	
	// message from native code
	@Override
	public boolean accept(Bundle message) {
		String what = message.getString("what");
		if( what.equals("NORRATIA_INIT_AUDIO")) {
			Norratia.setAudioSource(new FmodAudioSource());
			return true;
		}
		// Any other command returns false, which leaves it unhandled by this bridge.
		return false;
	}
}
