/*
 * Tests Tuner for input "input/1" against channels A and B in the service's list. The TunerClient
 * records each callback in events, and the result callbacks passed to tuner calls add their values
 * to the same list. One assertion can then check results and client callbacks together in order.
 * tuner() connects, fills the channel list, sets the client and inits, so every test starts with a
 * live session.
 */
package com.norsavex.core.sdk;

import static com.norsavex.core.sdk.TunerDelegateTest.A;
import static com.norsavex.core.sdk.TunerDelegateTest.B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.media.tv.TvContentRating;
import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norsavex.core.shared.Channel;
import com.norsavex.core.standin.StandInTunerSession;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tuner against the stand-in's channel list. */
public class TunerTest extends StandInHarness {
    private final List<Object> events = new ArrayList<>();
    /**
     * Formats each callback with the values the tests check; the replaced channel is printed
     * through name().
     */
    private final TunerClient client = new TunerClient() {
        @Override
        public void onChannelChanged(Channel channel, int quietMode, Channel replaced) {
            events.add("changed " + channel.getCcid() + " " + quietMode + " " + name(replaced));
        }

        @Override
        public void onChannelChangeError(Channel channel, int quietMode, int error, Channel replaced) {
            events.add("error " + channel.getCcid() + " " + error + " " + name(replaced));
        }

        @Override
        public void onParentalRatingChanged(TvContentRating[] ratings) {
            events.addAll(Arrays.asList(ratings));
        }

        @Override
        public void onTracksChanged(TvTrackInfo[] tracks, String[] selectedIds) {
            events.add(tracks.length + " tracks, selected " + Arrays.toString(selectedIds));
        }

        @Override
        public void onTimelineEnabled(int status, String selector) {
            events.add("timeline " + status);
        }

        @Override
        public void onTimelineDetailsObtained(long unitsPerTick, boolean hasUnitsPerTick,
                long unitsPerSecond, boolean hasUnitsPerSecond, double offset, boolean hasOffset,
                double accuracy, boolean hasAccuracy, String selector) {
            events.add(hasUnitsPerSecond ? unitsPerSecond + " units/s" : "no rate");
        }
    };

    private static String name(Channel channel) {
        // Prints '-' for no channel, so a first tune reads "changed a 1 -".
        return channel == null ? "-" : channel.getCcid();
    }

    private Tuner tuner() {
        connect();
        service.channels.addAll(List.of(A, B));
        Tuner tuner = new Tuner("input/1");
        tuner.setTunerClient(client);
        tuner.init();
        return tuner;
    }

    @Test
    public void tuningToAKnownChannelSucceedsAndAnUnknownOneFails() {
        Tuner tuner = tuner();
        tuner.tuneToChannel(A, 1, events::add);
        // Channel x is not in the service's list.
        tuner.tuneToChannel(new Channel("x", "X", 9, 9, 9), 0, events::add);
        tuner.unbindFromChannel(events::add);
        idle();
        // Each call's result comes before its client callback. A succeeds with quiet mode 1 and
        // nothing replaced. X fails with error 5 and A as the replaced channel. Unbind returns
        // true.
        assertEquals(List.of(true, "changed a 1 -", false, "error x 5 a", true), events);
    }

    @Test
    public void ratingsArriveTypedAndNothingAfterDispose() throws Exception {
        Tuner tuner = tuner();
        StandInTunerSession session = service.last(StandInTunerSession.class);
        // Ratings 9 and 15 are expected to arrive as DVB_12 and DVB_18.
        session.playParentalRating(9, 15);
        idle();
        assertEquals(List.of(TvContentRating.createRating("com.android.tv", "DVB", "DVB_12"),
                TvContentRating.createRating("com.android.tv", "DVB", "DVB_18")), events);

        tuner.dispose();
        // After dispose, neither a rating nor a channel change reaches the client.
        session.playParentalRating(1);
        session.client.onChannelChanged(A, 0, true, 0, null);
        idle();
        assertEquals(2, events.size());
        // Calls after dispose throw.
        assertThrows(IllegalStateException.class, () -> tuner.setVolume(1));
    }

    @Test
    public void settingsTracksTimelinesAndTeletextReachTheHost() {
        Tuner tuner = tuner();
        tuner.setVolume(0.5f);
        tuner.setDialogueEnhancementLevel(3);
        tuner.blockSubtitles();
        tuner.setBroadcastRect(0, 0, 640, 360);
        // The configuration bundle reflects every setter called above.
        Bundle configuration = tuner.getConfiguration();
        assertEquals("input/1", configuration.getString("inputId"));
        assertEquals(0.5f, configuration.getFloat("volume"), 0);
        assertEquals(3, configuration.getInt("dialogueEnhancementLevel"));
        assertTrue(configuration.getBoolean("subtitlesBlocked"));
        assertEquals(new Rect(0, 0, 640, 360), configuration.getParcelable("broadcastRect"));

        // Each private track change fires onTracksChanged: created with none selected, selected as
        // "ad", then removed to 0 tracks.
        tuner.createPrivateTrack(new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "ad").build());
        tuner.selectTrack(TvTrackInfo.TYPE_AUDIO, "ad");
        tuner.removePrivateTracks(new String[] {"ad"});
        tuner.enableTimeline("urn:dvb:css:timeline:pts");
        tuner.getTimelineDetails("urn:dvb:css:timeline:pts");
        // The tune result is discarded, so only the client's changed event is recorded.
        tuner.tuneToChannel(B, 0, v -> { });
        tuner.setTeletextActive(true, events::add);
        tuner.dispatchTeletextKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1), events::add);
        idle();
        // "timeline 0" is the enable status and "90000 units/s" the details rate; the two trues
        // are the teletext results.
        assertEquals(List.of("1 tracks, selected []", "1 tracks, selected [ad]",
                "0 tracks, selected []", "timeline 0", "90000 units/s", "changed b 0 -", true, true), events);
    }
}
