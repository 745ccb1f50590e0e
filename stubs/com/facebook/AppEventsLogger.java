// Stand-in for the Facebook SDK 3.x AppEventsLogger: only activateApp, which the real SDK reports
// to Facebook as an app launch; here it is counted in LocalFacebook
// (LocalFacebook.getAppActivationCount()).
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        if (context == null)
            throw new IllegalArgumentException("activateApp: context is null");
        LocalFacebook.recordAppActivation();
    }
}
