package com.iqiyi.falcon.webkit;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** A server's request for a client certificate; answered once by proceed, ignore or cancel. */
public abstract class ClientCertRequest {
    /**
     * Key types the server accepts.
     */
    public abstract String[] getKeyTypes();

    /**
     * Issuers the server accepts; may be empty.
     */
    public abstract Principal[] getPrincipals();

    public abstract String getHost();

    public abstract int getPort();

    /**
     * Answers with this key and its certificate chain.
     */
    public abstract void proceed(PrivateKey privateKey, X509Certificate[] chain);

    public abstract void ignore();

    public abstract void cancel();
}
