/*
 * Runs one HTTP request on the shared client and streams the response body to native code, tagged
 * with requestId. The method "POST" sends body as JSON; any other method string becomes a GET with
 * no body. The body goes to HTTPPostData in chunks of up to 8192 bytes until the stream ends or
 * native code declines more. HTTPPostComplete then reports the status. On failure it gets the
 * error flag and a code chosen by exception type.
 */
package com.privera.android.horque;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpRetryException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

final class HttpPostJsonRequest implements Runnable
{
	final String method;
	final String baseUrl;
	final String path;
	final byte[] body;
	final String[] headers;
	final int requestId;
	
	HttpPostJsonRequest(String method, String baseUrl, String path, byte[] body, String[] headers, int requestId) {
		this.method = method;
		this.baseUrl = baseUrl;
		this.path = path;
		this.body = body;
		this.headers = headers;
		this.requestId = requestId;
	}

	@Override
	public void run()
	{			
		HttpRequestBase request = null;

		if (this.method.equals("POST"))
		{
			// The URL is baseUrl and path joined by one slash, e.g. "base" and "v1/items" give
			// "base/v1/items".
			HttpPost p = new HttpPost(baseUrl + "/" + path);
			request = p;
			p.setHeader("Content-Type", "application/json");
			p.setHeader("Accept-Encoding", "gzip, deflate");
			p.setEntity(new ByteArrayEntity(body));
		}
		else 
		{
			HttpGet g = new HttpGet(baseUrl + "/" + path);
			request = g;
			g.setHeader("Accept-Encoding", "gzip, deflate");
		}
		
		// Each entry splits at its first colon, e.g. "X-Key:abc" gives name "X-Key" and value
		// "abc", and any space after the colon stays in the value. Entries with no colon, or a
		// colon at index 0, are skipped. setHeader replaces a same-name header, so these entries
		// override the defaults set above.
		for (int i = 0; i < headers.length; i++) {
			int split = headers[i].indexOf(":");
			if (split > 0) {
				request.setHeader(
						headers[i].substring(0, split), 
						headers[i].substring(split + 1));
			}
		}
		
		HttpResponse response = null;
		int httpErrorCode = 0;
		
		try
		{
			response = HorqueActivity.httpClient.execute(request);
        	HttpEntity entity = response.getEntity();
        	
        	if (entity != null)
			{
        		try
				{
					// Decompresses a gzip-encoded body, so native code receives plain bytes after
					// the Accept-Encoding sent above.
					InputStream istream = AndroidHttpClient.getUngzippedContent(entity);
					
					byte[] data = new byte[8192];
					while (true) {
						int bytesRead = istream.read(data);	        			

		    			if (bytesRead > 0)
		    			{
							// Only the first bytesRead bytes are valid, and the buffer is reused,
							// so the next read overwrites them.
							if (!NativeBindings.HTTPPostData(requestId, data, bytesRead))
							{
								// The native side declined further data
								request.abort();
								// Returning here skips HTTPPostComplete, so an aborted request
								// gets no completion call.
								return;						
							}
		    			} else {
		    				// read returns -1 at end of stream, which ends the loop normally.
		    				break;
		    			}
					}
				}
				catch (Exception e)
				{
					// A read error fails the request: the catches below give its code, and the
					// check after them reports the failure.
					response = null;
					throw e;
				}
			}
			
			// Any status reaching here is reported as success, e.g. a 404 arrives with the error
			// flag false.
			NativeBindings.HTTPPostComplete(requestId, false, response.getStatusLine().getStatusCode());
		}
		catch (HttpRetryException e)
		{
			Log.e("Horque-HTTPPostJSONRequest", e.getMessage() != null ? e.getMessage() : "null");
			// HttpRetryException carries the server's response code, which is reported as is.
			httpErrorCode = e.responseCode();
		}
		catch (UnknownHostException e)
		{
			Log.e("Horque-HTTPPostJSONRequest", e.getMessage() != null ? e.getMessage() : "null");
			httpErrorCode = 700;
		}
		catch (InterruptedIOException e){
			Log.e("Horque-HTTPPostJSONRequest", e.getMessage() != null ? e.getMessage() : "null");
			// SocketTimeoutException is a subclass of InterruptedIOException, so timeouts also map
			// to 701.
			httpErrorCode = 701; 
		} 
		catch (SSLException e) {
			Log.e("Horque-HTTPPostJSONRequest", e.getMessage() != null ? e.getMessage() : "null");
			httpErrorCode = 702; 
		}
		catch (SocketException e) {
			Log.e("Horque-HTTPPostJSONRequest", e.getMessage() != null ? e.getMessage() : "null");
			httpErrorCode = 703; 
		} 
		catch (Exception e) {
			// Any other exception leaves httpErrorCode at 0, so that failure is reported with code
			// 0.
			Log.e("Horque-HTTPPostJSONRequest", e.getMessage() != null ? e.getMessage() : "null");
		}

		// True when execute or the body's read threw. Failure is then reported with the code set
		// above.
		if (response == null)
		{
			// The cast requires the shared client's connection manager to be a
			// ThreadSafeClientConnManager; the count of pooled connections is logged.
			Log.e("Horque-HTTPPostJSONRequest", "FAILURE: " + baseUrl + "/" + path + " CONNECTIONS: " + ((ThreadSafeClientConnManager)HorqueActivity.httpClient.getConnectionManager()).getConnectionsInPool());
			NativeBindings.HTTPPostComplete(requestId, true, httpErrorCode);
		}

	}	
}
