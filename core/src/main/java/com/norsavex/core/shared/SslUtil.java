/*
 * Picks the SslError type for a network certificate error code and wraps it with the certificate
 * and URL. The three known codes map to a host mismatch, a date error or an authority error, and
 * any other code maps to the generic type.
 */
package com.norsavex.core.shared;

import android.net.http.SslCertificate;
import android.net.http.SslError;

import java.util.Date;

/**
 * Turns the network error codes the browser reports for certificate errors into SslError.
 */
public final class SslUtil {

    private static final int CERT_COMMON_NAME_INVALID = -200;
    private static final int CERT_DATE_INVALID = -201;
    private static final int CERT_AUTHORITY_INVALID = -202;

    private SslUtil() {
    }

    /**
     * An invalid date is told apart by the certificate's validity: before its start it is not yet
     * valid, otherwise expired. Codes without an SslError counterpart become SSL_INVALID.
     */
    public static SslError sslErrorFromNetErrorCode(int netError, SslCertificate certificate,
            String url) {
        final int error;
        switch (netError) {
            case CERT_COMMON_NAME_INVALID:
                error = SslError.SSL_IDMISMATCH;
                break;
            case CERT_DATE_INVALID:
                // Compares against the current time. A certificate whose validity starts tomorrow
                // gives SSL_NOTYETVALID, one whose validity started last year gives SSL_EXPIRED,
                // and a start exactly now also gives SSL_EXPIRED because after is strict.
                // certificate must be non-null on this path.
                error = certificate.getValidNotBeforeDate().after(new Date())
                        ? SslError.SSL_NOTYETVALID : SslError.SSL_EXPIRED;
                break;
            case CERT_AUTHORITY_INVALID:
                error = SslError.SSL_UNTRUSTED;
                break;
            default:
                error = SslError.SSL_INVALID;
        }
        return new SslError(error, certificate, url);
    }
}
