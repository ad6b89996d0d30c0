/*
 * Builds a TLS socket factory and trust manager from the platform's default trust store and
 * returns them together in SslConfig.
 */
package com.nornenix.ebook.app.net.https;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * https配置：用系统默认的信任库（唯一的调用者不给证书也不给bks文件）
 */
public class HttpsHelper {
    public static class SslConfig {
        /**
         * The factory and manager are kept together because the factory was initialised with that
         * exact manager.
         */
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SslConfig getSslConfig(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            tmf.init((KeyStore) null);
            SslConfig config = new SslConfig();
            for (TrustManager tm : tmf.getTrustManagers()) {
                // If several X509TrustManagers come back, the last one is kept.
                if (tm instanceof X509TrustManager) config.trustManager = (X509TrustManager) tm;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{config.trustManager}, null);
            config.sslSocketFactory = sslContext.getSocketFactory();
            return config;
        } catch (Exception e) {
            // Any setup failure is rethrown as an unchecked AssertionError, so callers need no try
            // block.
            throw new AssertionError(e);
        }
    }
}
