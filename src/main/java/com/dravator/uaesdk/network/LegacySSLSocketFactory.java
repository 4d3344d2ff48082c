/*
 * Decorates another SSLSocketFactory. Every createSocket overload passes its arguments straight to
 * the wrapped factory and then runs the result through enableTls. The cipher-suite queries are
 * forwarded unchanged. The wrapper holds no state beyond the delegate, so one instance can serve
 * any number of connections.
 */
package com.dravator.uaesdk.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a socket factory on old Android versions (API 19 and below) so that its sockets also
 * enable TLS 1.1 and 1.2.
 */
public class LegacySSLSocketFactory extends SSLSocketFactory {
    /**
     * The delegate that builds every socket; the wrapper only adjusts the sockets it returns.
     */
    private final SSLSocketFactory factory;

    public LegacySSLSocketFactory(SSLSocketFactory factory) {
        this.factory = factory;
    }

    /**
     * Replaces the enabled protocol list with exactly these three names, so any protocol not
     * listed is turned off; a socket that is not an SSLSocket is handed back unchanged.
     */
    private Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(factory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(factory.createSocket(address, port, localAddress, localPort));
    }
}
