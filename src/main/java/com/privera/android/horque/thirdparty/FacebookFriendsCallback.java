package com.privera.android.horque.thirdparty;

import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.privera.android.horque.NativeBindings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Handle the callback of the request that loads the social friends.
 * 
 */
class FacebookFriendsCallback implements com.facebook.Request.Callback {
	/**
	 * Set once at construction and never read in this class.
	 */
	final FacebookManager manager;
	
	/**
	 * Constructor
	 * @param mgr: The FacebookManager that initiated the request.
	 */
	FacebookFriendsCallback(FacebookManager mgr) {
		manager = mgr;
	}
	
	
	/**
	 * Only server error code 2 reaches native as FACEBOOK_SERVER_ERROR; other errors are just
	 * logged, and parsing still runs if a graph object came back.
	 */
	@Override
	public void onCompleted(Response response) {
		
		// Check for error.
		FacebookRequestError error = response.getError();
		if (error != null) {
			Log.d("Horque", "<<< FACEBOOK >>> LoadSocialFriends error : "
					+ error.getErrorMessage());
			if (error.getErrorCode() == 2) {
				NativeBindings
						.SendNativeMessage("FACEBOOK_SERVER_ERROR");
			}
		}

		// On success, loop through the friends and populate the data sent to
		// the native side.
		String returnData = "";
		GraphObject graphObject = response.getGraphObject();
		if (graphObject != null) {
			JSONObject jsonObj = graphObject.getInnerJSONObject();

			// A missing "data" array skips the complete message entirely. An empty array still
			// sends it, with zero bytes.
			try {
				JSONArray array = jsonObj.getJSONArray("data");
				for (int i = 0; i < array.length(); ++i) {
					// A friend lacking "name" or "id" is dropped, and the rest are still
					// collected.
					try {
						JSONObject data = array.getJSONObject(i);
						String displayName = data.getString("name");
						String id = data.getString("id");
						JSONArray devicesArray = data.optJSONArray("devices");
						String isMobileUser = "0";
						if (devicesArray != null) {
							// Check if any of the devices are iOS or Android.
							for (int j = 0; j < devicesArray.length(); ++j) {
								JSONObject device = devicesArray
										.getJSONObject(j);
								String deviceOS = device.getString("os");
								if (deviceOS.equals("iOS")
										|| deviceOS.equals("Android")) {
									isMobileUser = "1";
									break;
								}
							}
						}
						// Three NUL-terminated fields per friend: id, name, mobile flag. For
						// example, id 42, name Ann on Android gives "42\0Ann\01\0".
						returnData += id + '\0' + displayName + '\0'
								+ isMobileUser + '\0';
						Log.d("Horque",
								"<<< FACEBOOK >>> Adding social friend : "
										+ displayName);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				NativeBindings.SendNativeMessage(
						"FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE", returnData.getBytes());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
