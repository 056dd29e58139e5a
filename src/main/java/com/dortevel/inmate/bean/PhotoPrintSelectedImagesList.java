/*
 * Represents one image picked for a photo print, with its plain, cropped, original and multipart
 * URLs, a source number and flags for low resolution, selection and multipart conversion. Only
 * imageUrl has an explicit JSON key, accepting image_url or url; the other fields keep Gson's
 * default of matching their own field names. The object crosses components as a Parcelable, and
 * the Parcel constructor must read the nine values in the order writeToParcel writes them: four
 * strings, three flag bytes, the source int, then multipartImageUrl.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhotoPrintSelectedImagesList implements Parcelable{
    private String imageId;

    @SerializedName(value = "image_url", alternate = "url")
    private String imageUrl;
    private String cropImageUrl;
    private String instagramOriginalUrl;
    private boolean islowResolution;
    private boolean isSelected;

    /**
     * Public, unlike the Parcel constructors in the other beans, so it can also be called directly
     * with a Parcel positioned at this object's data.
     */
    public PhotoPrintSelectedImagesList(Parcel in) {
        imageId = in.readString();
        imageUrl = in.readString();
        cropImageUrl = in.readString();
        instagramOriginalUrl = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        islowResolution = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        isMultipartConverted = in.readByte() != 0;
        // The source int is stored and returned as is; nothing here interprets its values.
        source = in.readInt();
        multipartImageUrl = in.readString();
    }

    public static final Creator<PhotoPrintSelectedImagesList> CREATOR = new Creator<PhotoPrintSelectedImagesList>() {
        @Override
        public PhotoPrintSelectedImagesList createFromParcel(Parcel in) {
            return new PhotoPrintSelectedImagesList(in);
        }

        @Override
        public PhotoPrintSelectedImagesList[] newArray(int size) {
            return new PhotoPrintSelectedImagesList[size];
        }
    };

    public boolean isIslowResolution() {
        return islowResolution;
    }

    public void setIslowResolution(boolean islowResolution) {
        this.islowResolution = islowResolution;
    }

    public String getMultipartImageUrl() {
        return multipartImageUrl;
    }

    public void setMultipartImageUrl(String multipartImageUrl) {
        this.multipartImageUrl = multipartImageUrl;
    }

    private String multipartImageUrl;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    private int source;

    /**
     * Empty constructor for building an instance through the setters.
     */
    public PhotoPrintSelectedImagesList() {
    }

    public String getCropImageUrl() {
        return cropImageUrl;
    }

    public void setCropImageUrl(String cropImageUrl) {
        this.cropImageUrl = cropImageUrl;
    }


    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean isMultipartConverted() {
        return isMultipartConverted;
    }

    /**
     * Unboxes into a primitive field, so passing null throws NullPointerException.
     */
    public void setMultipartConverted(Boolean multipartConverted) {
        isMultipartConverted = multipartConverted;
    }

    /**
     * Starts false unless a setter or a Parcel changes it.
     */
    private boolean isMultipartConverted = false;


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getInstagramOriginalUrl() {
        return instagramOriginalUrl;
    }

    public void setInstagramOriginalUrl(String instagramOriginalUrl) {
        this.instagramOriginalUrl = instagramOriginalUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract with the Parcel constructor; a new field must be added at the
     * same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageId);
        dest.writeString(imageUrl);
        dest.writeString(cropImageUrl);
        dest.writeString(instagramOriginalUrl);
        dest.writeByte((byte) (islowResolution ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isMultipartConverted ? 1 : 0));
        dest.writeInt(source);
        dest.writeString(multipartImageUrl);
    }
}
