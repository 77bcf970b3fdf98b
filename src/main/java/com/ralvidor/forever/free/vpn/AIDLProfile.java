/*
 * Wraps a single string, the core's JSON config, as a Parcelable so it can cross Intent or process
 * boundaries.
 */
package com.ralvidor.forever.free.vpn;

import android.os.Parcel;
import android.os.Parcelable;

/** What MainActivity hands JPService to start: the core's JSON config. */
public class AIDLProfile implements Parcelable {
    private final String config;

    public AIDLProfile(String config) {
        this.config = config;
    }

    public String getConfig() {
        return config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only this string, and createFromParcel reads it back with readString.
        // Any field added later must be written and read in the same order.
        dest.writeString(config);
    }

    public static final Creator<AIDLProfile> CREATOR = new Creator<AIDLProfile>() {
        @Override
        public AIDLProfile createFromParcel(Parcel in) {
            return new AIDLProfile(in.readString());
        }

        @Override
        public AIDLProfile[] newArray(int size) {
            return new AIDLProfile[size];
        }
    };
}
