// Stand-in for the platform's android.net.SSLCertificateSocketFactory.getHttpSocketFactory, which
// cannot work on the host: it asks for the device's "AndroidOpenSSL" provider and casts every
// socket to the device's OpenSSL socket class, so each https request failed. Here it gives the
// platform's standard TLS socket factory for HTTP clients (hostnames verified); the handshake is
// bounded by the client's socket timeout.
package com.privera.android.horque;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SSLCertificateSocketFactory.class)
public class ShadowSSLCertificateSocketFactory
{
  @Implementation
  protected static SSLSocketFactory getHttpSocketFactory(int handshakeTimeoutMillis, SSLSessionCache cache)
  {
    return SSLSocketFactory.getSocketFactory();
  }
}
