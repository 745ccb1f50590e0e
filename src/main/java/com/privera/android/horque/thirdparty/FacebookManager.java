/*
 * Bridges native code and the Facebook SDK. accept() receives message bundles keyed by "what" and
 * dispatches them to login, profile, like, share, photo, request and permission operations,
 * answering through PostNativeResult or, from callbacks, SendNativeMessage. Session changes arrive
 * through SessionStatusCallback in onSessionStateChanged, which reloads the profile, clears cached
 * like status and runs queued requests. initialize must run first: it sets the activity, registers
 * this object for bundles and creates the UiLifecycleHelper that onPause, onStop, onResume and
 * onActivityResult forward to. The pending requests, app-request fields and permission callback
 * data are static, so all instances share them.
 */
package com.privera.android.horque.thirdparty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ImageDownloader;
import com.privera.android.horque.BundlePredicate;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FacebookManager implements BundlePredicate {
    /**
     * Caller data that is returned in FACEBOOK_PERMISSION_CALLBACK once a read-permission request
     * updates the session token, then cleared.
     */
    private static String permissionCallbackData = null;
    /**
     * These three fields hold the message, recipient ids and optional data for the next
     * app-request dialog. The friend-request messages set them just before sendAppRequest reads
     * them.
     */
    private static String requestMessage = null;
    private static List<String> requestIds = null;
    private static String requestData = null;
    /**
     * Returned once by FACEBOOK_GET_NOTIFICATION_DATA and then cleared; null is reported as an
     * empty string.
     */
    private static String notificationData = null;
    private static final String[] readPermissions = new String[] { "public_profile", "user_friends", "user_likes" };
    private static final String[] publishPermissions = new String[] { "publish_actions" };
    /**
     * Requests held back until publish permission is requested. onSessionStateChanged gives each
     * one the current session, runs it and empties the list.
     */
    private static List<Request> pendingRequests = new ArrayList<Request>();

    private HorqueActivity activity = null;
    /**
     * While this is null, the user getters in accept report empty strings.
     */
    GraphUser user = null;
    private ImageDownloader imageDownloader = new ImageDownloader();
    private UiLifecycleHelper lifecycleHelper = null;
    /**
     * Cache from page id to like status. A new entry reads "Unknown" until its page-like request
     * answers. Clearing the cache makes every status be fetched again.
     */
    Map<String, String> likeStatus = new HashMap<String, String>();
    /**
     * These fields hold the open web dialog with its action name and parameters. showWebDialog
     * sets them and WebDialogCompleteListener clears them.
     */
    WebDialog webDialog = null;
    String dialogAction = null;
    Bundle dialogBundle = null;
    private String appId = ""; 
    
    private Session.StatusCallback sessionCallback = new SessionStatusCallback(this);


	void onSessionStateChanged(Session session, SessionState state, Exception exception) {
		if(exception != null) {
			// session errors, including cancellation, are ignored
			if(exception instanceof FacebookOperationCanceledException){
			}
			return;
		}
	


		// An opened session counts as logged in and a CLOSED one as logged out; other states, such
		// as a session still opening, set neither flag.
		boolean loggedOut = false;
		boolean loggedIn = false;
		
		if (session.isOpened()) {
			
			loggedIn = true;
			loadUserProfile();
			likeStatus.clear();
			
			// OPENED_TOKEN_UPDATED follows a permission request on an open session, so the stored
			// callback data is sent now and consumed.
			if(state.equals(SessionState.OPENED_TOKEN_UPDATED) && permissionCallbackData != null){	
				NativeBindings.SendNativeMessage("FACEBOOK_PERMISSION_CALLBACK", permissionCallbackData);
				permissionCallbackData = null;
			}
			
			
		} else if (state == SessionState.CLOSED) {
			loggedOut = true;
		}
		

		if(loggedOut)
			NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_OUT");
		else {	
			// Every non-CLOSED state reaches here, with loggedIn false unless the session is open.
			NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", loggedIn, false);
			if(!pendingRequests.isEmpty()) {
				for(Request request: pendingRequests) {
					// Queued requests were built with the session that was current when they were
					// queued, so the new session is attached before each runs.
					request.setSession(session);
					new RequestAsyncTask(request).execute();
				}
				pendingRequests.clear();
			}	
		}
	}

	/**
	 * Stores the activity, registers for message bundles and creates the lifecycle helper with the
	 * session callback. appId is later used by the invite dialog.
	 */
	public void initialize(HorqueActivity activity, Bundle savedInstanceState) {
		appId = NativeBindings.At(13683);
		this.activity = activity;
		NativeBindings.GetAppVersion();
		this.activity.addListener(this);
		lifecycleHelper = new UiLifecycleHelper(activity, sessionCallback);
		lifecycleHelper.onCreate(savedInstanceState);
	}

	/**
	 * Undoes initialize by stopping bundle delivery and destroying the lifecycle helper.
	 */
	public void release() {
		activity.removeListener(this);
		lifecycleHelper.onDestroy();
	}

    /**
     * Builds the apprequests dialog from the static request fields. Duplicate ids are dropped and
     * order is kept, so [5, 7, 5] becomes "5,7".
     */
    private void sendAppRequest(boolean toFriendCenter) {
    	Bundle params = new Bundle();
    	params.putString("message", requestMessage);
    	List<String> ids = new ArrayList<String>();
    	for(String id: requestIds) {
    		Log.d("Horque", "FBID = "+id);
    		if(!ids.contains(id))
    			ids.add(id);
    	}
    	if(requestData != null)
    		params.putString("data", requestData);
    
		if(!ids.isEmpty()) {
			// toFriendCenter puts the ids under "to", otherwise under "suggestions". With no ids,
			// neither key is set.
			params.putString(toFriendCenter ? "to" : "suggestions", TextUtils.join(",", ids.toArray()));
		}
    	
    	showWebDialog("apprequests", params);
    }

	/**
	 * The action and parameters are stored next to the dialog until its completion listener clears
	 * them. The window is made fullscreen before it is shown.
	 */
	private void showWebDialog(String what, Bundle params) {
		webDialog = (
				new WebDialog.Builder(activity, Session.getActiveSession(),
					what, params)).setOnCompleteListener(new WebDialogCompleteListener(this)).build();
		webDialog.getWindow().setFlags(
		          WindowManager.LayoutParams.FLAG_FULLSCREEN,
		          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialogAction = what;
		dialogBundle = params;
    	webDialog.show();		
	}

	/**
	 * Opens the requests dialog filtered to app non-users; InviteCompleteListener reports its
	 * result.
	 */
	private void showInviteDialog(String title, String message) {
		Bundle params = new Bundle();
        params.putString("app_id", appId);
        params.putString("message", message);
        params.putString("filters", "app_non_users");
        params.putString("title", title);
       
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(),params)).setOnCompleteListener(new InviteCompleteListener(this)).build();
        requestsDialog.show();
		
	}

	/**
	 * Uses the cached file profilePic<userId>.png in folder when it is usable and reports it at
	 * once with DOWNLOAD_IMAGE_FINISHED and returnId; otherwise it starts ImageDownloader with
	 * returnId.
	 */
	private void loadProfilePicture(String userId, String folder, String returnId){
		String url = "http://graph.facebook.com/"+userId+"/picture?type=square";
        String filename = "profilePic"+userId+".png";
				
        File directory;
				directory = new File(folder);
				directory.mkdirs(); // make sure the folders exist
				File outFile = new File(directory, filename);
				
				boolean fileNeedsDownload = true;
				if(outFile.exists()) {
					Calendar cutoff = Calendar.getInstance();
					cutoff.add(Calendar.DAY_OF_YEAR, -1); // oneDayBeforeNow
					// A file is reused only if it was modified within the last day. A file written
					// 3 hours ago is newer than the cutoff and is kept; one from 30 hours ago is
					// downloaded again.
					fileNeedsDownload = !(cutoff.getTimeInMillis() < outFile.lastModified());

					if(fileNeedsDownload == false) {
						// A recent file must also decode as a bitmap; a corrupt or unreadable file
						// is fetched again.
						try {
							FileInputStream in = new FileInputStream(outFile);
							Bitmap bmp = BitmapFactory.decodeStream(in);
							in.close();
							if(bmp == null) {
								fileNeedsDownload = true;
							}
						}
						catch(Exception ex) {
							ex.printStackTrace();
							fileNeedsDownload = true;
						}
					}
				}
										 
				 if(!fileNeedsDownload) {
					 NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", true, outFile.getPath(), returnId);
				 } else {
					 // The stale or corrupt file is removed before the new download.
					 if(outFile.exists())
						 outFile.delete();
	            	imageDownloader.startDownload(url, outFile, returnId);
				 }

	}
	
	/**
	 * Takes space-separated names, so "user_likes email" gives two permissions, and consecutive
	 * spaces give empty entries. The outcome arrives as a session state change.
	 */
	private void requestReadPermissions(String requestedPermissions){     
		String[] strings = requestedPermissions.split(" ");
	    List<String> permissions = Arrays.asList(strings);

	    Session.NewPermissionsRequest newPermissionsRequest = new Session
	            .NewPermissionsRequest(activity, permissions);
	    Session.getActiveSession().requestNewReadPermissions(newPermissionsRequest);
	}
	
	/**
	 * Joins the granted permissions with single spaces, the same format requestReadPermissions
	 * takes. No permissions gives an empty string.
	 */
	private String getGrantedPermissions(){
		Iterator<String> itr = Session.getActiveSession().getPermissions().iterator();
		String perms = "";
		while(itr.hasNext()){
			perms += itr.next();
			if(itr.hasNext())
				perms += " ";
		}
		return perms;
	}
	
	/**
	 * Fetches the friends list with the name and devices fields asynchronously;
	 * FacebookFriendsCallback handles the response.
	 */
	private void requestFriends(){
		Session session = Session.getActiveSession();
		Bundle params = new Bundle();
	    params.putString("fields", "name,devices");
	    Request request = new Request(session, "me/friends",params,HttpMethod.GET,new FacebookFriendsCallback(this));
	    new RequestAsyncTask(request).execute();
	}

	/* (non-Javadoc)
	 * @see com.privera.android.horque.BundlePredicate#accept(android.os.Bundle)
	 */
	@Override
	public boolean accept(Bundle data) {
		// The bundle must carry a "what" string, and arguments come as arg0, arg1 and so on. The
		// method returns true only for the messages handled here.
		boolean retVal = false;
		Session session = Session.getActiveSession();
    	final String what = data.getString("what");
		if(what.equals("FACEBOOK_IS_LOGGED_IN")){
    		boolean loggedIn = false;
    		if(session != null)
    			loggedIn = session.isOpened();
    		NativeBindings.PostNativeResult(loggedIn);
    		retVal = true;
    	}
		else if(what.equals("FACEBOOK_LOGIN")){
			// arg0 decides whether login may show UI.
			boolean displaySystem = data.getBoolean("arg0");
			
			login(displaySystem);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_LOAD_SOCIAL_FRIENDS")){
			requestFriends();
			retVal = true;
		}
		else if(what.equals("FACEBOOK_GET_USER_NAME")){
			String name = "";
			if (user != null)
				name = user.getName();
			NativeBindings.PostNativeResult(name);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_GET_USER_ID")){
			String fbid = "";
			if (user != null) 
				fbid = user.getId();
			NativeBindings.PostNativeResult(fbid);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_GET_USER_GENDER")){
			String gender = "";
			if (user != null)
				try {
					gender = user.getInnerJSONObject().getString("gender");
				} catch (JSONException e) {
					// no gender available, report an empty string
				}
			NativeBindings.PostNativeResult(gender);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_GET_USER_BDAY")){
			String bday = "";
			if (user != null && user.getBirthday() != null)
				bday = user.getBirthday();
			NativeBindings.PostNativeResult(bday);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_IS_ID_LIKED")){
			String pageId = data.getString("arg0");
			// arg1 forces a new lookup instead of the cached value.
			boolean invalidate = data.getBoolean("arg1");
			NativeBindings.PostNativeResult(getLikeStatus(pageId, invalidate));
			retVal = true;
		}
		else if(what.equals("FACEBOOK_SHARE")){
			String link = data.getString("arg0");
			String picture = data.getString("arg1");
			String name = data.getString("arg2");
			String description = data.getString("arg3");
			String caption = data.getString("arg4");
			shareLink(link, picture, name, description, caption);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_POST_IMAGE")){
			String message = data.getString("arg0");
			String caption = data.getString("arg1");
			byte[] picture = data.getByteArray("arg2");
			postPhoto(message, caption, picture);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_GET_OAUTH")){
			String token = "";
			if(session != null){
				if(session.isOpened())
					token = session.getAccessToken();
			}
			
			NativeBindings.PostNativeResult(token);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_REVOKE_OAUTH")){
			logout();
			retVal = true;
		}
		else if(what.equals("FACEBOOK_LIKE_PAGE")){
			// The cache is cleared so that later FACEBOOK_IS_ID_LIKED checks query again after the
			// page is viewed.
			likeStatus.clear();
			
			try {
				// getPackageInfo throws when the package is not installed, which leads to the
				// in-app web fallback. Request code 1 is the code onActivityResult turns into
				// IN_APP_WEB_CLOSED.
				activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
				Intent intent = new Intent(Intent.ACTION_VIEW,
		                Uri.parse("fb://page/" + data.getString("arg0")));
				activity.startActivityForResult(intent, 1);
			}
			catch(Exception ex) {
				final String pageUrl = "https://www.facebook.com/" + data.getString("arg0");
				// The web fallback passes the same FacebookWebViewClosed tag that onActivityResult
				// reports for the app path.
				HorqueActivity.sendMessage("LAUNCH_WEB_IN_APP", 2L, new Object[] { pageUrl, "FacebookWebViewClosed" });
			}
			retVal = true;
		}
		else if(what.equals("FACEBOOK_VISIT_PAGE")){
			// Handled exactly like FACEBOOK_LIKE_PAGE.
			likeStatus.clear();
			
			try {
				activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
				Intent intent = new Intent(Intent.ACTION_VIEW,
		                Uri.parse("fb://page/" + data.getString("arg0")));
				activity.startActivityForResult(intent, 1);
			}
			catch(Exception ex) {
				final String pageUrl = "https://www.facebook.com/" + data.getString("arg0");
				HorqueActivity.sendMessage("LAUNCH_WEB_IN_APP", 2L, new Object[] { pageUrl, "FacebookWebViewClosed" });
			}
			retVal = true;
		}
		else if(what.equals("FACEBOOK_SEND_FRIEND_REQUEST")){
			String message = data.getString("arg0");
			String requestData = data.getString("arg1");
			// An empty string means there is no data, so sendAppRequest leaves out the data
			// parameter.
			if(requestData.equals(""))
				requestData = null;
			int numIds = data.getInt("arg2");
			String fbid;
			requestMessage = message;
			FacebookManager.requestData = requestData;
			String requestPrefix = "arg";
			requestIds = new ArrayList<String>(numIds);
	    	// Ids follow the message, data and count arguments. With arg2 = 2 they are read from
	    	// arg3 and arg4, and missing keys are skipped.
	    	for(int i = 3; i < numIds + 3; ++i) {
	    		fbid = data.getString(requestPrefix+i);
	    		if(fbid != null)
	    			requestIds.add(fbid);
	    	}	
	    	sendAppRequest(true);
	    	retVal = true;
		}
		else if(what.equals("FACEBOOK_POPULATE_FRIEND_REQUEST")){
			String message = data.getString("arg0");
			
			int numIds = data.getInt("arg1");
			String fbid;
			requestMessage = message;
			FacebookManager.requestData = null;
			String requestPrefix = "arg";
			requestIds = new ArrayList<String>(numIds);
	    	// Ids start at arg2 because there is no data argument, and sendAppRequest(false)
	    	// passes them as suggestions.
	    	for(int i = 2; i < numIds + 2; ++i) {
	    		fbid = data.getString(requestPrefix+i);
	    		if(fbid != null)
	    			requestIds.add(fbid);
	    	}	
	    	sendAppRequest(false);
	    	retVal = true;
		}
		else if(what.equals("FACEBOOK_GET_ATTRIBUTION_ID")){
			String id = Settings.getAttributionId(activity.getContentResolver());
			NativeBindings.PostNativeResult(id == null ? "" : id);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_INVITE_FRIENDS")){
			String title = data.getString("arg0");
			String message = data.getString("arg1");
			showInviteDialog(title,message);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_GET_PERMISSIONS")){
			NativeBindings.PostNativeResult(getGrantedPermissions());
			retVal = true;
		}
		else if(what.equals("FACEBOOK_REQUEST_READ_PERMISSIONS")){
			String permissions = data.getString("arg0");
			// arg1 is held until onSessionStateChanged returns it on the token update.
			permissionCallbackData = data.getString("arg1");
			requestReadPermissions(permissions);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_GET_PROFILE_PICTURE")){
			String userId = data.getString("arg0");
			String folder = data.getString("arg1");
			String returnId = data.getString("arg2");
			loadProfilePicture(userId,folder,returnId);
			retVal = true;
		}
		else if(what.equals("FACEBOOK_GET_NOTIFICATION_DATA")){
			NativeBindings.PostNativeResult(notificationData == null ? "" : notificationData);
			notificationData = null;
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * With UI allowed and a session neither opened nor closed, a new session is opened for read
	 * with the default read permissions. Otherwise openActiveSession is used, with login UI only
	 * if displaysUI. When displaysUI is true, an active session must already exist because it is
	 * dereferenced.
	 */
	public void login(final boolean displaysUI){
		Session session = Session.getActiveSession();
		if(displaysUI && !session.isOpened() && !session.isClosed()){
			session = new Session(activity);
			Session.setActiveSession(session);
			Session.OpenRequest request = new Session.OpenRequest(activity).setCallback(sessionCallback).
					setPermissions(new ArrayList<String>(Arrays.asList(FacebookManager.readPermissions)));
			session.openForRead(request);			
		} else {
			Session.openActiveSession(activity, displaysUI, sessionCallback);
			
		}
		
	}
	
	
	public void onStart()
	{ 
	}
	
	public void onPause() {
		lifecycleHelper.onPause();
	}
	
	public void onStop() {
		lifecycleHelper.onStop();
	}
	
	public void onResume() {
		if(activity!=null) {
			AppEventsLogger.activateApp(activity);
		}
		// A session already opened or closed is replayed through onSessionStateChanged, so native
		// code learns the login state after resuming. Sessions still opening are left to their
		// callback.
		Session session = Session.getActiveSession();
		if(session != null) {
			if(session.isOpened() || session.isClosed()) {
				onSessionStateChanged(session, session.getState(), null);
			}
		}
		lifecycleHelper.onResume();
	}

	/**
	 * Code 1 marks the return from a page opened by FACEBOOK_LIKE_PAGE or FACEBOOK_VISIT_PAGE.
	 * Every result is also passed to the lifecycle helper for native dialogs and to the active
	 * session.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 1:
			NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", "FacebookWebViewClosed", true);
			break;
		}
		
    	lifecycleHelper.onActivityResult(requestCode, resultCode, data,
    		    new FacebookDialogCallback(this));
    	
    	Session session = Session.getActiveSession();
		if(session != null)
			session.onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * Uses the native share dialog when available and tracks its pending call so the result
	 * returns through onActivityResult. Otherwise it shows the web feed dialog with the same five
	 * fields.
	 */
	public void shareLink(String link, String picture, String name, String description, String caption) {
		if (FacebookDialog.canPresentShareDialog(activity,
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			Log.d("Horque","<<< FACEBOOK >>> Presenting share dialog");
			FacebookDialog.ShareDialogBuilder shareBuilder = new FacebookDialog.ShareDialogBuilder(activity);
			shareBuilder.setLink(link);
			shareBuilder.setPicture(picture);
			shareBuilder.setName(name);
			shareBuilder.setDescription(description);
			shareBuilder.setCaption(caption);
			
			
			FacebookDialog shareDialog = shareBuilder.build();
			lifecycleHelper.trackPendingDialogCall(shareDialog.present());
		}
		else {
			Log.d("Horque","<<< FACEBOOK >>> Presenting feed dialog");
			Bundle params = new Bundle();
			params.putString("link", link);
            params.putString("picture", picture);
            params.putString("name", name);
            params.putString("description", description);
            params.putString("caption", caption);
            
            WebDialog feedDialog = (
                    new WebDialog.FeedDialogBuilder(activity,
                        Session.getActiveSession(),
                        params))
                        .setOnCompleteListener(new FeedDialogCompleteListener(this))
                        .build();
                feedDialog.show();
		}
	}
	
	/**
	 * Posts the picture bytes with the message and caption to me/photos through the
	 * publish-permission check.
	 */
	public void postPhoto(String message, String title, byte[] picture) {
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("caption", title);
        params.putByteArray("picture", picture);
        
        Session session = Session.getActiveSession();
        Request.Callback callback = new FacebookPhotoCallback(this);
        Request r = new Request(session, "me/photos", params, HttpMethod.POST,
            callback);

        executeWithPublishPermission(r);
    }
	
	/**
	 * Returns true when every element of target is in candidates; an empty target gives true.
	 */
	private boolean containsAll(Collection<String> target, 
            Collection<String> candidates) {
        for(String candidate: target) {
            if (!candidates.contains(candidate))
                return false;
        }
        return true;
    }
	
	

	/**
	 * Runs the request at once if the session already holds every publish permission. With no
	 * active session, the request is neither run nor queued.
	 */
	private void executeWithPublishPermission(Request r) {
	    Session session = Session.getActiveSession();

	    if (session != null) {
	        List<String> permissions = session.getPermissions();
	        List<String> requiredPermissions = Arrays.asList(publishPermissions);

	        if (!containsAll(requiredPermissions, permissions)) {
	        	// run the request once the publish permission is granted
	        	pendingRequests.add(r);
	            Session.NewPermissionsRequest newPermissionsRequest = new Session
	                    .NewPermissionsRequest(activity, requiredPermissions);
	            session.requestNewPublishPermissions(newPermissionsRequest);
	        } else {
	        	new RequestAsyncTask(r).execute();
	        }
	    }

	}
	
	/**
	 * Clears the cached token as well, so the next login has to authenticate again. The resulting
	 * CLOSED state reports FACEBOOK_LOGGED_OUT.
	 */
	private void logout(){
		Session session = Session.getActiveSession();
		if(session != null)
			session.closeAndClearTokenInformation();
	}

    /**
     * Requests the user's own profile asynchronously when a session is open; FacebookUserCallback
     * receives it.
     */
    private void loadUserProfile() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Request.executeMeRequestAsync(session, new FacebookUserCallback(this));
        }
    }
    
    /**
     * Returns the cached status unless it is missing or forced stale. Otherwise it stores
     * "Unknown", starts a me/likes/<pageId> request whose PageLikeCallback receives the page id,
     * and returns "Unknown" now, so callers must ask again. Without an open session no request is
     * made.
     */
    private String getLikeStatus(String pageId, boolean forceInvalidation){
    	if(forceInvalidation || !likeStatus.containsKey(pageId)){
    		likeStatus.put(pageId, new String("Unknown"));
    		
    		Session session = Session.getActiveSession();
            if (session != null && session.isOpened()) {
            	Log.d("Horque", "<<< FACEBOOK >>> requesting me/likes/" + pageId);
            	
            	Request.executeGraphPathRequestAsync(session, "me/likes/" + pageId,
                    new PageLikeCallback(this, pageId));
            
            }
    	} else {
    		return likeStatus.get(pageId);
    	}
    	
    	return "Unknown";
    }
}
