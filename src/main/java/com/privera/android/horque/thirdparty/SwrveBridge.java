package com.privera.android.horque.thirdparty;

import android.content.Intent;
import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;

// bridge between Swrve and Horque
public class SwrveBridge {
	HorqueActivity activity = null;
	// True while the activity is in the foreground.
	boolean resumed = false;
	// Low-memory warnings seen since attach.
	int lowMemoryCount = 0;
	// Extras of the last push that opened the game; null until one does.
	Bundle lastPushExtras = null;

	/**
	 * A push that starts the game arrives in the activity's start intent, so it is processed here.
	 */
	public void attach(HorqueActivity act) {
		activity = act;
		processIntent(activity.getIntent());
	}

	/**
	 * HorqueActivity calls this from onPause.
	 */
	public void stopSwrve() {
		resumed = false;
	}

	/**
	 * HorqueActivity calls this from onResume.
	 */
	public void resumeSwrve() {
		resumed = true;
	}

	/**
	 * HorqueActivity calls this from onLowMemory.
	 */
	public void pauseSwrve() {
		lowMemoryCount++;
	}

	/**
	 * Push notifications open the game with the push's extras, the message under "text"; other
	 * intents are ignored.
	 */
	public void processIntent(Intent intent) {
		if (intent == null || intent.getExtras() == null || !intent.hasExtra("text")) {
			return;
		}
		lastPushExtras = intent.getExtras();
	}

	public void detach() {
		resumed = false;
		activity = null;
	}
}
