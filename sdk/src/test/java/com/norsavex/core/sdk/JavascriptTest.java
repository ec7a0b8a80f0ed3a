/*
 * Checks script evaluation in the page and Java objects exposed to it, using the harness's view
 * and host. Box is the exposed object: its annotated methods are listed to the host together with
 * their kind, its annotated constant becomes an event name, and its unannotated method stays out.
 * Page calls come in through host.callJavascript, which returns an id under which
 * host.javascriptResults holds the answer. An asynchronous answer appears only once its future
 * completes. The last test sends a large argument through ChunkedTransactionHelper and shows that
 * a half-sent call blocks any other call.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.norsavex.core.shared.ChunkedTransactionHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Scripts evaluated in the page, and Java objects the page calls. */
public class JavascriptTest extends ViewBaseHarness {

    /** An object with one method of each kind, an event, and a public method it does not expose. */
    public static class Box {
        /**
         * Its value "changed" is the only event name the host lists, and the only name
         * raiseJavascriptInterfaceEvent accepts.
         */
        @JavascriptInterface
        public static final String CHANGED = "changed";
        /**
         * Returned by later and completed by the test, so the async result reaches the host only
         * at that point.
         */
        final CompletableFuture<String> pending = new CompletableFuture<>();
        final List<String> pinged = new ArrayList<>();

        @JavascriptInterface
        public String greet(String name) {
            return "hello " + name;
        }

        @JavascriptInterface
        public CompletableFuture<String> later() {
            return pending;
        }

        @JavascriptInterface
        public void ping(String what) {
            pinged.add(what);
        }

        /**
         * Without the annotation it is left out of methodNames, and calls to it answer an empty
         * bundle.
         */
        public String hidden() {
            return "secret";
        }
    }

    @Test
    public void evaluateJavascriptDeliversTheResultOnTheUiThread() {
        final List<String> results = new ArrayList<>();
        // The callback checks it runs on the main looper, and it runs only when idle() drains the
        // queued work, so idle must come before the assertion.
        view.evaluateJavascript("document.title", value -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(value);
        });
        idle();
        assertEquals(List.of("14"), results);
    }

    @Test
    public void pageCallsRunTheJavaMethodsAndTheirResultsReachTheHost() throws Exception {
        final Box box = new Box();
        view.addJavascriptInterface(box, "tv", "box");
        final Bundle info = host.javascriptInterfaces.get("tv.box");
        // Names and types line up by index: greet returns a String (sync), later a
        // CompletableFuture (async), and ping is void.
        assertArrayEquals(new String[] {"greet", "later", "ping"}, info.getStringArray("methodNames"));
        assertArrayEquals(new String[] {"sync", "async", "void"}, info.getStringArray("methodTypes"));
        assertArrayEquals(new String[] {"changed"}, info.getStringArray("eventNames"));

        final int sync = host.callJavascript("tv", "box", "greet", "ann");
        assertEquals("hello ann", host.javascriptResults.get(sync).getString("value"));
        final int async = host.callJavascript("tv", "box", "later");
        assertFalse(host.javascriptResults.containsKey(async));
        box.pending.complete("done");
        assertEquals("done", host.javascriptResults.get(async).getString("value"));
        // A void call returns 0 and stores no result, which is why only two results are held
        // afterwards.
        assertEquals(0, host.callJavascript("tv", "box", "ping", "x"));
        assertEquals(List.of("x"), box.pinged);
        assertEquals(2, host.javascriptResults.size());

        view.raiseJavascriptInterfaceEvent("tv", "box", "changed", new Bundle());
        assertEquals(List.of("tv.box.changed"), host.javascriptEvents);
        // An event name that Box does not declare is rejected with an exception.
        assertThrows(RuntimeException.class,
                () -> view.raiseJavascriptInterfaceEvent("tv", "box", "other", new Bundle()));
        view.removeJavascriptInterface("tv", "box");
        assertFalse(host.javascriptInterfaces.containsKey("tv.box"));
    }

    @Test
    public void unexposedOrUnknownMethodsAnswerEmpty() throws Exception {
        view.addJavascriptInterface(new Box(), "box");
        // A hidden method, an unknown method and an unknown object each answer with an empty
        // bundle rather than failing.
        assertTrue(host.javascriptResults.get(host.callJavascript("", "box", "hidden")).isEmpty());
        assertTrue(host.javascriptResults.get(host.callJavascript("", "box", "missing")).isEmpty());
        assertTrue(host.javascriptResults.get(host.callJavascript("", "nobody", "greet", "a")).isEmpty());
    }

    @Test
    public void chunkedCallsArriveWholeAndMayNotInterleave() throws Exception {
        view.addJavascriptInterface(new Box(), "box");
        final String name = "x".repeat(300_000);
        final int whole = host.callJavascript("", "box", "greet", name);
        // The full greeting comes back, so however the 300,000-character argument was sent, it
        // arrived intact.
        assertEquals("hello " + name, host.javascriptResults.get(whole).getString("value"));

        final Bundle args = new Bundle();
        args.putInt("count", 1);
        args.putString("0", name);
        final boolean[] first = {true};
        // sendBundle hands each piece to the lambda, which forwards only the first piece under
        // call id 77, leaving that call part-sent.
        ChunkedTransactionHelper.sendBundle(args, data -> {
            if (first[0]) host.client.onJavascriptInterfaceValueMethodCall("", "box", "greet", data, 77);
            first[0] = false;
        });
        // While the part-sent call is pending, a new call throws, so chunked calls may not
        // interleave.
        assertThrows(IllegalArgumentException.class, () -> host.callJavascript("", "box", "greet", "b"));
    }
}
