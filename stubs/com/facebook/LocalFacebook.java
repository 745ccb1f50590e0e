// Stand-in for Facebook's servers behind the Facebook SDK 3.x stand-in: a small in-memory Graph
// API. It starts with the user ("me": id, name, gender, birthday); tests and the start add friends
// (with their devices) and page likes through the public static methods below, and read back what
// the app published (photos, feed posts, app requests). Requests (Request, RequestAsyncTask) and
// dialogs (widget.WebDialog) are answered from here.
package com.facebook;

import android.os.Bundle;

import com.facebook.widget.WebDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalFacebook {
    public static final String DEFAULT_USER_ID = "100000000000001";
    public static final String DEFAULT_USER_NAME = "Local User";
    public static final String DEFAULT_USER_GENDER = "female";
    public static final String DEFAULT_USER_BIRTHDAY = "01/31/1990";

    /** Graph error code for a temporary server failure. */
    public static final int ERROR_SERVICE_UNAVAILABLE = 2;
    /** Graph error code for an unsupported path or method. */
    public static final int ERROR_UNSUPPORTED = 100;
    /** Graph error code for a missing or closed session (no valid access token). */
    public static final int ERROR_NO_TOKEN = 190;

    private static final class Friend {
        final String id;
        final String name;
        final List<String> deviceOses;

        Friend(String id, String name, List<String> deviceOses) {
            this.id = id;
            this.name = name;
            this.deviceOses = deviceOses;
        }
    }

    private static JSONObject user;
    private static final Map<String, Friend> friends = new LinkedHashMap<String, Friend>();
    private static final Map<String, String> pageLikes = new LinkedHashMap<String, String>();
    private static final List<Bundle> photos = new ArrayList<Bundle>();
    private static final List<Bundle> posts = new ArrayList<Bundle>();
    private static final List<Bundle> appRequests = new ArrayList<Bundle>();
    private static boolean serverDown;
    private static long nextObjectId;
    private static WebDialog shownDialog;

    // The first use sets up only the graph; the SDK's active session, which the game may have
    // made already, stays.
    static {
        resetGraph();
    }

    private LocalFacebook() {
    }

    /**
     * Back to the start: only the default user, nothing published, the server up, no active
     * session and no dialog. (Statics outlive a Robolectric test; call this between tests.)
     */
    public static synchronized void reset() {
        resetGraph();
        Session.setActiveSession(null);
    }

    private static void resetGraph() {
        friends.clear();
        pageLikes.clear();
        photos.clear();
        posts.clear();
        appRequests.clear();
        serverDown = false;
        nextObjectId = 1000000001L;
        shownDialog = null;
        setUser(DEFAULT_USER_ID, DEFAULT_USER_NAME, DEFAULT_USER_GENDER, DEFAULT_USER_BIRTHDAY);
    }

    /** Replaces the user "me"; a null gender or birthday is left out, as when not shared. */
    public static synchronized void setUser(String id, String name, String gender,
            String birthday) {
        JSONObject me = new JSONObject();
        try {
            me.put("id", id);
            me.put("name", name);
            if (gender != null)
                me.put("gender", gender);
            if (birthday != null)
                me.put("birthday", birthday);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        user = me;
    }

    /**
     * Adds (or replaces) a friend of the user. deviceOses are the operating systems of the
     * friend's devices as the Graph API names them, e.g. "Android", "iOS".
     */
    public static synchronized void addFriend(String id, String name, String... deviceOses) {
        friends.put(id, new Friend(id, name, new ArrayList<String>(Arrays.asList(deviceOses))));
    }

    /** The user now likes the page. */
    public static synchronized void addPageLike(String pageId, String pageName) {
        pageLikes.put(pageId, pageName);
    }

    /** The user no longer likes the page. */
    public static synchronized void removePageLike(String pageId) {
        pageLikes.remove(pageId);
    }

    /** While down, every Graph request answers error 2 (service unavailable). */
    public static synchronized void setServerDown(boolean down) {
        serverDown = down;
    }

    /** Photos posted to "me/photos": their parameters (message, caption, picture) plus "id". */
    public static synchronized List<Bundle> getUploadedPhotos() {
        return copies(photos);
    }

    /** Stories posted through the feed dialog: the dialog's parameters plus "post_id". */
    public static synchronized List<Bundle> getFeedPosts() {
        return copies(posts);
    }

    /**
     * App requests sent through the requests dialog: "request" (its id), "message", "data" when
     * given, and "to" (the recipients' ids, comma separated).
     */
    public static synchronized List<Bundle> getAppRequests() {
        return copies(appRequests);
    }

    /** Presses Send on the web dialog being shown; false when none is shown. */
    public static boolean sendShownDialog() {
        WebDialog dialog = shownDialog;
        if (dialog == null)
            return false;
        dialog.findViewById(android.R.id.button1).performClick();
        return true;
    }

    /** Presses Cancel on the web dialog being shown; false when none is shown. */
    public static boolean cancelShownDialog() {
        WebDialog dialog = shownDialog;
        if (dialog == null)
            return false;
        dialog.findViewById(android.R.id.button2).performClick();
        return true;
    }

    // ---- used by the SDK stand-in (widget.WebDialog, Request) ----

    /** Told by widget.WebDialog when it comes on screen (shown) and when it leaves it. */
    public static synchronized void setDialogShown(WebDialog dialog, boolean shown) {
        if (shown)
            shownDialog = dialog;
        else if (shownDialog == dialog)
            shownDialog = null;
    }

    /** Display names of the user's friends, by id, in the order they were added. */
    public static synchronized Map<String, String> getFriendNames() {
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (Friend friend : friends.values())
            names.put(friend.id, friend.name);
        return names;
    }

    /** Records a feed story for the user and returns its post id. */
    public static synchronized String publishPost(Bundle params) {
        String postId = user.optString("id") + "_" + (nextObjectId++);
        Bundle post = new Bundle(params);
        post.putString("post_id", postId);
        posts.add(post);
        return postId;
    }

    /** Records an app request to the recipients and returns its id. */
    public static synchronized String sendAppRequest(String message, String data,
            List<String> recipients) {
        String requestId = String.valueOf(nextObjectId++);
        Bundle request = new Bundle();
        request.putString("request", requestId);
        request.putString("message", message);
        if (data != null)
            request.putString("data", data);
        request.putString("to", android.text.TextUtils.join(",", recipients));
        appRequests.add(request);
        return requestId;
    }

    /** Answers a Graph request the way the Graph API would, from the in-memory graph. */
    static synchronized Response answer(Session session, String graphPath, Bundle parameters,
            HttpMethod method) {
        if (serverDown)
            return error(ERROR_SERVICE_UNAVAILABLE, "Service temporarily unavailable");
        if (session == null || !session.isOpened())
            return error(ERROR_NO_TOKEN, "An active access token must be used for this request.");

        String path = graphPath == null ? "" : graphPath;
        int query = path.indexOf('?');
        if (query >= 0)
            path = path.substring(0, query);
        while (path.startsWith("/"))
            path = path.substring(1);
        while (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        String[] parts = path.split("/");
        boolean me = parts[0].equals("me") || parts[0].equals(user.optString("id"));

        try {
            if (me && method == HttpMethod.GET) {
                if (parts.length == 1)
                    return new Response(new JsonGraphObject.User(new JSONObject(user.toString())),
                            null);
                if (parts.length == 2 && parts[1].equals("friends"))
                    return ok(friendList(parameters.getString("fields")));
                if (parts.length <= 3 && parts[1].equals("likes"))
                    return ok(likeList(parts.length == 3 ? parts[2] : null));
            } else if (me && method == HttpMethod.POST && parts.length == 2
                    && parts[1].equals("photos")) {
                return ok(uploadPhoto(parameters));
            }
        } catch (JSONException e) {
            return error(ERROR_UNSUPPORTED, e.getMessage());
        }
        return error(ERROR_UNSUPPORTED, "Unsupported " + method + " request: /" + path);
    }

    private static JSONObject friendList(String fields) throws JSONException {
        List<String> wanted = fields == null ? null : Arrays.asList(fields.split("\\s*,\\s*"));
        JSONArray data = new JSONArray();
        for (Friend friend : friends.values()) {
            JSONObject entry = new JSONObject();
            entry.put("id", friend.id);
            if (wanted == null || wanted.contains("name"))
                entry.put("name", friend.name);
            if ((wanted == null || wanted.contains("devices")) && !friend.deviceOses.isEmpty()) {
                JSONArray devices = new JSONArray();
                for (String os : friend.deviceOses)
                    devices.put(new JSONObject().put("os", os));
                entry.put("devices", devices);
            }
            data.put(entry);
        }
        return new JSONObject().put("data", data);
    }

    /** The user's page likes, or only pageId's (an empty list when it is not liked). */
    private static JSONObject likeList(String pageId) throws JSONException {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, String> like : pageLikes.entrySet()) {
            if (pageId == null || pageId.equals(like.getKey())) {
                JSONObject entry = new JSONObject().put("id", like.getKey());
                if (like.getValue() != null)
                    entry.put("name", like.getValue());
                data.put(entry);
            }
        }
        return new JSONObject().put("data", data);
    }

    private static JSONObject uploadPhoto(Bundle parameters) throws JSONException {
        String photoId = String.valueOf(nextObjectId++);
        Bundle photo = new Bundle(parameters);
        photo.putString("id", photoId);
        photos.add(photo);
        return new JSONObject().put("id", photoId)
                .put("post_id", user.optString("id") + "_" + photoId);
    }

    private static Response ok(JSONObject json) {
        return new Response(new JsonGraphObject(json), null);
    }

    private static Response error(int code, String message) {
        return new Response(null, new FacebookRequestError(code, message));
    }

    private static List<Bundle> copies(List<Bundle> bundles) {
        List<Bundle> list = new ArrayList<Bundle>();
        for (Bundle bundle : bundles)
            list.add(new Bundle(bundle));
        return list;
    }
}
