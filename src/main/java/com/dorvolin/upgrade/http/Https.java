/*
 * Replaces the process-wide HttpsURLConnection defaults. It installs a TLS socket factory whose
 * trust manager performs no checks on any chain, and a host name verifier that returns true for
 * every host. Because both are static defaults, every HttpsURLConnection opened afterward uses
 * them.
 */
package com.dorvolin.upgrade.http;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Https
 */
public class Https {

    /**
     * Makes HttpsURLConnection trust every certificate and host name.
     */
    public static void trust() {
        // If getting or initializing the TLS context throws, the exception is only printed and the
        // earlier defaults stay in place.
        try {
            TrustManager[] managers = {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // Returns an empty issuers array rather than null.
                    return new X509Certificate[0];
                }
            }};
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, managers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
