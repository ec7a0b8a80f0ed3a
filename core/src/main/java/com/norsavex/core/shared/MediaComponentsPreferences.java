/*
 * Holds a view's audio and subtitle choices in public mutable fields and carries them across
 * binder. writeToParcel packs the audio enum set into an int, then writes the two language lists
 * and the two flags. CREATOR starts from the defaults and overwrites each field in the same order.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Which audio and subtitle components a view should pick. Languages are in order of
 * preference. By default normal audio is selected and subtitles are off.
 */
public class MediaComponentsPreferences implements Parcelable {

    public enum AudioSelection {
        NORMAL_AUDIO,
        AUDIO_DESCRIPTIONS
    }

    public EnumSet<AudioSelection> audioSelection = EnumSet.of(AudioSelection.NORMAL_AUDIO);
    public List<String> preferredAudioLanguages = new ArrayList<>();
    public boolean enableSubtitles;
    public List<String> preferredSubtitlesLanguages = new ArrayList<>();
    public boolean timeShiftSynchronized;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The audio selection is written as a bit mask of the enum's ordinals.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        int mask = 0;
        // For example, both values set give 1 | 2 = 3, only AUDIO_DESCRIPTIONS gives 2, and an
        // empty set gives 0. Reordering the enum changes these bits.
        for (AudioSelection selection : audioSelection)
            mask |= 1 << selection.ordinal();
        out.writeInt(mask);
        out.writeStringList(preferredAudioLanguages);
        out.writeInt(enableSubtitles ? 1 : 0);
        out.writeStringList(preferredSubtitlesLanguages);
        out.writeInt(timeShiftSynchronized ? 1 : 0);
    }

    public static final Creator<MediaComponentsPreferences> CREATOR = new Creator<MediaComponentsPreferences>() {
        @Override
        public MediaComponentsPreferences createFromParcel(Parcel in) {
            final MediaComponentsPreferences p = new MediaComponentsPreferences();
            final int mask = in.readInt();
            // Cleared first because the new object starts with NORMAL_AUDIO. Without this step, a
            // mask of 2 would come back with both values.
            p.audioSelection.clear();
            for (AudioSelection selection : AudioSelection.values())
                if ((mask & 1 << selection.ordinal()) != 0)
                    p.audioSelection.add(selection);
            // readStringList fills the list that the field initializer created.
            in.readStringList(p.preferredAudioLanguages);
            p.enableSubtitles = in.readInt() != 0;
            in.readStringList(p.preferredSubtitlesLanguages);
            p.timeShiftSynchronized = in.readInt() != 0;
            return p;
        }

        @Override
        public MediaComponentsPreferences[] newArray(int size) {
            return new MediaComponentsPreferences[size];
        }
    };
}
