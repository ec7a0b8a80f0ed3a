package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.norsavex.core.shared.MediaComponentsPreferences;
import com.norsavex.core.standin.StandInHbbTvSession;

import org.junit.Test;

import java.util.EnumSet;
import java.util.List;

/** The view's settings reach the host, and what the view reads comes from it. */
public class ViewSettingsTest extends ViewBaseHarness {

    @Override
    protected void beforeInit() {
        view.setFaviconsEnabled(true);
    }

    @Test
    public void settingsReachTheHostAndReadsComeFromIt() throws Exception {
        view.setPref("lang", "fi");
        assertEquals("fi", host.prefs.get("lang"));
        assertEquals("fi", view.getPref("lang"));
        view.setVolume(0.5f);
        view.setAudioDescriptionsVolume(0.25f);
        view.setRendererPriorityPolicy(2);
        assertEquals(0.5f, host.volume, 0);
        assertEquals(0.25f, host.audioDescriptionsVolume, 0);
        assertEquals(2, host.rendererPriority);
        assertEquals(List.of(android.os.Process.myPid()), view.getRendererProcessesPIDs());
        assertTrue(view.getConnectionInfoDisplayString().endsWith("content 1280x720"));

        assertTrue(service.last(StandInHbbTvSession.class).params.faviconsEnabled);
        final Bitmap[] icons = new Bitmap[1];
        view.setChromeClient(new ChromeClient() {
            @Override
            public void onReceivedIcon(ViewBase v, Bitmap icon) {
                icons[0] = icon;
            }
        });
        final Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // host.client plays an icon as the engine would send it; the same Bitmap instance must
        // reach the ChromeClient.
        host.client.onReceivedIcon(icon);
        assertSame(icon, icons[0]);
    }

    @Test
    public void volumeOutsideZeroToOneThrows() {
        view.setVolume(1f);
        assertThrows(IllegalArgumentException.class, () -> view.setVolume(1.01f));
        assertThrows(IllegalArgumentException.class, () -> view.setVolume(-0.01f));
        // 1 is accepted as the upper bound, and the rejected calls must not change it.
        assertEquals(1f, host.volume, 0);
    }

    @Test
    public void mediaComponentsNeedSomeAudioAndBothFormsSendTheSame() {
        // With no audio selected the call is rejected, and nothing reaches the host.
        assertThrows(IllegalArgumentException.class, () -> view.setMediaComponentsPreferences(
                false, new String[0], false, true, new String[0], false));
        assertNull(host.mediaComponents);
        view.setMediaComponentsPreferences(false, new String[] {"fin"}, true, true,
                new String[] {"swe", "eng"}, true);
        final List<Object> sent = host.mediaComponents;
        final MediaComponentsPreferences preferences = new MediaComponentsPreferences();
        // The object form of the call made above: audio descriptions only, fin audio, subtitles on
        // in swe then eng, and time shift synchronized.
        preferences.audioSelection = EnumSet.of(MediaComponentsPreferences.AudioSelection.AUDIO_DESCRIPTIONS);
        preferences.preferredAudioLanguages = List.of("fin");
        preferences.enableSubtitles = true;
        preferences.preferredSubtitlesLanguages = List.of("swe", "eng");
        preferences.timeShiftSynchronized = true;
        // Cleared so that the equality below can only pass if the second form sends again.
        host.mediaComponents = null;
        view.setMediaComponentsPreferences(preferences);
        assertEquals(sent, host.mediaComponents);
    }
}
