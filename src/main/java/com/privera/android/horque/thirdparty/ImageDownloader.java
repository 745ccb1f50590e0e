/*
 * Runs on its own thread to fetch one picture URL over HTTP, decode it as a bitmap and save it as
 * JPEG at quality 85 to filePath. It then reports the path to native with the caller's callback id
 * and user data. Any failure is only logged, so native gets no reply for a failed download.
 */
package com.privera.android.horque.thirdparty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.privera.android.horque.NativeBindings;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * Download images from web for file caching.
 * 
 */
class ImageDownloader implements Runnable {
	final GoogleGamesBridge owner;
	final String pictureUrl;
	final String friendId;
	final String filePath;
	final long callbackId;
	final String userData;

	ImageDownloader(GoogleGamesBridge owner, String pictureUrl, String friendId,
			String filePath, long callbackId, String userData) {
		this.owner = owner;
		this.pictureUrl = pictureUrl;
		this.friendId = friendId;
		this.filePath = filePath;
		this.callbackId = callbackId;
		this.userData = userData;
	}

	@Override
	public void run() {
		HttpClient httpclient = new DefaultHttpClient();
		Log.d("Horque", "Fetching " + pictureUrl);
		HttpGet httpget = new HttpGet(pictureUrl);
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				Log.d("Horque", "Saving image for " + friendId + " as "
						+ filePath);

				InputStream instream = entity.getContent();
				// Re-encoding through Bitmap means the saved file is JPEG whatever format the
				// server sent, which matches the .jpg name the bridge built.
				Bitmap imageData = BitmapFactory.decodeStream(instream);
				OutputStream out = new FileOutputStream(filePath);
				imageData.compress(Bitmap.CompressFormat.JPEG, 85, out);
				instream.close();
				out.close();

				// This runs on the download thread, not on the thread that handled GET_PICTURE.
				NativeBindings.GoogleGameServicesPic(callbackId, userData,
						friendId, filePath);
			}
		} catch (Exception e) {
			Log.e("Horque", "***ERROR: " + e.toString());
			e.printStackTrace();
		}
	}
}
