/*
 * Checks that page events sent by the harness's host reach the view's ViewClient and ChromeClient,
 * and that each answer goes back to the host under the request's id. Most host helpers return that
 * id, and host.answers maps it to the list of values sent back. The tests cover the default
 * clients, custom overrides, the thread callbacks run on, and what happens after dispose.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.net.http.SslError;
import android.os.Looper;
import android.os.RemoteException;
import android.webkit.ConsoleMessage;

import com.norsavex.core.shared.WebResourceRequest;
import com.norsavex.core.shared.WebResourceResponse;

import org.junit.Test;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The page's events reach ViewClient and ChromeClient, and their answers reach the host. */
public class PageCallbacksTest extends ViewBaseHarness {

    @Test
    public void sslErrorReachesTheClientAndProceedReachesTheHost() throws Exception {
        final List<SslError> errors = new ArrayList<>();
        view.setViewClient(new ViewClient() {
            @Override
            public void onReceivedSslError(ViewBase v, SslErrorHandler handler, SslError error) {
                errors.add(error);
                handler.proceed();
            }
        });
        // The test expects error -202 with the encoded test certificate to surface as
        // SSL_UNTRUSTED, carrying the url and the certificate's name "t". handler.proceed() is
        // answered to the host as [true].
        final long id = host.sslError(-202, ClientCertificateTest.certificate().getEncoded(),
                "https://a.test/");
        assertEquals(SslError.SSL_UNTRUSTED, errors.get(0).getPrimaryError());
        assertEquals("https://a.test/", errors.get(0).getUrl());
        assertEquals("t", errors.get(0).getCertificate().getIssuedTo().getCName());
        assertEquals(List.of(true), host.answers.get(id));

        // Bytes that are no certificate cancel without asking the client.
        final long bad = host.sslError(-202, new byte[] {1, 2, 3}, "https://a.test/");
        // The client still holds only the first error, so it was not asked about the bad bytes.
        assertEquals(1, errors.size());
        assertEquals(List.of(false), host.answers.get(bad));
    }

    @Test
    public void defaultClientsAnswerEveryRequest() throws Exception {
        // With no clients set, every request is still answered, each with its own default shape:
        // two nulls, "allow", "deny", three nulls, and the url echoed twice.
        final long auth = host.httpAuthRequest("a.test", "realm", true);
        final long parental = host.parentalControlQuery("https://a.test/", "com.android.tv/DVB/DVB_18");
        final long quota = host.storageQuotaRequest("https://a.test/", 1 << 20);
        final long cert = host.clientCertRequest("a.test", 443, "EC");
        final long url = host.urlRequest("https://a.test/x");
        assertEquals(Arrays.asList(null, null), host.answers.get(auth));
        assertEquals(List.of("allow"), host.answers.get(parental));
        assertEquals(List.of("deny"), host.answers.get(quota));
        assertEquals(Arrays.asList(null, null, null), host.answers.get(cert));
        assertEquals(List.of("https://a.test/x", "https://a.test/x"), host.answers.get(url));
    }

    @Test
    public void clientCertificateProceedSendsKeyAndChain() throws Exception {
        final PrivateKey key = ClientCertificateTest.key();
        final X509Certificate chain = ClientCertificateTest.certificate();
        view.setViewClient(new ViewClient() {
            @Override
            public void onReceivedClientCertRequest(ViewBase v, ClientCertRequest r) {
                // The client sees an https URI built from the request's host and port.
                assertEquals("https://a.test:8443", r.getUri().toString());
                r.proceed(key, new X509Certificate[] {chain});
            }
        });
        // The answer is ordered as key type, encoded key, then an array with one encoded
        // certificate per chain entry.
        final List<Object> answer = host.answers.get(host.clientCertRequest("a.test", 8443, "EC"));
        assertEquals("EC", answer.get(0));
        assertArrayEquals(key.getEncoded(), (byte[]) answer.get(1));
        assertArrayEquals(new byte[][] {chain.getEncoded()}, (byte[][]) answer.get(2));
    }

    @Test
    public void jsDialogsReturnTheClientsBooleanAndItsAnswer() throws Exception {
        // The default chrome client reports the alert as unhandled.
        assertFalse(host.jsAlert("https://a.test/", "hi"));
        view.setChromeClient(new ChromeClient() {
            @Override
            public boolean onJsAlert(ViewBase v, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(ViewBase v, String url, String message, String defaultValue,
                    JsPromptResult result) {
                result.confirm(defaultValue + "!");
                return true;
            }
        });
        assertTrue(host.jsAlert("https://a.test/", "hi"));
        // lastRequestId is the id of the most recent request. A confirmed alert answers true with
        // a null text, while a confirmed prompt sends back the client's text.
        assertEquals(Arrays.asList(true, null), host.answers.get(host.lastRequestId));
        assertTrue(host.jsPrompt("https://a.test/", "name?", "ann"));
        assertEquals(List.of(true, "ann!"), host.answers.get(host.lastRequestId));
    }

    @Test
    public void fullscreenRequestsReachTheChromeClientOnTheUiThreadWhileTheViewLives()
            throws Exception {
        final List<Boolean> onUiThread = new ArrayList<>();
        view.setChromeClient(new ChromeClient() {
            @Override
            public void enterFullscreenMode(ViewBase v) {
                onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        // The call comes from a thread that is not the main one, yet the callback records true, so
        // the view hands it over to the main looper, where idle() runs it.
        final Thread binderThread = new Thread(() -> {
            try {
                host.client.enterFullscreenMode();
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        binderThread.start();
        binderThread.join();
        idle();
        view.dispose();
        // A request after dispose is not passed to the client, leaving exactly one entry.
        host.client.enterFullscreenMode();
        assertEquals(List.of(true), onUiThread);
    }

    @Test
    public void consoleLevelsOutOfRangeAreClamped() throws Exception {
        final List<ConsoleMessage.MessageLevel> levels = new ArrayList<>();
        view.setChromeClient(new ChromeClient() {
            @Override
            public void onConsoleMessage(ConsoleMessage message) {
                levels.add(message.messageLevel());
            }
        });
        // Levels index MessageLevel.values() and are clamped to its range: -3 gives the first
        // level, 2 gives index 2, and 10 gives the last.
        host.client.onConsoleMessage(-3, "a", "s.js", 1);
        host.client.onConsoleMessage(2, "b", "s.js", 2);
        host.client.onConsoleMessage(10, "c", "s.js", 3);
        final ConsoleMessage.MessageLevel[] all = ConsoleMessage.MessageLevel.values();
        assertEquals(List.of(all[0], all[2], all[all.length - 1]), levels);
    }

    @Test
    public void httpErrorSslStateAndContextMenuReachTheViewClient() throws Exception {
        final List<String> seen = new ArrayList<>();
        view.setViewClient(new ViewClient() {
            @Override
            public void onReceivedHttpError(ViewBase v, WebResourceRequest request,
                    WebResourceResponse response) {
                seen.add(request.getUrl() + " " + response.getStatusCode());
            }

            @Override
            public void onVisibleSSLStateChanged(int securityLevel) {
                seen.add("level " + securityLevel);
            }

            @Override
            public void onHandleContextMenu(Point location, String linkUrl) {
                seen.add(location + " " + linkUrl);
            }
        });
        // These three callbacks reach the client without idle(), each in order, with the request
        // url and status code, the security level, and the point and link passed through.
        host.client.onReceivedHttpError(new WebResourceRequest("https://a.test/", "GET", Map.of(), true),
                new WebResourceResponse(404, "Not Found", "text/html", "utf-8", Map.of()));
        host.client.onVisibleSSLStateChanged(3);
        host.client.onHandleContextMenu(new Point(5, 6), "https://a.test/l");
        assertEquals(List.of("https://a.test/ 404", "level 3", new Point(5, 6) + " https://a.test/l"), seen);
    }
}
