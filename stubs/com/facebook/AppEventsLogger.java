// Stand-in for the Facebook SDK 3.x AppEventsLogger: only activateApp, which the real SDK reports
// to Facebook as an app launch; there is no Facebook here, so it does nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
