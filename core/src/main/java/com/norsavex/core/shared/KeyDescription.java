/*
 * Pairs an Android key code with the name pages use for it and carries the pair across binder, for
 * example as an element of the keyDescriptions array in HbbTvSessionParams.
 */
package com.norsavex.core.shared;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Declares a key beyond the standard keyset: its Android key code and the name pages know it by.
 */
public class KeyDescription implements Parcelable {

    private final int keyCode;
    private final String name;

    public KeyDescription(int keyCode, String name) {
        this.keyCode = keyCode;
        this.name = name;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(keyCode);
        out.writeString(name);
    }

    public static final Creator<KeyDescription> CREATOR = new Creator<KeyDescription>() {
        @Override
        public KeyDescription createFromParcel(Parcel in) {
            // Reads the int and then the string, in the order writeToParcel wrote them. Changing
            // one side without the other would mix up the fields.
            return new KeyDescription(in.readInt(), in.readString());
        }

        @Override
        public KeyDescription[] newArray(int size) {
            return new KeyDescription[size];
        }
    };
}
