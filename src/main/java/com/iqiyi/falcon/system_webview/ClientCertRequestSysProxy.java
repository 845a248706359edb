/*
 * Adapts a platform android.webkit.ClientCertRequest to the Falcon ClientCertRequest type by
 * forwarding every call to the wrapped platform object. A Falcon handler that calls proceed,
 * ignore or cancel therefore answers the platform request directly. The proxy holds no state of
 * its own beyond that one reference.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.TargetApi;
import android.os.Build;

import com.iqiyi.falcon.webkit.ClientCertRequest;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The platform ClientCertRequest type exists only from Lollipop on, so a proxy should only be
 * built on such devices.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ClientCertRequestSysProxy
        extends ClientCertRequest {


    private final android.webkit.ClientCertRequest mSysClientCertRequest;

    public void cancel() {
        mSysClientCertRequest.cancel();
    }

    public boolean equals(Object obj) {
        return mSysClientCertRequest.equals(obj);
    }

    public String[] getKeyTypes() {
        return mSysClientCertRequest.getKeyTypes();
    }

    public Principal[] getPrincipals() {
        return mSysClientCertRequest.getPrincipals();
    }

    public String getHost() {
        return mSysClientCertRequest.getHost();
    }

    public int getPort() {
        return mSysClientCertRequest.getPort();
    }

    /**
     * hashCode and toString come from the wrapped request, so the proxy reports that request's
     * identity.
     */
    public int hashCode() {
        return mSysClientCertRequest.hashCode();
    }

    public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
        // The key and certificate chain reach the platform request unchanged.
        mSysClientCertRequest.proceed(privateKey, chain);
    }

    public void ignore() {
        mSysClientCertRequest.ignore();
    }

    public String toString() {
        return mSysClientCertRequest.toString();
    }

    public ClientCertRequestSysProxy(android.webkit.ClientCertRequest mSysClientCertRequest) {
        this.mSysClientCertRequest = mSysClientCertRequest;
    }
}
