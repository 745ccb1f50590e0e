// Stand-in for the Helpshift SDK's entry class (obfuscated name dn): install, the session
// delegate, the FAQ screen and the unread notification count. There is no Helpshift server here:
// install records its values, showing the FAQ records the config and starts a plain activity
// intent (action SHOW_FAQ_ACTION, config under EXTRA_CONFIG), and the notification count is kept
// locally. Tests drive it with setNotificationCount and endSession.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public final class dn {

	/** When the contact-us option is offered. */
	public enum a_2 {
		NEVER, ALWAYS
	}

	/** Session delegate: a() when a support session begins, b() when it ends. */
	public interface c_2 {
		void a();

		void b();
	}

	public static final String SHOW_FAQ_ACTION = "com.helpshift.SHOW_FAQ";
	public static final String EXTRA_CONFIG = "config";

	private static Application application;
	private static String apiKey;
	private static String domain;
	private static String appId;
	private static c_2 delegate;
	private static HashMap lastConfig;
	private static int notificationCount;

	private dn() {
	}

	/** Install: records the application and the account values. */
	public static void a(Application app, String key, String domainName, String id) {
		application = app;
		apiKey = key;
		domain = domainName;
		appId = id;
		delegate = null;
		lastConfig = null;
		notificationCount = 0;
	}

	public static void a(c_2 sessionDelegate) {
		delegate = sessionDelegate;
	}

	/** Shows the FAQ: the unread notifications count as read and a support session begins. */
	public static void a(Activity activity, HashMap config) {
		lastConfig = config;
		notificationCount = 0;

		Intent intent = new Intent(SHOW_FAQ_ACTION);
		intent.putExtra(EXTRA_CONFIG, config);
		intent.putExtra("domain", domain);
		intent.putExtra("appId", appId);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("Helpshift", "no FAQ screen: " + e.getMessage());
		}

		if (delegate != null) {
			delegate.a();
		}
	}

	/** The number of unread support notifications. */
	public static Integer a() {
		return Integer.valueOf(notificationCount);
	}

	/** Test hook: replies arrived, so this many notifications are unread. */
	public static void setNotificationCount(int count) {
		notificationCount = count;
	}

	/** Test hook: the user leaves the support session; the delegate hears b(). */
	public static void endSession() {
		if (delegate != null) {
			delegate.b();
		}
	}

	/** Test hook: the config handed to the last FAQ show (null before any). */
	public static HashMap getLastConfig() {
		return lastConfig;
	}

	/** Test hook: whether install has run. */
	public static boolean isInstalled() {
		return application != null;
	}
}
