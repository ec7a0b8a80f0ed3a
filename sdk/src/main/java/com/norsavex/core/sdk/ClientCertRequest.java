/*
 * Binds the shared client certificate request to this package. The package-private constructor
 * means only SDK code creates one and supplies its callback.
 */
package com.norsavex.core.sdk;

/**
 * The client certificate request ViewBase hands to {@link ViewClient}; its Callback sends the
 * answer back to the host under the request's id.
 */
public class ClientCertRequest extends com.norsavex.core.shared.ClientCertRequest {
    ClientCertRequest(String[] keyTypes, byte[][] encodedPrincipals, String host, int port,
            Callback callback) {
        super(keyTypes, encodedPrincipals, host, port, callback);
    }
}
