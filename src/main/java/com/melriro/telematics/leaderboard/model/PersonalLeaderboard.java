/*
 * Value object for one personal leaderboard, passed between screens as a Parcelable. The parcel
 * holds id, name, owner id and image URL in that order. The Parcel constructor must read them back
 * in the same order, or the fields come back shifted.
 */
package com.melriro.telematics.leaderboard.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A personal leaderboard (a group of drivers): its id, name, owner and image. It travels between
 * the leaderboard screens under the intent extra "PERSONAL_LEADERBOARD".
 */
public class PersonalLeaderboard implements Parcelable {

    private int id;
    private String name;
    private String ownerId;
    private String imageUrl;

    /**
     * This constructor leaves ownerId null, and there is no setter for it. So only a leaderboard
     * read from a parcel has an owner.
     */
    public PersonalLeaderboard(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    protected PersonalLeaderboard(Parcel in) {
        id = in.readInt();
        name = in.readString();
        ownerId = in.readString();
        imageUrl = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    /**
     * Null when the group has no image.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * This is the only setter, so the image URL is the one field that can change after
     * construction.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(ownerId);
        dest.writeString(imageUrl);
    }

    public static final Creator<PersonalLeaderboard> CREATOR = new Creator<PersonalLeaderboard>() {
        @Override
        public PersonalLeaderboard createFromParcel(Parcel in) {
            return new PersonalLeaderboard(in);
        }

        @Override
        public PersonalLeaderboard[] newArray(int size) {
            return new PersonalLeaderboard[size];
        }
    };
}
