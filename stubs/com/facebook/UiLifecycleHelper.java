// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: ties the active Session and the share
// dialog's pending calls to an activity's lifecycle. onCreate makes sure there is an active
// session; the status callback hears the session while the activity is resumed; onActivityResult
// hands a tracked share dialog's result to its FacebookDialog.Callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;
    private final List<FacebookDialog.PendingCall> pendingCalls =
            new ArrayList<FacebookDialog.PendingCall>();

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        if (activity == null)
            throw new IllegalArgumentException("UiLifecycleHelper: activity is null");
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null)
            Session.setActiveSession(new Session(activity));
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null)
            session.addCallback(callback);
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null)
            session.removeCallback(callback);
    }

    public void onStop() {
        // Nothing runs in the background for the activity, so there is nothing to stop.
    }

    public void onDestroy() {
        Session session = Session.getActiveSession();
        if (session != null)
            session.removeCallback(callback);
        pendingCalls.clear();
    }

    /**
     * A result for a tracked share dialog completes it: RESULT_OK reaches onComplete with the
     * result's extras, anything else onError with a cancellation. Other results are left alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback dialogCallback) {
        Iterator<FacebookDialog.PendingCall> it = pendingCalls.iterator();
        while (it.hasNext()) {
            FacebookDialog.PendingCall call = it.next();
            if (call.getRequestCode() != requestCode)
                continue;
            it.remove();
            if (dialogCallback == null)
                return;
            Bundle extras = data != null && data.getExtras() != null ? data.getExtras()
                    : new Bundle();
            if (resultCode == Activity.RESULT_OK)
                dialogCallback.onComplete(call, extras);
            else
                dialogCallback.onError(call,
                        new FacebookOperationCanceledException("Share dialog was canceled"),
                        extras);
            return;
        }
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        if (pendingCall != null)
            pendingCalls.add(pendingCall);
    }
}
