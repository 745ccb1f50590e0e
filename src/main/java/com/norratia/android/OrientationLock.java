package com.norratia.android;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

/**
 * Locks the screen of the activity in front, so turning the device does not rebuild the Norratia
 * screens while they are used. Unlocking gives the activity the game's orientation again. The
 * activity in front is followed through the application's lifecycle callbacks, set up by
 * Norratia.setApplicationContextFrom.
 */
public final class OrientationLock {

	private static Application watchedApplication = null;
	private static Activity currentActivity = null;

	private OrientationLock() {
	}

	/**
	 * Non-zero locks, zero unlocks.
	 */
	public static void lock(int lock) {
		Activity activity = currentActivity;
		if (activity == null) {
			Norratia.Logger.error("OrientationLock", "No activity to lock");
			return;
		}
		if (lock != 0) {
			// A fixed orientation already holds; one that follows the sensor or the user is fixed
			// to the way the screen is turned now.
			if (!isFixed(activity.getRequestedOrientation())) {
				activity.setRequestedOrientation(currentOrientation(activity));
			}
		} else {
			activity.setRequestedOrientation(Norratia.getOrientation());
		}
	}

	private static boolean isFixed(int orientation) {
		switch (orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
			return true;
		default:
			return false;
		}
	}

	private static int currentOrientation(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return ActivityInfo.SCREEN_ORIENTATION_LOCKED;
		}
		// Older systems cannot lock to the current rotation, only to portrait or landscape.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	/**
	 * Takes the given activity as the one in front and registers the lifecycle callbacks once per
	 * application.
	 */
	static void watch(Activity activity) {
		currentActivity = activity;
		Application application = activity.getApplication();
		if (application == null || application == watchedApplication) {
			return;
		}
		watchedApplication = application;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				currentActivity = activity;
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}
		});
	}
}
