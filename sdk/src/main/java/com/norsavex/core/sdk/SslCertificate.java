/*
 * Parses the DER bytes of an SSL error's server certificate into Android's SslCertificate type.
 */
package com.norsavex.core.sdk;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The server certificate of an SSL error, as the host sends it: DER-encoded X.509.
 */
class SslCertificate extends android.net.http.SslCertificate {
    /**
     * Private, so instances come only from fromDerBytes.
     */
    private SslCertificate(X509Certificate certificate) {
        super(certificate);
    }

    /**
     * Returns null when the bytes are not an X.509 certificate.
     */
    static SslCertificate fromDerBytes(byte[] derBytes) {
        try {
            // A CertificateFactory is fetched on each call; parse errors surface as
            // CertificateException and become null below.
            return new SslCertificate((X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(derBytes)));
        } catch (CertificateException e) {
            return null;
        }
    }
}
