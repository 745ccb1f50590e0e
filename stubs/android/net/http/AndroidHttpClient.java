// Stand-in for Android's android.net.http.AndroidHttpClient, which SDK 35 no longer has: an HTTP
// client with the given User-Agent, 30-second timeouts and redirects off unless the caller turns
// them on through getParams(). The work is done by Apache httpclient 4.5 (a DefaultHttpClient
// over a thread-safe connection manager; https sockets come from the platform's
// SSLCertificateSocketFactory, as in HorqueActivity's client). getUngzippedContent unpacks
// gzip-encoded bodies.
package android.net.http;

import android.net.SSLCertificateSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	private static final int TIMEOUT_MILLIS = 30 * 1000;

	private final DefaultHttpClient delegate;

	private AndroidHttpClient(DefaultHttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);

		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https",
				SSLCertificateSocketFactory.getHttpSocketFactory(TIMEOUT_MILLIS, null), 443));
		return new AndroidHttpClient(
				new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params));
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/** Releases the connections; the client cannot be used afterwards. */
	public void close() {
		delegate.getConnectionManager().shutdown();
	}

	/** The entity's content, unpacked when its Content-Encoding is gzip; null without content. */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream content = entity.getContent();
		if (content == null) {
			return null;
		}
		Header encoding = entity.getContentEncoding();
		if (encoding != null && encoding.getValue() != null
				&& encoding.getValue().toLowerCase(java.util.Locale.ROOT).contains("gzip")) {
			return new GZIPInputStream(content);
		}
		return content;
	}
}
