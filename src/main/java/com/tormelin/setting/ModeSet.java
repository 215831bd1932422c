package com.tormelin.setting;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The system display settings that power-save mode replaced, kept (also across a restart of the
 * page) so they can be put back.
 */
public class ModeSet implements Parcelable {
    public int brightness = -1;
    public int screenOffTimeout = -1;

    public ModeSet() {
    }

    private ModeSet(Parcel in) {
        brightness = in.readInt();
        screenOffTimeout = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(brightness);
        dest.writeInt(screenOffTimeout);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModeSet> CREATOR = new Creator<ModeSet>() {
        @Override
        public ModeSet createFromParcel(Parcel in) {
            return new ModeSet(in);
        }

        @Override
        public ModeSet[] newArray(int size) {
            return new ModeSet[size];
        }
    };
}
