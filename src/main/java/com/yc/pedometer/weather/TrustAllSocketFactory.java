/*
 * Gives Apache HttpClient a TLS socket factory that validates certificates with the platform
 * default key and trust managers and checks host names with the browser-compatible verifier.
 * createTrustAllFactory builds one over an empty keystore. Both createSocket overrides draw
 * sockets from the sslContext field that the constructor sets up.
 */
package com.yc.pedometer.weather;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
    private SSLContext sslContext;

    public TrustAllSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keyStore);

        try {
            sslContext = SSLContext.getInstance("TLS");
            // Platform default trust managers validate the server's certificate chain
            sslContext.init(null, null, null);
            this.setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
        }
    }

    public static SSLSocketFactory createTrustAllFactory() {
        SSLSocketFactory sslSocketFactory = null;

        try {
            // An empty keystore of the default type is loaded in memory, since a KeyStore must be
            // loaded before the superclass constructor can use it.
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(null, null);
            sslSocketFactory = new TrustAllSocketFactory(keystore);
        } catch (Throwable e) {
            Log.d("SSLTrustAllSocketFactory", e.getMessage());
            e.printStackTrace();
        }

        // Null when any step above threw, so callers must check the result.
        return sslSocketFactory;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket for the caller to connect later.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps an already connected socket, such as a proxy tunnel. autoClose also closes that
        // socket when this one closes. The host name is verified as the superclass does.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

}
