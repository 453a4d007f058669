/*
 * Builds a TLS context from the trust managers and random source the caller passes, then forwards
 * every SSLSocketFactory call to that context's factory unchanged. Only the certificate checks
 * differ from the platform default; cipher suites and socket creation come straight from the
 * delegate.
 */
package com.valtarel.sdk.security.crypto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TLS sockets for the SDK's Volley queue, checked by the given trust managers.
 */
public class SslSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    /**
     * Per the SSLContext contract, a null trustManagers array makes init search the installed
     * providers for default trust managers, and a null random uses a default source.
     */
    public SslSocketFactory(TrustManager[] trustManagers, SecureRandom random) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, random);
        delegate = sslContext.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over a socket that is already connected, such as one through a proxy; autoClose
     * decides whether closing the TLS socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
