/*
 * Links a local TunerDelegate to a remote ITunerDelegateHost in both directions. Calls from the
 * host arrive through delegateStub, are posted via ThreadUtils.runOnUiThread, and are dropped if
 * no host is attached when they run. Callbacks from the delegate run on the UI thread. They update
 * cached channels, video availability, tuner state and track fields before forwarding to the host,
 * so activate can replay that state to a newly attached host. The constructor installs a
 * NullTunerDelegate, setTunerDelegate swaps delegates, activate attaches a host, and dispose
 * clears the host and detaches the delegate until the next activate.
 */
package com.norsavex.core.sdk;

import android.graphics.Rect;
import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.shared.ChunkedTransactionHelper;
import com.norsavex.core.shared.ITunerDelegate;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IoUtils;

import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class TunerDelegateClient {

    public static final int TIMELINE_OPERATION_STATUS_OK = 0;
    public static final int TIMELINE_OPERATION_STATUS_ERROR = 1;

    /**
     * Never null after construction; each delegate set here has this client registered via both
     * addClient and setClient until it is replaced or dispose runs.
     */
    private TunerDelegate tunerDelegate;
    /**
     * Null before activate and after dispose; every forwarding path checks it, so null silently
     * drops calls in both directions.
     */
    private ITunerDelegateHost host;


    private boolean listeningToChannelEvents;
    /** Set by dispose, which detaches the delegate; the next activate attaches it again. */
    private boolean delegateDetached;

    /**
     * Last channel list reported by the delegate, kept so activate can resend it and
     * onChannelListChanged can diff against it; null until the first report.
     */
    private ArrayList<Channel> channels;
    /**
     * Null means video is available; any other value is the last unavailable reason, replayed by
     * activate.
     */
    private Integer videoUnavailableReason;
    /**
     * Null until the delegate first reports a state, so activate sends no tuner state before then.
     */
    private Integer tunerState;
    private Integer tunerError;

    private Map<Integer, String> selectedTracks = new HashMap<>();
    /**
     * Null until the first activate or onTracksChanged; while null, createPrivateTrack and
     * removePrivateTracks leave the cache untouched.
     */
    private List<TvTrackInfo> privateTracks;

    /**
     * Written from the binder thread by setPidFilterDataFd and read in onPidFilterData, hence
     * atomic.
     */
    private final AtomicReference<ParcelFileDescriptor> pidFilterDataFd = new AtomicReference<>();

    TunerDelegateClient() {
        // Starts at 0 rather than null, so an activate before any video callback reports video
        // unavailable with reason 0.
        videoUnavailableReason = 0;

        setTunerDelegate(new NullTunerDelegate());
    }

    private void notifyChannelListChanged(ArrayList<Integer> removedChannelsIndices, ArrayList<Channel> newChannels,
                                          ArrayList<Integer> newChannelsIndices) throws RemoteException {

        // Nothing is sent when no index was removed or added.
        if (host != null && (removedChannelsIndices != null && removedChannelsIndices.size() > 0 ||
            newChannelsIndices != null && newChannelsIndices.size() > 0)) {

            Bundle bundle = new Bundle();
            // These key names are what the bundle carries to the host; renaming one here without
            // the receiver changes what arrives.
            bundle.putIntegerArrayList("removedChannelsIndices", removedChannelsIndices);
            bundle.putParcelableArrayList("newChannels", newChannels);
            bundle.putIntegerArrayList("newChannelsIndices", newChannelsIndices);

            ChunkedTransactionHelper.sendBundle(bundle, host::onChannelListChanged);
        }
    }

    private void notifyTracksChanged() throws RemoteException {
        if (host == null) return;

        // Types whose selection is null are dropped from the list; values come out in HashMap
        // order, not grouped by type.
        ArrayList<String> trackIds = new ArrayList<>(selectedTracks.values());
        trackIds.removeIf(Objects::isNull);
        host.onTracksChanged(privateTracks, trackIds);
    }

    private void selectTrackIfChanged(int type, String trackId) {
        // Only compares against the cached selection and never writes it; the cache changes only
        // when the delegate reports onTrackSelected or onTracksChanged. Example: if type 1 is
        // cached as "a", selectTrack(1, "a") does nothing.
        if(Objects.equals(selectedTracks.get(type), trackId)) {
            return;
        }

        if (host == null) return;
        tunerDelegate.selectTrack(type, trackId);
    }

    private void replacePidFilterDataFd(ParcelFileDescriptor newDescriptor) {
        // getAndSet hands each old descriptor to exactly one caller, so two racing replacements
        // never close the same descriptor twice.
        ParcelFileDescriptor oldDescriptor = pidFilterDataFd.getAndSet(newDescriptor);
        if (oldDescriptor != null) {
            IoUtils.closeSilently(oldDescriptor);
        }
    }

    private ArrayList<Integer> allChannelIndices(ArrayList<Channel> allChannels) {
        // Returns 0 to size minus one, for example [0, 1, 2] for three channels, or an empty list
        // for none.
        return new ArrayList<>(IntStream.range(0, allChannels.size()).boxed().collect(Collectors.toList()));
    }

    private HashSet<Channel> channelDifference(ArrayList<Channel> inputChannels, ArrayList<Channel> channelsToExclude) {
        // Keeps the input channels that do not occur in the exclude list, by equals; duplicates
        // collapse into one set entry.
        return new HashSet<>(inputChannels.stream().filter(e -> !channelsToExclude.contains(e)).collect(Collectors.toList()));
    }

    private ArrayList<Integer> indicesOf(HashSet<Channel> selectedChannels, ArrayList<Channel> containingChannels) {
        // Returns, in ascending order, each index of containingChannels whose channel is in the
        // set; a channel listed twice yields both indices.
        return new ArrayList<>(IntStream.range(0, containingChannels.size()).
                filter(i -> selectedChannels.contains(containingChannels.get(i))).
                boxed().collect(Collectors.toList()));
    }

    void setTunerDelegate(TunerDelegate delegate) {
        // A null would leave tunerDelegate unusable by every forwarding call, so it is rejected
        // before the old delegate is detached.
        if (delegate == null)
            throw new IllegalArgumentException("TunerDelegate cannot be null");

        if (tunerDelegate != null) {
            // Detach the previous delegate first so it stops calling back into this client.
            tunerDelegate.removeClient(this);
            tunerDelegate.setClient(null);
        }

        tunerDelegate = delegate;
        tunerDelegate.addClient(this);
        tunerDelegate.setClient(this);
        // The new delegate is attached now, so a later activate must not attach it a second time.
        delegateDetached = false;
    }

    boolean isNullDelegate() {
        return tunerDelegate instanceof NullTunerDelegate;
    }

    void activate(ITunerDelegateHost host, int enabledFeatures, boolean asPrimaryTunerDelegate) {
        this.host = host;
        // True only for the exact value 3; any other enabledFeatures value turns channel-event
        // listening off.
        this.listeningToChannelEvents = enabledFeatures == 3;
        // After dispose the same delegate is attached again here, because dispose keeps the
        // reference but removes the registration.
        if (delegateDetached) {
            tunerDelegate.addClient(this);
            tunerDelegate.setClient(this);
            delegateDetached = false;
        }

        try {
            // host is called without a null check, so callers must pass a non-null host.
            host.activateDelegate(enabledFeatures, tunerDelegate.supportsPidFilters(), asPrimaryTunerDelegate);

            if (channels != null) {
                // Replays the whole cached list as additions at indices 0 to n-1 with no removals;
                // an empty cached list sends nothing.
                notifyChannelListChanged(null, channels, new ArrayList<>(IntStream.range(0, channels.size()).boxed().collect(Collectors.toList())));
            }

            if (tunerState != null) {
                host.onTunerStateChanged(tunerState, tunerError);
            }

            if (videoUnavailableReason == null) {
                host.onVideoAvailable();
            } else {
                host.onVideoUnavailable(videoUnavailableReason);
            }

            // On the first activate with no track report yet, an empty list is created instead of
            // sending tracks, so createPrivateTrack has somewhere to record them.
            if (privateTracks != null) {
                notifyTracksChanged();
            } else {
                privateTracks = new ArrayList<>();
            }
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    public boolean isListeningToChannelEvents() {
        return listeningToChannelEvents;
    }

    ITunerDelegate getDelegateStub() {
        return delegateStub;
    }

    /**
     * Incoming calls are posted to the UI thread, and host is read when the task runs, so a
     * dispose between posting and running drops the call.
     */
    private final ITunerDelegate delegateStub = new ITunerDelegate.Stub() {
        @Override
        public void switchChannelByOffset(int offset) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.switchChannelByOffset(offset);
            });
        }

        @Override
        public void setChannel(String ccid, int quietMode) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.setChannel(ccid, quietMode);
            });
        }

        @Override
        public void setChannelByDsd(byte[] dsd, int serviceId) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.setChannelByDsd(dsd, serviceId);
            });
        }

        @Override
        public void setChannelByTriplet(String broadcastSystemType, int originalNetworkId,
                                        int transportStreamId, int serviceId) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.setChannelByTriplet(broadcastSystemType, originalNetworkId,
                        transportStreamId, serviceId);
            });
        }

        @Override
        public void selectTrack(int type, String trackId) {
            ThreadUtils.runOnUiThread(() -> selectTrackIfChanged(type, trackId));
        }

        @Override
        public void createPrivateTrack(TvTrackInfo tvTrackInfo) {
            ThreadUtils.runOnUiThread(() -> {
                // The cache is updated before the host check, so a track created while no host is
                // attached is still replayed by the next activate.
                if(privateTracks != null) {
                    privateTracks.add(tvTrackInfo);
                }

                if (host == null)
                    return;

                tunerDelegate.createPrivateTrack(tvTrackInfo);
            });
        }

        @Override
        public void removePrivateTracks(List<String> tvTrackIds) {
            ThreadUtils.runOnUiThread(() -> {
                if(privateTracks != null) {
                    // Removes by track id; ids in the list that match no cached track are ignored.
                    privateTracks.removeIf(p -> tvTrackIds.contains(p.getId()));
                }

                if (host == null)
                    return;

                tunerDelegate.removePrivateTracks(tvTrackIds);
            });
        }

        @Override
        public void setVideoWindow(Rect rect) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.setVideoWindow(rect);
            });
        }

        @Override
        public void videoBroadcastObjectReleased() {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.videoBroadcastObjectReleased();
            });
        }

        @Override
        public void setVisibility(boolean visibility) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.setVisibility(visibility);
            });
        }

        @Override
        public void stop() {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.stop();
            });
        }

        @Override
        public void setPidFilterDataFd(ParcelFileDescriptor fd) {
            // Handled directly on the calling thread; the previous descriptor is closed.
            TunerDelegateClient.this.replacePidFilterDataFd(fd);
        }

        @Override
        public void startPidFilter(int pid) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.startPidFilter(pid);
            });
        }

        @Override
        public void stopPidFilter(int pid) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.stopPidFilter(pid);
            });
        }

        @Override
        public void enableTimeline(String selector) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.enableTimeline(selector);
            });
        }

        @Override
        public void disableTimeline(String selector) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.disableTimeline(selector);
            });
        }

        @Override
        public void getTimelineDetails(String selector) {
            ThreadUtils.runOnUiThread(() -> {
                if (host == null)
                    return;

                tunerDelegate.getTimelineDetails(selector);
            });
        }
    };

    // Delegate interface part

    public void onChannelChanged(Channel channel) {
        // Delegate callbacks must arrive on the UI thread; host is copied to a local so the null
        // check and the call see the same value.
        ThreadUtils.assertOnUiThread();

        try {
            ITunerDelegateHost h = host;
            if (h == null)
                return;

            h.onChannelChanged(channel);
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    public void onChannelChangeError(Channel channel, int errorState) {
        ThreadUtils.assertOnUiThread();

        try {
            ITunerDelegateHost h = host;
            if (h == null)
                return;

            h.onChannelChangeError(channel, errorState);
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    public void onChannelListChanged(List<Channel> inputChannels) {
        ThreadUtils.assertOnUiThread();

        if(inputChannels == null) {
            throw new IllegalArgumentException("Channel list cannot be null");
        }

        // Uses element-wise List equality, so a repeated report of an equal list sends nothing;
        // the first report always proceeds because channels starts null.
        if(Objects.equals(channels, inputChannels)) {
            return;
        }

        ArrayList<Channel> oldChannels = channels;

        // Copied, so a caller that changes its list and reports it again is compared with the old one.
        channels = new ArrayList<>(inputChannels);

        ArrayList<Channel> channelsToAdd = null;
        ArrayList<Integer> channelIndicesToRemove = null;
        ArrayList<Integer> channelIndicesToAdd = null;

        // no previous list - all channels are sent as new
        if(oldChannels == null || oldChannels.isEmpty()) {
            channelsToAdd = channels;
            channelIndicesToAdd = allChannelIndices(channels);
        }
        else if(channels.isEmpty()) { // if new list is empty, all old channels should be removed
            channelIndicesToRemove = allChannelIndices(oldChannels);
        }
        // The diff keeps the kept channels in their old order, so a reorder of them replaces the
        // whole list: every old index removed, every channel added at its index.
        else if(!oldChannels.stream().filter(channels::contains).collect(Collectors.toList())
                .equals(channels.stream().filter(oldChannels::contains).collect(Collectors.toList()))) {
            channelIndicesToRemove = allChannelIndices(oldChannels);
            channelsToAdd = channels;
            channelIndicesToAdd = allChannelIndices(channels);
        }
        else { // compare two lists - send changeset to tuner client

            // Example: old [A, B, C] and new [A, C, D] remove B at old index [1] and add D at new
            // index [2], with channelsToAdd [D].
            HashSet<Channel> channelsToRemove = channelDifference(oldChannels, channels);
            HashSet<Channel> addedChannels = channelDifference(channels, oldChannels);
            // Built in new-list order so each channel lines up with the ascending indices from
            // indicesOf, provided the list has no duplicate channels.
            channelsToAdd = new ArrayList<>(channels.stream().filter(e -> !oldChannels.contains(e)).collect(Collectors.toList()));

            channelIndicesToRemove = indicesOf(channelsToRemove, oldChannels);
            channelIndicesToAdd = indicesOf(addedChannels, channels);
        }

        try {
            notifyChannelListChanged(channelIndicesToRemove, channelsToAdd, channelIndicesToAdd);
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    public void onVideoAvailable() {
        ThreadUtils.assertOnUiThread();

        // Cleared even without a host, so the next activate reports video as available.
        videoUnavailableReason = null;

        try {
            ITunerDelegateHost h = host;
            if (h == null)
                return;

            h.onVideoAvailable();
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    public void onVideoUnavailable(int reason) {
        ThreadUtils.assertOnUiThread();

        // Cached even without a host, so the next activate replays this reason.
        videoUnavailableReason = reason;

        try {
            ITunerDelegateHost h = host;
            if (h == null)
                return;

            h.onVideoUnavailable(reason);
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    public void onTracksChanged(List<TvTrackInfo> tracks, Map<Integer, String> selectedPerType) {
        ThreadUtils.assertOnUiThread();

        // Both are copied and replace the caches wholesale, so later changes to the caller's
        // collections do not reach them.
        privateTracks = new ArrayList<>(tracks);
        selectedTracks = new HashMap<>(selectedPerType);
        try {
            notifyTracksChanged();
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    public void onTrackSelected(int type, String trackId) {
        ThreadUtils.assertOnUiThread();

        // put returns the previous value, so an unchanged selection is stored but not forwarded; a
        // null trackId for a type with no entry is also not forwarded.
        if(Objects.equals(selectedTracks.put(type, trackId), trackId)) {
            return;
        }

        try {
            ITunerDelegateHost h = host;
            if (h == null)
                return;

            h.onTrackSelected(type, trackId);
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    public void onTunerStateChanged(int state, int error) {
        ThreadUtils.assertOnUiThread();

        // Cached before the host check so activate can replay the latest state and error pair.
        tunerState = state;
        tunerError = error;

        try {
            ITunerDelegateHost h = host;
            if (h == null)
                return;

            h.onTunerStateChanged(state, error);
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    /**
     * Pairs a PID with a buffer of its filtered data.
     */
    public interface PidFilterData {
        int getPid();
        ByteBuffer getData();
    }

    /**
     * No UI-thread assertion here; this can run on any thread and only writes when a descriptor
     * has been set and not yet cleared by dispose.
     */
    public void onPidFilterData(ByteBuffer data) {
        final ParcelFileDescriptor fd = pidFilterDataFd.get();
        if (fd == null) {
            return;
        }

        try {
            // A concurrent replacePidFilterDataFd can close fd between the get and this write,
            // which is why a closed channel is tolerated.
            IoUtils.writeToFileDescriptor(fd.getFileDescriptor(), data);
        } catch (ClosedChannelException e) {
            // descriptor already closed, data is dropped
        }
    }

    public void onTimelineEnabled(int status, String selector) {
        ThreadUtils.assertOnUiThread();

        try {
            ITunerDelegateHost h = host;
            if (h == null)
                return;

            h.onTimelineEnabled(status, selector);
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    /**
     * Forwarded unchanged with no cached copy, so activate does not replay timeline results.
     */
    public void onPositionObtained(double timeSec, double rate, long timestampUs,
                                   double originalTimeSec, String selector) {
        ThreadUtils.assertOnUiThread();

        try {
            ITunerDelegateHost h = host;
            if (h == null)
                return;

            h.onPositionObtained(timeSec, rate, timestampUs, originalTimeSec, selector);
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    /**
     * Each has-flag tells the host whether the value beside it is present, so the paired values
     * are passed through even when unset.
     */
    public void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick, long unitsPerSecond,
                                          boolean hasUnitsPerSecond, double timelineOffset,
                                          boolean hasTimelineOffset,
                                          double accuracy, boolean hasAccuracy, String selector) {
        ThreadUtils.assertOnUiThread();

        try {
            ITunerDelegateHost h = host;
            if (h == null)
                return;

            h.onTimelineDetailsObtained(unitsPerTick, hasUnitsPerTick, unitsPerSecond,
                    hasUnitsPerSecond, timelineOffset, hasTimelineOffset, accuracy, hasAccuracy, selector);
        } catch (RemoteException ex) {
            Browser.getInstance().failBrowserProcessGone(ex);
        }
    }

    public void dispose() {
        // Closing the descriptor first makes any later onPidFilterData a no-op.
        replacePidFilterDataFd(null);

        // Cached channels, tracks and states are kept, so a later activate replays them to the new
        // host.
        host = null;

        if (tunerDelegate != null) {
            tunerDelegate.removeClient(this);
            tunerDelegate.setClient(null);
            // The tunerDelegate reference is kept so activate can attach this same delegate again.
            delegateDetached = true;
        }
    }
}
