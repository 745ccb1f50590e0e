// Stand-in for the bundled ApkUtil helper library: creatShortcut asks the home screen for a
// shortcut to the app's launcher activity with the standard INSTALL_SHORTCUT broadcast (name =
// the app's label, icon = the app's icon, no duplicates).
package com.test.apkutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ApkUtil {

	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	private ApkUtil() {
	}

	public static void creatShortcut(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		ApplicationInfo appInfo = activity.getApplicationInfo();

		Intent launch = pm.getLaunchIntentForPackage(activity.getPackageName());
		if (launch == null) {
			launch = new Intent(activity, activity.getClass());
			launch.setAction(Intent.ACTION_MAIN);
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
		}

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.loadLabel(pm).toString());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		if (appInfo.icon != 0) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(activity, appInfo.icon));
		}
		shortcut.putExtra("duplicate", false);
		activity.sendBroadcast(shortcut);
	}
}
