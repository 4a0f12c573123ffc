package com.melriro.telematics.data.carriage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A vehicle make and its models, as offered by the leaderboard filter. It travels to the filter
 * screen in the intent extra "MAKE_MODEL_INFO".
 */
public class VehicleMake implements Parcelable {

    public String name;
    public List<String> models;

    protected VehicleMake(Parcel in) {
        name = in.readString();
        models = in.createStringArrayList();
    }

    /**
     * The make's name, which is also the value the filter sends.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(models != null ? models : new ArrayList<String>());
    }

    public static final Creator<VehicleMake> CREATOR = new Creator<VehicleMake>() {
        @Override
        public VehicleMake createFromParcel(Parcel in) {
            return new VehicleMake(in);
        }

        @Override
        public VehicleMake[] newArray(int size) {
            return new VehicleMake[size];
        }
    };
}
