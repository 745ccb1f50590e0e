// Stand-in for the Facebook SDK 3.x Session: the user's login to Facebook (state, access token,
// granted permissions) and the active session the app uses. Facebook's login screens and servers
// are not here, so a session opens locally: opening and permission requests are granted, a fresh
// token is made, and the callbacks hear OPENED / OPENED_TOKEN_UPDATED / CLOSED on the main
// looper. The token and permissions are kept in the app's SharedPreferences, so a later session
// can open without login UI until closeAndClearTokenInformation() forgets them.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions != null ? new ArrayList<String>(permissions)
                    : new ArrayList<String>();
        }
    }

    public static final class OpenRequest {
        StatusCallback callback;
        List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions != null ? new ArrayList<String>(permissions)
                    : new ArrayList<String>();
            return this;
        }
    }

    private static final String PREFERENCES = "com.facebook.Session.tokenCache";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String BASIC_PERMISSION = "public_profile";

    private static Session activeSession = null;

    private final SharedPreferences tokenCache;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state;
    private String accessToken;

    public Session(Context context) {
        Context appContext = context.getApplicationContext();
        tokenCache = (appContext != null ? appContext : context)
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        accessToken = tokenCache.getString(KEY_TOKEN, null);
        if (accessToken != null) {
            String saved = tokenCache.getString(KEY_PERMISSIONS, "");
            if (saved.length() > 0)
                permissions.addAll(Arrays.asList(saved.split(",")));
            state = SessionState.CREATED_TOKEN_LOADED;
        } else {
            state = SessionState.CREATED;
        }
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new session active and opens it when it can: at once from a saved token, or through
     * login (granted here) when allowLoginUI is set. Otherwise returns null and nothing changes.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        Session session = new Session(activity);
        if (session.state != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI)
            return null;
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public final boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public final boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public final SessionState getState() {
        return state;
    }

    /** The token while the session is open, else null. */
    public final String getAccessToken() {
        return isOpened() ? accessToken : null;
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public final void openForRead(OpenRequest openRequest) {
        if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED)
            throw new UnsupportedOperationException("Session: cannot open a session in state "
                    + state);
        final List<String> requested = new ArrayList<String>();
        if (openRequest != null) {
            addCallback(openRequest.callback);
            requested.addAll(openRequest.permissions);
        }
        state = SessionState.OPENING;
        // The login answer comes later, as it would from the login screen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != SessionState.OPENING)
                    return;
                if (permissions.isEmpty() && requested.isEmpty())
                    permissions.add(BASIC_PERMISSION);
                grant(requested);
                if (accessToken == null)
                    accessToken = newToken();
                saveToken();
                state = SessionState.OPENED;
                notifyCallbacks(SessionState.OPENED);
            }
        });
    }

    public final void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
        requestNewPermissions(newPermissionsRequest);
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        requestNewPermissions(newPermissionsRequest);
    }

    /** Forgets the saved token and closes the session. */
    public final void closeAndClearTokenInformation() {
        tokenCache.edit().clear().apply();
        if (state == SessionState.CLOSED)
            return;
        state = SessionState.CLOSED;
        accessToken = null;
        permissions.clear();
        notifyCallbacks(SessionState.CLOSED);
    }

    /**
     * Login and permission requests are answered without starting any screen, so no activity
     * result belongs to the session.
     */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
            Intent data) {
        return false;
    }

    void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback))
            callbacks.add(callback);
    }

    void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void requestNewPermissions(NewPermissionsRequest request) {
        if (!isOpened())
            throw new UnsupportedOperationException(
                    "Session: new permissions can only be requested for an open session");
        final List<String> requested = request != null ? request.permissions
                : new ArrayList<String>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isOpened())
                    return;
                grant(requested);
                accessToken = newToken();
                saveToken();
                state = SessionState.OPENED_TOKEN_UPDATED;
                notifyCallbacks(SessionState.OPENED_TOKEN_UPDATED);
            }
        });
    }

    private void grant(List<String> requested) {
        for (String permission : requested) {
            if (!TextUtils.isEmpty(permission) && !permissions.contains(permission))
                permissions.add(permission);
        }
    }

    private void saveToken() {
        tokenCache.edit().putString(KEY_TOKEN, accessToken)
                .putString(KEY_PERMISSIONS, TextUtils.join(",", permissions)).apply();
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Callbacks hear a change on the main looper, in the order the changes happened. */
    private void notifyCallbacks(final SessionState newState) {
        final List<StatusCallback> listeners = new ArrayList<StatusCallback>(callbacks);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : listeners)
                    callback.call(Session.this, newState, null);
            }
        });
    }

    @Override
    public String toString() {
        return "{Session state:" + state + ", permissions:" + permissions + "}";
    }
}
