/*
 * Carries one song's title, artist, album, path and album and artist ids through a Parcel.
 * writeToParcel and the Parcel constructor must use the same order, the four strings first and
 * then the two longs. CREATOR rebuilds instances through that constructor.
 */
package com.ringtone.ringtonemaker.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of a list, handed to the sheet in its "song" argument.
 */
public class SongInfo implements Parcelable {
    public String title;
    public String artist;
    public String album;
    public String path;
    public long albumId;
    public long artistId;

    public SongInfo() {
    }

    protected SongInfo(Parcel in) {
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        path = in.readString();
        albumId = in.readLong();
        artistId = in.readLong();
    }

    /**
     * A new field has to go in at the same place here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel in) {
            return new SongInfo(in);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };
}
