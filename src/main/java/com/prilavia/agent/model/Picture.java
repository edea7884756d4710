/*
 * Parcelable holder for a picture's local path and uploaded URL, so it can be written to and
 * rebuilt from a Parcel.
 */
package com.prilavia.agent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A house picture: the local file it came from and its URL once uploaded.
 */
public class Picture implements Parcelable {

    public String localPath;

    public String netUrl;

    public Picture() {
    }

    /**
     * Reads in the same order writeToParcel writes, localPath then netUrl; either may be null.
     */
    protected Picture(Parcel in) {
        localPath = in.readString();
        netUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(netUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
