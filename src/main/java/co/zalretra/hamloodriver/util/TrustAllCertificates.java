/*
 * Provides a static helper that builds a TLS context from the platform's default trust managers
 * and makes its socket factory the default for every later HttpsURLConnection. The trust managers
 * are looked up once and cached in a static field, so repeated calls reuse them while still
 * creating a fresh SSLContext each time.
 */
package co.zalretra.hamloodriver.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllCertificates implements X509TrustManager {

    /**
     * Shared empty array, so getAcceptedIssuers allocates nothing per call.
     */
    private static final X509Certificate[] NO_CERTIFICATES = new X509Certificate[0];

    /**
     * Static cache filled on the first successful lookup and reused by every later call in the
     * process.
     */
    private static TrustManager[] trustManagers;

    @Override
    public void checkClientTrusted(final X509Certificate[] chain,
                                   final String authType) {
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain,
                                   final String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return NO_CERTIFICATES;
    }

    public static void trustAllCertificates() {
        // Install the platform's default trust managers
        SSLContext sslContext = null;
        try {
            if (trustManagers == null) {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default CA store.
                factory.init((KeyStore) null);
                trustManagers = factory.getTrustManagers();
            }
            sslContext = SSLContext.getInstance("TLS");
            // No key managers, so no client certificate is offered.
            sslContext.init(null, trustManagers, new SecureRandom());
            // Affects only connections opened after this call; existing connections keep their
            // factory.
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // On failure the default socket factory is left unchanged, and a failed lookup leaves
            // the cache null, so the next call tries again.
            e.printStackTrace();
        }
    }
}
