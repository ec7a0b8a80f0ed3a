/*
 * Tests AndroidSslClientCertificateHandler, which either looks up the key and chain for a given
 * alias or starts the system KeyChain chooser and waits for its answer, then completes the
 * ClientCertRequest through its callback. The chooser is read back from the activity's started
 * intents and answered through the binder in its "response" extra. Lookups go to the
 * DeviceKeyChain shadow. The chosen alias, once known, is passed to the consumer given to handle,
 * and answers receives the key and then the chain.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.security.IKeyChainAliasCallback;
import android.security.KeyChain;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AndroidSslClientCertificateHandler. KeyChain is the device's: its chooser is an activity
 * of another app, answered here through the binder KeyChain hands it, and its keys come from
 * {@link DeviceKeyChain}.
 */
@Config(shadows = ClientCertificateTest.DeviceKeyChain.class)
public class ClientCertificateTest extends StandInHarness {
    private static final String CERTIFICATE = "MIIBbzCCARWgAwIBAgIUX1Clud3lWIRrh/vYKB+DnvLt7vgwCgYIKoZIzj0EAwIw"
            + "DDEKMAgGA1UEAwwBdDAgFw0yNjEyMTYwMDUxMDBaGA8yMTI2MTEyMjAwNTEwMFowDDEKMAgGA1UEAwwBdDBZMBMGByqG"
            + "SM49AgEGCCqGSM49AwEHA0IABKFN+ytTlN/2tbH2F7Cq2drG8oZVauFwtfTJ2zL8Cfxf7PmesjqB2O1LikUHW5aIx4yA"
            + "Vldn0xFdJjHHSYUtrpujUzBRMB0GA1UdDgQWBBTyi8/d+oMBiZUH06x5HI4YiPdwbTAfBgNVHSMEGDAWgBTyi8/d+oMB"
            + "iZUH06x5HI4YiPdwbTAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIQDlVAmt1WUxCHv1QFXnKCxEcbUi"
            + "WBPtp1o8nI8fXOzu8gIgCdtoLzcLcpS+U8lGgyqD/VTptaLHPKt6wyFjExHkVgA=";

    /** A self-signed test certificate. */
    static X509Certificate certificate() throws Exception {
        // Decodes the Base64 text and parses the bytes as X.509; each call returns a new object,
        // so the tests compare certificates by getEncoded.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getDecoder().decode(CERTIFICATE)));
    }

    static PrivateKey key() throws Exception {
        // Makes a fresh EC key on each call; the tests only check that the same object is handed
        // on, so the key need not match the certificate.
        return KeyPairGenerator.getInstance("EC").generateKeyPair().getPrivate();
    }

    /** The device's KeyChain: the keys and chains installed, by alias. */
    @Implements(KeyChain.class)
    public static class DeviceKeyChain {
        /**
         * Maps an alias to {PrivateKey, X509Certificate[]}; the map is static, so its entries stay
         * for the rest of the run.
         */
        static final Map<String, Object[]> installed = new HashMap<>();

        @Implementation
        protected static PrivateKey getPrivateKey(Context context, String alias) {
            // An alias that is not installed yields null from both lookups, which the handler
            // treats as a key that is gone.
            return installed.containsKey(alias) ? (PrivateKey) installed.get(alias)[0] : null;
        }

        @Implementation
        protected static X509Certificate[] getCertificateChain(Context context, String alias) {
            return installed.containsKey(alias) ? (X509Certificate[]) installed.get(alias)[1] : null;
        }
    }

    private final List<Object> answers = new ArrayList<>();
    private final List<String> aliases = new ArrayList<>();
    /**
     * Key types {"EC"}, an empty byte[][], a host and a port; the lambda appends the key and then
     * the chain, so each answer adds two entries.
     */
    private final ClientCertRequest request = new ClientCertRequest(new String[] {"EC"},
            new byte[0][], "bank.example", 8443, (key, chain) -> {
                answers.add(key);
                answers.add(chain);
            });

    private Intent chooser(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.keychain.CHOOSER", intent.getAction());
        // The chooser's URI is built from the request's host and port.
        assertEquals(Uri.parse("https://bank.example:8443"), intent.getParcelableExtra("uri"));
        assertArrayEquals(new String[] {"EC"}, intent.getStringArrayExtra("key_types"));
        return intent;
    }

    @Test
    public void withoutAnAliasTheSelectionIsAskedForAndNoChoiceCancels() throws Exception {
        Activity activity = activity();
        new AndroidSslClientCertificateHandler(request).handle(activity, null, aliases::add);
        Intent intent = chooser(activity);
        // Answers the chooser the way KeyChain's own callback would, with no alias chosen.
        IKeyChainAliasCallback.Stub.asInterface(intent.getExtras().getBinder("response")).alias(null);
        idle();
        // Arrays.asList is used because List.of rejects null elements.
        assertEquals(Arrays.asList((String) null), aliases);
        assertEquals(Arrays.asList(null, null), answers);
    }

    @Test
    public void aKeyAndChainFoundProceedWithTheChainEncoded() throws Exception {
        PrivateKey key = key();
        DeviceKeyChain.installed.put("client", new Object[] {key, new X509Certificate[] {certificate()}});
        // Runs the handler's background lookup inline on the calling thread, so idle sees its
        // result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = activity();
        new AndroidSslClientCertificateHandler(request).handle(activity, "client", aliases::add);
        idle();
        assertEquals(List.of("client"), aliases);
        assertSame(key, answers.get(0));
        // The chain is passed on as a byte[][] of encoded certificates, with the single installed
        // certificate first.
        assertArrayEquals(certificate().getEncoded(), ((byte[][]) answers.get(1))[0]);

        // An alias whose key is gone asks for the selection, the alias preselected.
        new AndroidSslClientCertificateHandler(request).handle(activity, "gone", aliases::add);
        idle();
        assertEquals("gone", chooser(activity).getStringExtra("alias"));
        // Still two entries: the request waits on the chooser and has not been answered.
        assertEquals(2, answers.size());
    }
}
