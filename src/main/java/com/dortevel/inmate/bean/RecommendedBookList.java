/*
 * Model for one recommended book, filled by Gson from JSON and passed between Android components
 * as a Parcelable. It has no setters, so its seven strings are set either by Gson or by the Parcel
 * constructor. That constructor reads them in the same order writeToParcel writes them.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RecommendedBookList implements Parcelable {
    public String getId() {
        return id;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public String getLargeImage() {
        return largeImage;
    }

    /**
     * Static accessor that returns the same CREATOR instance the field below exposes.
     */
    public static Creator<RecommendedBookList> getCREATOR() {
        return CREATOR;
    }

    @SerializedName("click_link")
    private String clickLink;
    @SerializedName("price")
    private String price;
    @SerializedName("book_name")
    private String bookName;
    @SerializedName("small_image")
    private String smallImage;
    @SerializedName("large_image")
    private String largeImage;
    @SerializedName("id")
    private String id;

    public String getBookType() {
        return bookType;
    }

    /**
     * Declared after id, but it is still written and read last in the Parcel methods; parcel order
     * follows those methods, not declaration order.
     */
    @SerializedName("book_type")
    private String bookType;

    /**
     * Reads clickLink through bookType in the exact sequence writeToParcel uses; any mismatch
     * shifts later values into the wrong fields.
     */
    protected RecommendedBookList(Parcel in) {
        clickLink = in.readString();
        price = in.readString();
        bookName = in.readString();
        smallImage = in.readString();
        largeImage = in.readString();
        id = in.readString();
        bookType = in.readString();
    }

    public static final Creator<RecommendedBookList> CREATOR = new Creator<RecommendedBookList>() {
        @Override
        public RecommendedBookList createFromParcel(Parcel in) {
            return new RecommendedBookList(in);
        }

        @Override
        public RecommendedBookList[] newArray(int size) {
            return new RecommendedBookList[size];
        }
    };

    public String getClickLink() {
        return clickLink;
    }

    public String getPrice() {
        return price;
    }

    public String getBookName() {
        return bookName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clickLink);
        dest.writeString(price);
        dest.writeString(bookName);
        dest.writeString(smallImage);
        dest.writeString(largeImage);
        dest.writeString(id);
        dest.writeString(bookType);
    }
}
