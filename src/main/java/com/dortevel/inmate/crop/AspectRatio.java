package com.dortevel.inmate.crop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Width-to-height ratio of a crop frame, passed to the crop screen as the "aspect_ratio" extra.
 * A ratio with a zero side (an unset template size) leaves the frame free.
 */
public class AspectRatio implements Parcelable {

    private final int widthRatio;
    private final int heightRatio;

    public AspectRatio(int widthRatio, int heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    protected AspectRatio(Parcel in) {
        widthRatio = in.readInt();
        heightRatio = in.readInt();
    }

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel in) {
            return new AspectRatio(in);
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };

    public int getWidthRatio() {
        return widthRatio;
    }

    public int getHeightRatio() {
        return heightRatio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(widthRatio);
        dest.writeInt(heightRatio);
    }
}
