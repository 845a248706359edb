/*
 * Makes a TLS SSLSocketFactory that trusts only the certificates read from the given streams and
 * that, when a BKS key store is given, takes its key managers from that store. The method builds
 * an in-memory trust store and wraps it in trust managers, optionally loads key managers, and
 * initialises an SSLContext with both. Any GeneralSecurityException or IOException is logged and
 * becomes a null return.
 */
package org.velreren.net.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.velreren.net.HttpLog;

/**
 * Builds the socket factory of the certificate retry: it trusts the given X.509 certificates
 * (PEM or DER) and, with a key store, presents its key.
 */
public class SslUtils {

    /**
     * Returns null when the certificates or the key store can't be read.
     */
    public static SSLSocketFactory getSslSocketFactory(InputStream[] certificates, InputStream keyStore,
                                                       String password) {
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls makes an empty store, and entries can't be set on a store that
            // was never loaded.
            trusted.load(null, null);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            int index = 0;
            for (InputStream certificate : certificates) {
                try {
                    for (Certificate c : factory.generateCertificates(certificate)) {
                        // Aliases count across every stream, so two certificates in the first
                        // stream and one in the second get aliases 0, 1 and 2, and none overwrites
                        // another.
                        trusted.setCertificateEntry(Integer.toString(index++), c);
                    }
                } finally {
                    certificate.close();
                }
            }
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(trusted);

            KeyManager[] keyManagers = null;
            if (keyStore != null) {
                // A null password reaches both load and init as a null char array.
                char[] secret = password == null ? null : password.toCharArray();
                KeyStore client = KeyStore.getInstance("BKS");
                client.load(keyStore, secret);
                KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyFactory.init(client, secret);
                keyManagers = keyFactory.getKeyManagers();
            }

            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client key is offered, and the null random source leaves
            // that choice to the provider.
            context.init(keyManagers, trustFactory.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException | IOException e) {
            HttpLog.log("ssl socket factory not built: %s", e);
            return null;
        }
    }
}
