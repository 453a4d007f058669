package com.valtarel.sdk.net.ssl;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factory for the MQTT broker's TLS connection.
 */
public class SslUtil {

    /**
     * Trusts the certificates of the key store read from the stream, opened with the password.
     */
    public static SocketFactory getSocketFactory(InputStream keyStoreStream, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A null password throws NullPointerException before the store is read.
        keyStore.load(keyStoreStream, password.toCharArray());

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust comes from this store alone; the system's certificate authorities are not added.
        trustManagerFactory.init(keyStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // There are no key managers, so the client presents no certificate. Null picks the default
        // SecureRandom.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
