/*
 * X509 trust manager that HttpRequest2 installs for HTTPS connections. Server checks reject a null
 * or empty chain and any certificate outside its validity period. The chain is then handed to the
 * platform's default X509 trust manager, built from the system key store. Client certificates are
 * not checked, and the stored request is never read.
 */
package com.sylaro.lib.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class CertTrustManager implements X509TrustManager {
	@SuppressWarnings("unused")
	final HttpRequest2 request;

	CertTrustManager(final HttpRequest2 request) {
		this.request = request;
	}

	public final void checkClientTrusted(final X509Certificate cert[], final String authType) throws CertificateException {
	}

	public final void checkServerTrusted(final X509Certificate cert[], final String authType) throws CertificateException {
		if (cert == null) {
			throw new IllegalArgumentException("check Server X509Certificates is null.");
		}

		if (cert.length <= 0) {
			throw new IllegalArgumentException("check Server X509Certificates is empty.");
		}

		for (final X509Certificate certificate : cert) {
			// checkValidity throws a CertificateException subtype for an expired or not yet valid
			// certificate, which ends the check before the trust store is consulted.
			certificate.checkValidity();
		}

		// verify the chain against the system trust store
		X509TrustManager defaultManager = null;
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trusted certificates.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					defaultManager = (X509TrustManager) manager;
					break;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		// Reached when the factory offers no X509 manager; failing here keeps an unchecked chain
		// from being accepted.
		if (defaultManager == null) {
			throw new CertificateException("no default X509TrustManager");
		}
		defaultManager.checkServerTrusted(cert, authType);
	}

	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
