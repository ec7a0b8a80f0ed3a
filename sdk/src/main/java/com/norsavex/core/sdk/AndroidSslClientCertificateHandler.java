package com.norsavex.core.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.webkit.ValueCallback;

import java.lang.ref.WeakReference;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * This is utility class which handles {@link ClientCertRequest} and
 * chooses client SSL certificate using Android dialog or from "memory".
 *
 * Examples:
 * AndroidSslClientCertificateHandler handler = new AndroidSslClientCertificateHandler(request);
 * handler.handle(activity)
 * <p/>
 * AndroidSslClientCertificateHandler handler = new AndroidSslClientCertificateHandler(request);
 * handler.handle(activity, lastAlias, new ValueCallback<String>() {
 * public void onReceiveValue(final String alias) {
 * // save alias
 * }
 * }, myNeedSelectAnotherCertificateFlag);
 */
@SuppressWarnings("deprecation")
public class AndroidSslClientCertificateHandler {
    final ClientCertRequest request;

    /**
     * Constructor for AndroidSslClientCertificateHandler
     *
     * @param request ClientCertRequest to process
     */
    public AndroidSslClientCertificateHandler(ClientCertRequest request) {
        this.request = request;
    }

    /**
     * The given alias is preselected in the system dialog. The request's key types, principals and
     * URI narrow the offered certificates.
     */
    @SuppressLint("WrongConstant")
    final void choosePrivateKeyAlias(Activity activity, KeyChainAliasCallback callback, String alias) {
        KeyChain.choosePrivateKeyAlias(activity, callback,
                request.getKeyTypes(),
                request.getPrincipals(),
                request.getUri(), alias);
    }

    /**
     * This method chooses SSL client certificates with Android dialog and proceeds with request
     * Note: should be called from mainly Activity
     *
     * @param activity Activity to be used as a parent for a dialog
     */
    public void handle(Activity activity) {
        handle(activity, null, null, false);
    }

    /**
     * This method chooses SSL client certificates with Android dialog and proceeds with request
     * Note: should be called from mainly Activity
     *
     * @param activity      Activity to be used as a parent for a dialog
     * @param alias         last known alias to check first
     * @param aliasCallback ValueCallback<String> notifier about alias choosing
     */

    public void handle(Activity activity, String alias, ValueCallback<String> aliasCallback) {
        handle(activity, alias, aliasCallback, false);
    }

    /**
     * This method chooses SSL client certificates with Android dialog and proceeds with request
     * Note: should be called from mainly Activity
     *
     * @param activity                  Activity to be used as a parent for a dialog
     * @param alias                     last known alias to check first
     * @param aliasCallback             ValueCallback<String> notifier about alias choosing
     * @param alwaysShowSelectionDialog flag which can force dialog with alias choose activity
     */
    public void handle(Activity activity,
                       final String alias,
                       final ValueCallback<String> aliasCallback,
                       final boolean alwaysShowSelectionDialog) {
        // The task gets the application context, which it holds only weakly. It does not get the
        // activity.
        final Context applicationContext = activity.getApplicationContext();
        final Runnable chooseAlias = new Runnable() {
            @Override
            public void run() {
                KeyChainAliasCallback callback = new KeyChainAliasCallback() {
                    @Override
                    public void alias(final String alias) {
                        // A null alias means nothing was chosen. The caller is told with null, and
                        // the request is cancelled on the UI thread.
                        if (alias == null) {
                            if (aliasCallback != null)
                                aliasCallback.onReceiveValue(null);

                            // The cancel is posted to the UI thread whatever thread KeyChain uses
                            // for this callback.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    request.cancel();
                                }
                            });

                            return;
                        }

                        // We should not continue with this key fetching
                        // on UI thread, so let's perform it asynchronously
                        new KeyExtractionTask(alias, null, aliasCallback,
                                request, applicationContext).execute();
                    }
                };

                // The selection dialog is shown here. The chosen alias arrives in the callback
                // above.
                choosePrivateKeyAlias(activity, callback, alias);
            }
        };

        // If alias was provided then let's check if it's still good
        if (alias != null && !alwaysShowSelectionDialog) {
            // We should not continue with this key fetching
            // on UI thread, so let's perform it asynchronously
            new KeyExtractionTask(alias, chooseAlias,
                    aliasCallback, request, applicationContext).execute();

            // The dialog is not shown yet. If the stored alias no longer yields a key, the task
            // runs chooseAlias, which shows it with that alias preselected.
            return;
        }

        // With no alias, or when the dialog is forced, it is shown at once.
        chooseAlias.run();
    }

    /**
     * Reads the key and chain for one alias off the UI thread. On success it reports the alias and
     * proceeds the request. On failure it runs onFailure, or throws if there is none.
     */
    final static class KeyExtractionTask extends AsyncTask<Void, Void, Exception> {
        private final String alias;
        private final Runnable onFailure;
        private final ValueCallback<String> aliasCallback;
        private final ClientCertRequest request;
        private final WeakReference<Context> contextRef;

        private PrivateKey privateKey;
        private X509Certificate[] certificateChain;

        /**
         * Constructor for KeyExtractionTask
         *
         * @param alias         certificate alias to extract
         * @param onFailure     to be executed on certificate extraction error
         * @param aliasCallback to be executed on certificate extraction success
         * @param request       ClientCertRequest which should be processed with found certificate
         * @param context       Context is required when looking through Android KeyChain keys
         */
        public KeyExtractionTask(String alias,
                                 Runnable onFailure,
                                 ValueCallback<String> aliasCallback,
                                 ClientCertRequest request,
                                 Context context) {
            this.alias = alias;
            this.onFailure = onFailure;
            this.aliasCallback = aliasCallback;
            this.request = request;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Context context = contextRef.get();

            if (context == null)
                return null;

            try {
                privateKey = KeyChain.getPrivateKey(context, alias);
                certificateChain = KeyChain.getCertificateChain(context, alias);
            } catch (Exception error) {
                // Any KeyChain error is returned as the result and handled in onPostExecute.
                return error;
            }

            // A missing key and an empty chain both count as failure, so proceed never gets a
            // partial pair.
            if (privateKey == null || certificateChain == null || certificateChain.length == 0) {
                return new IllegalArgumentException("The '" + alias +
                        "' certificate was not found or was not valid");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception error) {
            if (error == null) {
                if (aliasCallback != null) {
                    // The alias is reported before proceeding, so the caller can store it for the
                    // next request.
                    aliasCallback.onReceiveValue(alias);
                }

                request.proceed(privateKey, certificateChain);

                return;
            }

            if (onFailure == null) {
                // Without a fallback, as on the dialog path, an extraction failure is rethrown as
                // a RuntimeException on the UI thread.
                throw new RuntimeException("Exception when looking for '" + alias +
                        "' certificate: " + error, error);
            }

            // On the stored-alias path, failure falls back to the selection dialog.
            onFailure.run();
        }
    }
}
