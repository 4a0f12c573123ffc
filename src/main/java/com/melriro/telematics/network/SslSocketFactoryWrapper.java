/*
 * Wraps another SSLSocketFactory. Cipher-suite queries pass straight through to it. Each of the
 * five createSocket overloads builds the socket with the delegate and passes it through
 * enableProtocols before returning it. The delegate, set once in the constructor, is the only
 * state.
 */
package com.melriro.telematics.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Passes every call to the wrapped factory and turns on all protocols the socket supports, so
 * older devices offer TLS 1.1 and 1.2, which they support but leave off.
 */
public class SslSocketFactoryWrapper extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public SslSocketFactoryWrapper(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Turns on every protocol the socket reports as supported, replacing the default enabled set.
     * A socket that is not an SSLSocket comes back untouched, so every overload can return
     * whatever the delegate made.
     */
    private Socket enableProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(((SSLSocket) socket).getSupportedProtocols());
        }
        return socket;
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
     * The layered form wraps an existing socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }
}
