/*
 * Runs the SDK end to end as a TV app would: it initializes the Browser, builds an HbbTvView with
 * a tuner delegate, an HbbTvClient and a ViewClient, loads a URL application, reads the channel
 * list through a TunerTracker, then tears everything down. Each step is followed by idle so posted
 * callbacks run before the next print, and every print comes from those callbacks or from getters.
 */
package com.norsavex.core.sdk;

import android.app.Activity;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.Channel;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * The README's example, run with `mvn -q test -Dtest=Example -Durl=URL`. StandInHarness does
 * Android's part (the stand-in service bound and named in the app's meta-data); from here on the
 * SDK is used as a TV app uses it, and everything printed comes from the SDK's callbacks.
 */
public class Example extends StandInHarness {

    private static void print(String line) {
        System.out.println(line);
    }

    @Test
    public void run() throws InterruptedException {
        // The URL comes from the url system property, with a local default when the property is
        // not given.
        String url = System.getProperty("url", "http://localhost/hbbtv/index.html");

        Browser.getInstance().initialize(app, new Browser.InitializationCallback() {
            @Override
            public void onInitialized() {
                print("browser initialized");
            }

            @Override
            public void onError(Exception e) {
                print("browser error: " + e.getMessage());
            }
        });
        // Lets the posted initialize answer arrive before the view is built.
        idle();

        Activity activity = activity();
        HbbTvView view = new HbbTvView(activity);
        activity.setContentView(view);
        view.setTunerDelegate(new TunerDelegate() {
            // Answers each client, the moment it is added, with the same fixed list of two
            // channels.
            @Override
            public void addClient(TunerDelegateClient client) {
                client.onChannelListChanged(Arrays.asList(
                        new Channel("dvb://1.1.1", "One", 1, 1, 1),
                        new Channel("dvb://1.1.2", "Two", 1, 1, 2)));
            }
        });
        view.setHbbTvClient(new HbbTvClient() {
            @Override
            public void onAppUrlLoadRequest(String appUrl, int appOrigin,
                                            AppUrlLoadRequestCallback callback) {
                // Every load request is allowed, so the application can start.
                print("load request: " + appUrl + ", allowed");
                callback.allow();
            }

            @Override
            public void onApplicationStarted(int appId, int orgId, String appUrl,
                                             boolean isBroadcastRelated,
                                             boolean isStartedAutomatically, boolean isTrusted,
                                             boolean isActive) {
                print("application started: " + appUrl);
            }

            @Override
            public void onApplicationStopped(int appId, int orgId, String appUrl,
                                             boolean isBroadcastRelated, boolean willLoadNewApp) {
                print("application stopped: " + appUrl);
            }
        });
        view.setViewClient(new ViewClient() {
            @Override
            public void onPageStarted(ViewBase v, String pageUrl) {
                print("page started: " + pageUrl);
            }

            @Override
            public void onPageFinished(ViewBase v, String pageUrl) {
                print("page finished: " + pageUrl);
            }
        });
        view.init();
        idle();

        // Goes through the client's load request, so the allow above decides whether the
        // application starts.
        view.loadUrlApplication(url);
        idle();
        print("application running: " + view.isApplicationRunning());
        // Null when no application runs, hence the "none" branch.
        HbbTvApplicationInfo main = view.getMainApplicationInfo();
        print("main application: " + (main == null ? "none" : main.getAppUrl()));

        // Called before the tracker's session exists: it runs once the session is up.
        final boolean[] read = new boolean[1];
        TunerTracker tracker = new TunerTracker();
        tracker.init();
        // The answer comes once the session is up, so read flags its arrival and await waits until
        // it is set.
        tracker.getChannels(new ValueCallback<Channel[]>() {
            @Override
            public void onReceiveValue(Channel[] channels) {
                for (Channel channel : channels) print("channel: " + channel.getCcid());
                read[0] = true;
            }
        });
        await(() -> read[0]);

        // Torn down in the reverse order of setup: tracker, application and view, with the browser
        // last, after everything that used it.
        tracker.dispose();
        view.terminateApplication();
        idle();
        view.dispose();
        Browser.getInstance().dispose();
        print("disposed");
    }
}
