/*
 * Wraps the platform's default X509 trust manager and forwards client and server certificate
 * checks to it. The constructor looks it up once, from the default TrustManagerFactory algorithm.
 * If the factory throws or yields no X509 manager, the delegate stays null. In that case both
 * check methods reject every chain with a CertificateException, and getAcceptedIssuers returns
 * null.
 */
package com.zaltatro.common.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DelegatingTrustManager implements X509TrustManager {

	 private X509TrustManager delegate;

	    public DelegatingTrustManager() {
	        try {
	            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
	                    .getDefaultAlgorithm());
	            // Passing a null KeyStore makes the factory use the platform's default trust
	            // anchors.
	            tmf.init((KeyStore) null);
	            TrustManager[] trustManagers = tmf.getTrustManagers();
	            delegate = findX509TrustManager(trustManagers);

	        } catch (NoSuchAlgorithmException e) {
	            e.printStackTrace();
	        } catch (KeyStoreException e) {
	            e.printStackTrace();
	        }
	    }

	    @Override
	    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	        if (delegate == null)  {
	            throw new CertificateException("no TrustManager");
	        }
	        delegate.checkClientTrusted(chain, authType);
	    }

	    @Override
	    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	        if (delegate == null)  {
	            throw new CertificateException("no TrustManager");
	        }
	        delegate.checkServerTrusted(chain, authType);
	    }

	    @Override
	    public X509Certificate[] getAcceptedIssuers() {
	        if (delegate != null) {
	            return delegate.getAcceptedIssuers();
	        }

	        return null;
	    }

	    /**
	     * Returns the first X509TrustManager in the array, or null for a null or empty array or
	     * one that holds no such entry.
	     */
	    private X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
	        for (int i = 0; trustManagers != null && i < trustManagers.length; i++) {
	            if (trustManagers[i] instanceof X509TrustManager) {
	                return (X509TrustManager) trustManagers[i];
	            }
	        }

	        return null;
	    }
}
