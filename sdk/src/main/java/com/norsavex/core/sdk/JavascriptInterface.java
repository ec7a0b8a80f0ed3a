package com.norsavex.core.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the public methods of an object added with {@link ViewBase#addJavascriptInterface} that
 * JavaScript may call, and its public static final String fields whose values name the events it
 * may raise. Read by reflection at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface JavascriptInterface {
    /**
     * 0: auto (asynchronous when the method returns a CompletableFuture, else synchronous),
     * 1: asynchronous, 2: synchronous. Void methods allow only 0.
     */
    int mode() default 0;
}
