/*
 * Carries commands from native code to Google Play game services: accept switches on the message's
 * what string, calls sign-in helpers on the attached activity, submits achievements and scores,
 * and opens the achievements, leaderboard and share screens. Results reach native through
 * NativeBindings in one of four ways: at once, from onActivityResult for launched screens, from
 * FriendsLoadCallback after a people load, or from an ImageDownloader thread for pictures.
 * Pictures are cached as id.jpg files under the given path and fetched again once they are older
 * than a day.
 */
package com.privera.android.horque.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.BundlePredicate;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

// bridge between Play Services and Horque
public class GoogleGamesBridge implements BundlePredicate {

	/**
	 * Null until attachToActivity runs; every accept branch except picture loading dereferences
	 * it, so attaching must come first.
	 */
	private HorqueActivity activity = null;

	public void attachToActivity(HorqueActivity activity) {
		this.activity = activity;
		this.activity.addListener(this);
	}
	
	public void detach()
	{
		activity.removeListener(this);
	}
	
	/**
	 * Request code 666 is the one passed when the achievements and leaderboard screens are
	 * launched below, and 667 the one for the share dialog, so only results from those launches
	 * act here. A 666 result with response code 10001 leads to sign-out, and a 667 result tells
	 * native whether the share returned RESULT_OK.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		log("********ONACTIVITYRESULT: " + requestCode + ", " + responseCode);
		
		if (requestCode == 666 && responseCode == 10001)
		{
			log("********DISCONNECTING");
			activity.gameServicesSignOut();
		}
		
		if( requestCode == 667 )
		{
			log("ResultCode: " + responseCode);
			NativeBindings.SendNativeMessage("GOOGLE_GAME_SERVICES_SHARE_RESULT", responseCode == Activity.RESULT_OK);
		}
	}

	// message from native code
	@Override
	public boolean accept(Bundle message) {
		// The command name is in what and its arguments are in arg0, arg1 and so on; a bundle
		// without what would throw on the equals call.
		String what = message.getString("what");
		if (what.equals("GOOGLE_GAME_SERVICES_SIGN_IN")) {
			log("SIGN IN");
			activity.gameServicesSignIn();
			return true;
		} else if (what.equals("GOOGLE_GAME_SERVICES_SIGN_OUT")) {
			log("SIGN OUT");
			activity.gameServicesSignOut();
			return true;
		} else if (what.equals("GOOGLE_GAME_SERVICES_IS_SIGNED_IN")) {
			log("IS SIGNED IN");

			boolean isSignedIn = activity.getGameApiClient().d();
			if (isSignedIn) {
				log("SIGNED IN");
			}

			// The flag is handed back to native as the result of this message, whether true or
			// false.
			NativeBindings.PostNativeResult(isSignedIn);
			
			return true;
		} else if (what.equals("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT")) {
			log("UPDATE ACHIEVEMENT");
			if (activity.getGameApiClient().d()) {
				log("CONNECTED");
				// Only arg1 values of at least 1.0 reach the unlock call; for example 0.5 is
				// dropped, and no result is sent back in either case.
				float percentComplete = message.getFloat("arg1");
				if (percentComplete >= 1.0) {
					String achievementId = message.getString("arg0");
					com.google.android.gms.games.b_2.g.a(activity.getGameApiClient(), achievementId);
					log(achievementId + " UNLOCKED");
				}
			}

			return true;
		} else if (what.equals("GOOGLE_GAME_SERVICES_SUBMIT_SCORE")) {
			log("UPDATE SCORE");
			if (activity.getGameApiClient().d()) {
				log("CONNECTED");
				// The float is cast to int before submission, so 42.9 is sent as 42; scores below
				// 1.0, including 0, are not submitted at all.
				float score = message.getFloat("arg1");
				if (score >= 1.0) {
					String leaderboardID = message.getString("arg0");
					com.google.android.gms.games.b_2.j.a(
							activity.getGameApiClient(), leaderboardID, (int) score);
					log(leaderboardID + ": " + score + " SUBMITTED");
				}
			}

			return true;
		} else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS")) {
			log("SHOW ACHIEVEMENTS");
			if (activity.isGameServicesSignedIn()) {
				log("CONNECTED");
				// Launched with request code 666 so that onActivityResult can recognise the
				// result.
				activity.startActivityForResult(
						com.google.android.gms.games.b_2.g.a(activity
								.getGameApiClient()),
						666);
			}
			return true;
		} else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS")) {
			log("SHOW LEADERBOARDS");
			if (activity.isGameServicesSignedIn()) {
				log("CONNECTED");
				activity.startActivityForResult(
						com.google.android.gms.games.b_2.j.a(activity
								.getGameApiClient()),
						666);
			}
			return true;
		} else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD")) {
			log("SHOW LEADERBOARD");
			if (activity.isGameServicesSignedIn()) {
				log("CONNECTED");
				// arg0 names the single board to open.
				String achievementId = message.getString("arg0");
				activity.startActivityForResult(
						com.google.android.gms.games.b_2.j.a(
								activity.getGameApiClient(),
								achievementId), 666);
			}
			return true;
		} else if (what.equals("GOOGLE_GAME_SERVICES_GET_FRIENDS")) {
			log("GET FRIENDS");

			// cb and arg1 are not read on this side; they are echoed back unchanged in every
			// friends-list reply so native can match the reply to its request.
			long cb = message.getLong("arg0");
			String userData = message.getString("arg1");

			log("**** Callback: " + cb);
			log("**** userdata: " + userData);

			// When not signed in, no reply of any kind is sent for this request.
			if (activity.isGameServicesSignedIn()) {
				log("CONNECTED");
				try {
					// An exception while starting the load is reported with an ERROR: prefix and
					// three empty arrays, the same shape FriendsLoadCallback uses for a failed
					// load.
					com.google.android.gms.plus.d_2.g.a(
							activity.getGameApiClient(), null).a(new FriendsLoadCallback(cb, userData));
				} catch (Exception e) {
					NativeBindings.GoogleGameServicesFriendsList(cb, userData,
							"ERROR: " + e.toString(),
							new String[0], new String[0], new String[0]);
				}
			}

			return true;
		} else if (what.equals("GOOGLE_GAME_SERVICES_GET_PICTURE")) {

			String friendId = message.getString("arg0");
			String pictureUrl = message.getString("arg1");
			String path = message.getString("arg2");
			long cb = message.getLong("arg3");
			String userData = message.getString("arg4");

			log("GET PICTURE");
			log("--" + friendId);
			log("--" + pictureUrl);
			log("--" + path);
			log("--" + userData);

			// make subdirs
			File dirPath = new File(path);
			// The result of mkdirs is ignored, so a directory that already exists is fine.
			dirPath.mkdirs();

			// For example, path "/pics" and friendId "123" give "/pics/123.jpg".
			String filePath = path + "/" + friendId + ".jpg";

			File f = new File(filePath);

			boolean needDownload = true;

			if (f.exists()) {
				// a cached file is reused only when it is newer than a day
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, -1);

				// Example: a file modified 2 hours ago has a timestamp later than now minus one
				// day, so its path is sent straight away and no download starts.
				if (c.getTimeInMillis() < (f.lastModified())) {
					needDownload = false;
					NativeBindings.GoogleGameServicesPic(cb, userData, friendId,
							filePath);
				}
			}

			// An empty pictureUrl means no download and no callback.
			if (needDownload && !"".equals(pictureUrl)) {
				// The fetch runs on a new thread so this handler returns at once; ImageDownloader
				// calls back to native from that thread after the file is written.
				ImageDownloader downloader = new ImageDownloader(this, pictureUrl, friendId,
						filePath, cb, userData);
				Thread thread = new Thread(downloader);
				thread.start();
			}

			return true;
		}
		
		else if (what.equals("GOOGLE_GAME_SERVICES_SHARE"))
		{
			try
			{
				String text = message.getString("arg0");
				String uri = message.getString("arg1");
				
				log("SHARE: " + text);
				log("SHARE: " + uri);
			
				// Not signed in means no dialog is shown and no share result is sent later.
				if( activity.isGameServicesSignedIn() )
				{
							Intent shareIntent = new com.google.android.gms.plus.g.a_2(activity)
								.a("text/plain")
								.a((CharSequence) text)
								.a(Uri.parse(uri))
								.a(com.google.android.gms.plus.d_2.g.a(activity.getGameApiClient()), new ArrayList())
								.a();

							// Request code 667 is what onActivityResult matches to report the
							// share outcome.
							activity.startActivityForResult(shareIntent, 667);	
				}
				
							return true;
			}
			catch (Exception e)
			{
				// Any exception in the block is logged, and the message is still reported as
				// handled.
				Log.e("Horque", "****ERROR: " + e.toString());
			}
							
			return true;
		}

		// False tells the caller that this bridge did not recognise the command.
		return false;
	}

	/**
	 * Receives the people load started by GET_FRIENDS and keeps the caller's cb and userData to
	 * echo back in the reply.
	 */
	class FriendsLoadCallback implements com.google.android.gms.common.api.h<com.google.android.gms.plus.c_2.a_2> {
		private long callbackId;
		private String userData;

		public FriendsLoadCallback(long cb, String ud) {
			callbackId = cb;
			userData = ud;
		}

		@Override
		public void a(com.google.android.gms.plus.c_2.a_2 people) {
			// A value of 0 from people.a().f() takes the success path; any other value sends an
			// ERROR: reply with three empty arrays.
			if (people.a().f() == 0) {
				com.google.android.gms.plus.a.b.b_2 data = people.c();
				try {

					ArrayList<String> ids = new ArrayList<String>();
					ArrayList<String> names = new ArrayList<String>();
					ArrayList<String> pictureUrls = new ArrayList<String>();

					// ids, names and pictureUrls stay index-aligned, one entry per person.
					int count = data.a();
					for (int pi = 0; pi < count; ++pi) {
						com.google.android.gms.plus.a.b.a_2 person = data.b(pi);
						ids.add(person.g());
						names.add(person.f());
						pictureUrls.add(person.h().f());
						Log.d("Horque", "ID: " + person.g());
						Log.d("Horque", "Display name: " + person.f());
						Log.d("Horque", "Image: " + person.h().f());
					}

					log("Calling GoogleGameServicesFriendsList: " + names.size());

					NativeBindings.GoogleGameServicesFriendsList(callbackId,
							userData, "", ids.toArray(new String[ids.size()]),
							names.toArray(new String[names.size()]),
							pictureUrls.toArray(new String[pictureUrls.size()]));
				} finally {
					// Being in finally, data.c() runs even when reading a person or the native
					// call throws.
					data.c();
				}
			} else {
				Log.e("Horque", "Error requesting visible circles: "
						+ people.a());
				NativeBindings.GoogleGameServicesFriendsList(callbackId, userData,
						"ERROR: " + people.a(), new String[0], new String[0], new String[0]);
			}

		}
	};

	void log(String text) {
		// logging is switched off
	}

}
