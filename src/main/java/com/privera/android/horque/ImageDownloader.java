/*
 * Downloads images on AsyncTasks and reports each finished download to native code. startDownload
 * merges requests for the same destination file into one running task by adding their parameters,
 * so one download answers them all. Each task fetches and decodes the bitmap in the background. On
 * the UI thread it then either writes the image as PNG or passes the existing file to the media
 * scanner. It sends DOWNLOAD_IMAGE_FINISHED with the decoded flag, path and parameters, then
 * removes itself from the list.
 */
package com.privera.android.horque;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;

public class ImageDownloader
{
	@SuppressWarnings("rawtypes")
	List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	class DownloadTask extends AsyncTask
	{		
		private final File file;
		/**
		 * A set, so repeated parameters collapse into one; addParameter stores null as "".
		 */
		private Set<String> parameters = new HashSet<String>();
		/**
		 * Written by fetchBitmap on the background thread and read by finishDownload on the UI
		 * thread after the download ends.
		 */
		private boolean decoded;
		private ImageDownloader owner;
		
		public DownloadTask(ImageDownloader owner, File file, String parameter)
		{
			this.owner = owner;
			this.file = file;
			addParameter(parameter);
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			return downloadBitmap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			finishDownload((Bitmap) result);
		}

		public File getFile()
		{
			return file;
		}
		
		public void addParameter(String parameter)
		{
			if (parameter == null) parameter = "";
			
			parameters.add(parameter);
		}
		
		/**
		 * This is meant to run on another thread (in the background).
		 * Downloads a Bitmap from a URL.
		 * 
		 * @param urls the URL to download is the first entry
		 * @return the decoded Bitmap, or null on failure
		 */
		protected Bitmap downloadBitmap(String... urls)
		{
			return fetchBitmap(urls[0]);
		}

		/**
		 * This is run on the UI (main) thread once the download is finished
		 * */
		protected void finishDownload(Bitmap result)
		{	
			if (isCancelled()) {
				result = null;
			}
			
			String filePath = "";
			
			// A file is written unless the only parameter is "", e.g. {""} skips saving while
			// {"a"} or {"", "a"} save. When saving is skipped, filePath stays "".
			if (parameters.size() > 1 || !parameters.contains("")) {
				// saveBitmap returns null for a null bitmap or a failed write, and that is sent as
				// "".
				filePath = saveBitmap(result);
				if (filePath == null) {
					filePath = "";
				}
			} else {
				MediaScannerConnection.scanFile(
						HorqueActivity.getInstance(), 
						new String[] { file.toString() }, 
						null, 
						null);
			}
			
			NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", this.decoded, filePath, parameters.toArray(new String[0]));
			
			owner.removeTask(this);
		}

		/*
		 * Fetches a bitmap from the network
		 */
		private Bitmap fetchBitmap(String url)
		{
			// A new client is created for each download and closed in the outer finally on every
			// path.
			AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
			HttpClientParams.setRedirecting(client.getParams(), true);
			HttpGet getRequest = new HttpGet(url);
			
			try {
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				// A non-200 status returns null without setting decoded, which then keeps its
				// initial false.
				if (statusCode != HttpStatus.SC_OK) { 
					return null;
				}
				
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					try {
						inputStream = entity.getContent();
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						// decodeStream returns null for data it could not decode.
						decoded = bitmap != null;
						return bitmap;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						// Releases the connection after the stream is closed.
						entity.consumeContent();
					}
				}
			} catch (Exception e) {
				// Aborting releases the connection when execute or the status read threw.
				getRequest.abort();
				e.printStackTrace();
			} finally {
				if (client != null) {
					client.close();
				}
			}
			
			// Reached when the entity is null or reading the content threw.
			this.decoded = false;
			return null;
		}
		
		private String saveBitmap(Bitmap bitmapImage)
		{
			// Nothing is written when either the destination or the bitmap is null; the caller
			// then sends an empty path.
			if ((file != null) && (bitmapImage != null))
			{
				if (file.exists()) {
					file.delete();
				}
				
				try {
					FileOutputStream out = new FileOutputStream(file);
					// PNG is lossless, so the quality value 85 has no effect on the output.
					bitmapImage.compress(Bitmap.CompressFormat.PNG, 85, out);
					out.flush();
					out.close();
					
				} catch(FileNotFoundException e) {
					
					e.printStackTrace();
					return null;
					
				} catch (IOException e) {
					
					e.printStackTrace();
					return null;
				}
				
				return file.getPath();
			}	
			return null;
		}
	}
	
	public void startDownload(String url, File fileDst, String parameter)
	{	
		for (DownloadTask t : tasks) {
			// compareTo compares abstract pathnames, so two File objects with the same path match,
			// while a different spelling of the same file does not. A matching task keeps its own
			// URL.
			if (t.getFile().compareTo(fileDst) == 0) {
				t.addParameter(parameter);
				return;
			}
		}
		
		DownloadTask task = new DownloadTask(this, fileDst, parameter);
		tasks.add(task);
		task.execute(new String[] { url });
	}
	
	public void removeTask(DownloadTask task)
	{
		tasks.remove(task);
	}
}
