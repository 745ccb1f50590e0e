package com.privera.android.horque.thirdparty;

import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.privera.android.horque.NativeBindings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Handle a callback for requests for Facebook page likes.
 * 
 */
class PageLikeCallback implements Request.Callback {
	final FacebookManager manager;
	final String pageId;

	/**
	 * Constructor.
	 * 
	 * @param mgr
	 *            : The FacebookManager that requested this data.
	 * @param pageIdChecked
	 *            : The id of the page that we are checking for the user having
	 *            a 'Like' on.
	 */
	PageLikeCallback(FacebookManager mgr, String pageIdChecked) {
		manager = mgr;
		pageId = pageIdChecked;
	}

	@Override
	public void onCompleted(Response response) {
		FacebookRequestError error = response.getError();
		// Other error codes are not reported.
		if ((error != null) && (error.getErrorCode() == 2)) {
			NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
		}

		GraphObject graphObject = response.getGraphObject();
		// Without a graph object, nothing is cached and native hears nothing.
		if (graphObject != null) {
			JSONObject jsonObj = graphObject.getInnerJSONObject();
			// Stays "Unliked" when no entry matches or the list fails to parse.
			String likeStatus = "Unliked";

			// Loop through the list of likes for a match for the stored pageId.
			try {
				JSONArray likesArray = jsonObj.getJSONArray("data");
				int count = likesArray.length();
				for (int index = 0; index < count; ++index) {
					JSONObject like = likesArray.getJSONObject(index);
					// Entries without an "id" are skipped; the match is an exact string comparison
					// against pageId.
					if (like.has("id")) {
						if (like.getString("id").equals(pageId)) {
							likeStatus = "Liked";
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Store the pageId and its like status. Then, send the data.
			Log.d("Horque", "<<< FACEBOOK >>> caching pageid: " + pageId);
			// Cached and sent even when parsing failed, in which case the status is "Unliked".
			manager.likeStatus.put(pageId, likeStatus);
			NativeBindings.SendNativeMessage("FACEBOOK_LIKES_UPDATED", pageId,
					likeStatus);
		}
	}
}
