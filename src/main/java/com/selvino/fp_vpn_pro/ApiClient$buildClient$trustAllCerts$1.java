/*
 * Trust manager whose client and server checks have empty bodies, so no CertificateException is
 * ever thrown from them.
 */
package com.selvino.fp_vpn_pro;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// Accepts every certificate chain without validating it.
public final class ApiClient$buildClient$trustAllCerts$1 implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // A zero-length array is returned rather than null, so callers see no accepted issuers.
        return new X509Certificate[0];
    }
}
