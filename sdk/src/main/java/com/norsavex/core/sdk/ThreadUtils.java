/*
 * Decides on each call whether work runs inline or is posted to the main looper, all through one
 * shared Handler. runOnUiThreadBlocking also lets a binder thread wait for an answer from the UI
 * thread.
 */
package com.norsavex.core.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * UI (main) thread helpers. The SDK's public calls run on the UI thread only, and binder callbacks
 * move there before touching state.
 */
final class ThreadUtils {
    /**
     * Bound to the main looper once, when the class loads, so posts from any thread reach the UI
     * thread in order.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    private static boolean isOnUiThread() {
        // Compares loopers, not threads; a background thread without a looper gets null and so
        // counts as not on the UI thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * @throws IllegalThreadStateException if the current thread is not the UI thread
     */
    static void assertOnUiThread() {
        if (!isOnUiThread())
            throw new IllegalThreadStateException("Must be called on the UI thread");
    }

    /**
     * Runs the task at once when called on the UI thread, otherwise posts it there.
     */
    static void runOnUiThread(Runnable task) {
        if (isOnUiThread())
            task.run();
        else
            postOnUiThread(task);
    }

    /**
     * Always posts, so the task runs after the current UI thread work even when called there.
     */
    static void postOnUiThread(Runnable task) {
        UI_HANDLER.post(task);
    }

    static void postOnUiThreadDelayed(Runnable task, long delayMillis) {
        // Handler.postDelayed measures time in uptime, so time the device spends in deep sleep
        // does not count toward delayMillis.
        UI_HANDLER.postDelayed(task, delayMillis);
    }

    /**
     * Computes the value on the UI thread and waits for it, so a binder call can return what the
     * UI thread decided. On the UI thread itself it is computed directly, since waiting for a
     * posted task there would never end.
     */
    static boolean runOnUiThreadBlocking(BooleanSupplier task) {
        if (isOnUiThread())
            return task.getAsBoolean();
        final FutureTask<Boolean> future = new FutureTask<>(task::getAsBoolean);
        postOnUiThread(future);
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            // An interrupt, or an exception thrown by the task, is rethrown unchecked, so the
            // binder call ends with a RuntimeException instead of a value.
            throw new RuntimeException(e);
        }
    }
}
