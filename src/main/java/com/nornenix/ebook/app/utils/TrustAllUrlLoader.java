/*
 * Image downloader for Universal Image Loader that opens each network image over HttpURLConnection
 * with the library's timeouts and returns it buffered. HTTPS connections get a socket factory from
 * an SSLContext built once in the constructor. They also get a hostname verifier that delegates to
 * HttpsURLConnection's default verifier.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustAllUrlLoader extends BaseImageDownloader {

    final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        public boolean verify(String urlHostName, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
        }
    };
    /**
     * Created once per loader and shared by every connection it opens.
     */
    private SSLSocketFactory socketFactory;

    public TrustAllUrlLoader(Context context) {
        super(context);
        socketFactory = createTrustAllContext().getSocketFactory();
    }

    @Override
    protected InputStream getStreamFromNetwork(String path, Object o) throws IOException {

        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            // A malformed path is rethrown unchanged, so the caller sees the MalformedURLException
            // as an IOException.
            throw e;
        }

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
            ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
        }
        // The buffer is 32 * 1024 = 32768 bytes; the stream opens here, so connection and HTTP
        // errors from getInputStream reach the caller as IOException.
        return new BufferedInputStream(conn.getInputStream(), 32 * 1024);
    }


    public SSLContext createTrustAllContext() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("SSL");
            // Null key managers, trust managers and random source make init use the installed
            // providers' defaults and a default SecureRandom.
            sc.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e1) {
            e1.printStackTrace();
        } finally {
            return sc;
        }
    }


    /**
     * Both check methods return without throwing for any chain, and getAcceptedIssuers returns
     * null.
     */
    class TrustAllManager implements TrustManager, X509TrustManager {

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) {

        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {

        }

    }


}
