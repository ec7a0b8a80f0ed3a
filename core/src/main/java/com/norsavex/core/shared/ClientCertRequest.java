/*
 * Holds what a TLS server asked for in a client certificate request and turns the answer into the
 * form the browser takes. The subclass supplies the raw key types, the DER-encoded issuer names,
 * the host and the port. getPrincipals and getUri convert these for a certificate chooser, and
 * proceed or cancel hands the result to the Callback.
 */
package com.norsavex.core.shared;

import android.net.Uri;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * A server's request for a client certificate. The answer, a key and its chain or nothing, goes
 * to the Callback, which sends it back to the browser.
 */
public abstract class ClientCertRequest {

    public interface Callback {
        /**
         * Both arguments are null when the request is cancelled. The chain is DER-encoded.
         */
        void onNotifyResult(PrivateKey privateKey, byte[][] encodedChain);
    }

    private final String[] keyTypes;
    private final byte[][] encodedPrincipals;
    private final String host;
    private final int port;
    private final Callback callback;

    /**
     * @param encodedPrincipals DER-encoded names of the issuers the server accepts, or null
     */
    protected ClientCertRequest(String[] keyTypes, byte[][] encodedPrincipals, String host,
            int port, Callback callback) {
        this.keyTypes = keyTypes;
        this.encodedPrincipals = encodedPrincipals;
        this.host = host;
        this.port = port;
        this.callback = callback;
    }

    /**
     * Key algorithms the server accepts, such as "RSA" or "EC".
     */
    public String[] getKeyTypes() {
        return keyTypes;
    }

    /**
     * Null when the server names no issuers, which KeyChain takes as any issuer.
     */
    public Principal[] getPrincipals() {
        // A null list is passed on as null, not as an empty array, so it keeps its meaning of any
        // issuer.
        if (encodedPrincipals == null)
            return null;
        final Principal[] principals = new Principal[encodedPrincipals.length];
        // Each call decodes a new array from the stored DER bytes.
        for (int i = 0; i < principals.length; i++)
            principals[i] = new X500Principal(encodedPrincipals[i]);
        return principals;
    }

    /**
     * The server asking, as KeyChain takes it to suggest a certificate.
     */
    public Uri getUri() {
        // Host h and port 443 give the authority h:443; the scheme is always https.
        return new Uri.Builder().scheme("https").encodedAuthority(host + ":" + port).build();
    }

    public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
        final byte[][] encodedChain = new byte[chain.length][];
        // Each certificate is encoded in the chain's order. If any of them fails, a
        // RuntimeException is thrown and the callback is not called.
        try {
            for (int i = 0; i < chain.length; i++)
                encodedChain[i] = chain[i].getEncoded();
        } catch (CertificateEncodingException e) {
            throw new RuntimeException(e);
        }
        callback.onNotifyResult(privateKey, encodedChain);
    }

    public void cancel() {
        callback.onNotifyResult(null, null);
    }
}
