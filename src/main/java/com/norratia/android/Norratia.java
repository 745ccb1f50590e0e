package com.norratia.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

/**
 * Shared state of the Norratia screens: the application context they resolve resources through,
 * the orientation of the game that opened them, the developer credentials and the audio source of
 * recordings.
 */
public final class Norratia {

	static Context applicationContext = null;
	static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	static String developerKey = null;
	static String developerSecret = null;
	static String applicationName = null;
	static FmodAudioSource audioSource = null;
	/**
	 * True between notifyViewDidAppear and notifyViewDidDisappear.
	 */
	static boolean viewShown = false;

	private Norratia() {
	}

	/**
	 * Keeps the application context (not the activity, so no activity leaks) and the orientation
	 * the activity asked for. An activity that asked for none gives the orientation it shows now.
	 */
	public static void setApplicationContextFrom(Activity activity) {
		applicationContext = activity.getApplicationContext();
		orientation = activity.getRequestedOrientation();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		OrientationLock.watch(activity);
	}

	public static void initKeyAndSecret(String key, String secret, String appName) {
		developerKey = key;
		developerSecret = secret;
		applicationName = appName;
	}

	public static String getDeveloperKey() {
		return developerKey;
	}

	public static String getDeveloperSecret() {
		return developerSecret;
	}

	public static String getApplicationName() {
		return applicationName;
	}

	/**
	 * An ActivityInfo.SCREEN_ORIENTATION_* value, for setRequestedOrientation.
	 */
	public static int getOrientation() {
		return orientation;
	}

	/**
	 * Looks a resource up by type ("layout", "id", "color", ...) and name in the application's
	 * package. Throws when no context has been set, since no resource can be found then.
	 */
	public static int getResourceIdByName(String type, String name) {
		if (applicationContext == null) {
			throw new IllegalStateException("No application context: call setApplicationContextFrom first");
		}
		int id = applicationContext.getResources().getIdentifier(name, type,
				applicationContext.getPackageName());
		if (id == 0) {
			Logger.error("Norratia", "No " + type + " resource named " + name);
		}
		return id;
	}

	public static void notifyViewDidAppear() {
		viewShown = true;
		Logger.log("View did appear");
	}

	public static void notifyViewDidDisappear() {
		viewShown = false;
		Logger.log("View did disappear");
	}

	public static void setAudioSource(FmodAudioSource source) {
		audioSource = source;
		Logger.log("Audio source set: " + source);
	}

	/**
	 * Writes to the Android log; log() under the "Norratia" tag.
	 */
	public static final class Logger {

		private static final String TAG = "Norratia";

		private Logger() {
		}

		public static void log(String message) {
			Log.i(TAG, message);
		}

		public static void error(String tag, String message) {
			Log.e(tag, message);
		}

		public static void debug(String tag, String message) {
			Log.d(tag, message);
		}
	}
}
