/*
 * Gathers the parts of one postcard side: main image, thumbnail, two message blocks, address,
 * stickers, movable texts and movable images. Gson fills them from the JSON keys, and setters let
 * callers build or edit a side in code. Being Parcelable, it writes and reads the eight parts as
 * nested Parcelables in one fixed order. That lets a side be passed between Android components
 * inside the PostcardTemplateData that holds it.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PostcardComponentData implements Parcelable {

    /**
     * Image and thumbnail share the LayoutImageResponse type and differ only by their JSON key.
     */
    @SerializedName("image")
    private LayoutImageResponse postcardImageResponse;

    @SerializedName("thumbnail")
    private LayoutImageResponse postcardThumbnailResponse;

    /**
     * Likewise, two message blocks of the same type are kept, one under "message" and one under
     * "message_top".
     */
    @SerializedName("message")
    private LayoutMessageResponse postcardMessageResponse;

    @SerializedName("message_top")
    private LayoutMessageResponse postcardMessageTopResponse;

    @SerializedName("address")
    private Address address;

    @SerializedName("stickers")
    private LayoutStickersResponse layoutStickersResponse;

    @SerializedName("movable_texts")
    private LayoutMovableTextsResponse layoutMovableTextsResponse;

    @SerializedName("movable_images")
    private LayoutMovableImagesResponse layoutMovableImagesResponse;

    /**
     * Getters return the stored references themselves, so changes to a returned object also change
     * this one.
     */
    public LayoutImageResponse getPostcardImageResponse() {
        return postcardImageResponse;
    }

    public void setPostcardImageResponse(LayoutImageResponse postcardImageResponse) {
        this.postcardImageResponse = postcardImageResponse;
    }

    public LayoutImageResponse getPostcardThumbnailResponse() {
        return postcardThumbnailResponse;
    }

    public void setPostcardThumbnailResponse(LayoutImageResponse postcardThumbnailResponse) {
        this.postcardThumbnailResponse = postcardThumbnailResponse;
    }

    public LayoutMessageResponse getPostcardMessageResponse() {
        return postcardMessageResponse;
    }

    public void setPostcardMessageResponse(LayoutMessageResponse postcardMessageResponse) {
        this.postcardMessageResponse = postcardMessageResponse;
    }

    public LayoutMessageResponse getPostcardMessageTopResponse() {
        return postcardMessageTopResponse;
    }

    public void setPostcardMessageTopResponse(LayoutMessageResponse postcardMessageTopResponse) {
        this.postcardMessageTopResponse = postcardMessageTopResponse;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public LayoutStickersResponse getLayoutStickersResponse() {
        return layoutStickersResponse;
    }

    public void setLayoutStickersResponse(LayoutStickersResponse layoutStickersResponse) {
        this.layoutStickersResponse = layoutStickersResponse;
    }

    public LayoutMovableTextsResponse getLayoutMovableTextsResponse() {
        return layoutMovableTextsResponse;
    }

    public void setLayoutMovableTextsResponse(LayoutMovableTextsResponse layoutMovableTextsResponse) {
        this.layoutMovableTextsResponse = layoutMovableTextsResponse;
    }

    public LayoutMovableImagesResponse getLayoutMovableImagesResponse() {
        return layoutMovableImagesResponse;
    }

    public void setLayoutMovableImagesResponse(LayoutMovableImagesResponse layoutMovableImagesResponse) {
        this.layoutMovableImagesResponse = layoutMovableImagesResponse;
    }

    public PostcardComponentData() {
    }

    /**
     * Reads the eight parts in writeToParcel's order. Each readParcelable uses the class loader of
     * the expected type so the nested object can be found and rebuilt. A part written as null
     * comes back as null.
     */
    protected PostcardComponentData(Parcel in) {
        postcardImageResponse = in.readParcelable(LayoutImageResponse.class.getClassLoader());
        postcardThumbnailResponse = in.readParcelable(LayoutImageResponse.class.getClassLoader());
        postcardMessageResponse = in.readParcelable(LayoutMessageResponse.class.getClassLoader());
        postcardMessageTopResponse = in.readParcelable(LayoutMessageResponse.class.getClassLoader());
        address = in.readParcelable(Address.class.getClassLoader());
        layoutStickersResponse = in.readParcelable(LayoutStickersResponse.class.getClassLoader());
        layoutMovableTextsResponse = in.readParcelable(LayoutMovableTextsResponse.class.getClassLoader());
        layoutMovableImagesResponse = in.readParcelable(LayoutMovableImagesResponse.class.getClassLoader());
    }

    /**
     * Android finds this static field by name when unparceling; newArray only allocates.
     */
    public static final Creator<PostcardComponentData> CREATOR = new Creator<PostcardComponentData>() {
        @Override
        public PostcardComponentData createFromParcel(Parcel source) {
            return new PostcardComponentData(source);
        }

        @Override
        public PostcardComponentData[] newArray(int size) {
            return new PostcardComponentData[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are flagged.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is the contract with the Parcel constructor: image, thumbnail, message, top
     * message, address, stickers, movable texts, movable images. A new field must go at the same
     * position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(postcardImageResponse, flags);
        dest.writeParcelable(postcardThumbnailResponse, flags);
        dest.writeParcelable(postcardMessageResponse, flags);
        dest.writeParcelable(postcardMessageTopResponse, flags);
        dest.writeParcelable(address, flags);
        dest.writeParcelable(layoutStickersResponse, flags);
        dest.writeParcelable(layoutMovableTextsResponse, flags);
        dest.writeParcelable(layoutMovableImagesResponse, flags);
    }
}
