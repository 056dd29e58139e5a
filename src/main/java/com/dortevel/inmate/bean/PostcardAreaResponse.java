/*
 * Describes one saved postcard: identifiers, name, border id and URL, thumbnail, price, and the
 * front and back designs. Each side exists in two forms: the JSON keys "front" and "back" arrive
 * as strings, and separate typed PostcardTemplateData fields hold the parsed designs. The class is
 * Parcelable; writeToParcel and the Parcel constructor move all eleven fields in one fixed order.
 * getPostcardBorder derives a PostCardBorder from the border fields.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PostcardAreaResponse implements Parcelable {

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("postCard_id")
    private String postcardId;

    @SerializedName("postcard_name")
    private String postcardName;

    @SerializedName("border_id")
    private String borderId;

    @SerializedName("border_url")
    private String borderUrl;

    @SerializedName("postcard_thumbnail")
    private String postcardThumbnail;

    /**
     * Raw text of the front design as sent under "front"; nothing in this class converts it into
     * postcardFrontTemplateData.
     */
    @SerializedName("front")
    private String postcardFrontTemplateDataString;

    @SerializedName("back")
    private String postcardBackTemplateDataString;

	@SerializedName("price")
	private String price;

    private PostcardTemplateData postcardFrontTemplateData;

    private PostcardTemplateData postcardBackTemplateData;

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Restores nine strings, with price last, then the two nested templates, exactly as
	 * writeToParcel writes them. If one side's order changes without the other, values land in the
	 * wrong fields.
	 */
	protected PostcardAreaResponse(Parcel in) {
        uuid=in.readString();
        postcardId=in.readString();
        postcardName=in.readString();
        borderId=in.readString();
        borderUrl=in.readString();
        postcardThumbnail=in.readString();
        postcardFrontTemplateDataString=in.readString();
        postcardBackTemplateDataString=in.readString();
		price=in.readString();
        postcardFrontTemplateData=in.readParcelable(PostcardTemplateData.class
                .getClassLoader());
        postcardBackTemplateData=in.readParcelable(PostcardTemplateData.class
                .getClassLoader());
    }

    /**
     * Required by Android's Parcelable contract; builds instances through the Parcel constructor.
     */
    public static final Creator<PostcardAreaResponse> CREATOR = new Creator<PostcardAreaResponse>() {
        @Override
        public PostcardAreaResponse createFromParcel(Parcel source) {
            return new PostcardAreaResponse(source);
        }

        @Override
        public PostcardAreaResponse[] newArray(int size) {
            return new PostcardAreaResponse[size];
        }
    };

    public String getBorderUrl() {
        return borderUrl;
    }

    public void setBorderUrl(String borderUrl) {
        this.borderUrl = borderUrl;
    }

    public void setPostcardFrontTemplateDataString(String postcardFrontTemplateDataString) {
        this.postcardFrontTemplateDataString = postcardFrontTemplateDataString;
    }

    public void setPostcardBackTemplateDataString(
            String postcardBackTemplateDataString) {
        this.postcardBackTemplateDataString = postcardBackTemplateDataString;
    }

    public void setPostcardFrontTemplateData(
            PostcardTemplateData postcardFrontTemplateData) {
        this.postcardFrontTemplateData = postcardFrontTemplateData;
    }

    public void setPostcardBackTemplateData(
            PostcardTemplateData postcardBackTemplateData) {
        this.postcardBackTemplateData = postcardBackTemplateData;
    }

    public String getPostcardFrontTemplateDataString() {
        return postcardFrontTemplateDataString;
    }

    public String getPostcardBackTemplateDataString() {
        return postcardBackTemplateDataString;
    }

    public PostcardTemplateData getPostcardFrontTemplateData() {
        return postcardFrontTemplateData;
    }

    public PostcardTemplateData getPostcardBackTemplateData() {
        return postcardBackTemplateData;
    }

    public PostcardAreaResponse() {
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPostcardId(String postcardId) {
        this.postcardId = postcardId;
    }

    public void setPostcardName(String postcardName) {
        this.postcardName = postcardName;
    }

    public void setBorderId(String borderId) {
        this.borderId = borderId;
    }

    public void setPostcardThumbnail(String postcardThumbnail) {
        this.postcardThumbnail = postcardThumbnail;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPostcardId() {
        return postcardId;
    }

    public String getPostcardName() {
        return postcardName;
    }

    public String getBorderId() {
        return borderId;
    }

    public String getPostcardThumbnail() {
        return postcardThumbnail;
    }

    /**
     * Builds a new PostCardBorder holding only the id and the URL, so its name and dimension stay
     * null. The id comes from the text in borderId, so "12" becomes 12. Null or non-numeric text
     * makes Integer.parseInt throw NumberFormatException.
     */
    public PostCardBorder getPostcardBorder() {
        PostCardBorder postCardBorder = new PostCardBorder();

        postCardBorder.setId(Integer.parseInt(borderId));
        postCardBorder.setBorderUrl(borderUrl);

        return postCardBorder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the wire format the Parcel constructor depends on. The nested templates
     * are written with their class names, and null ones come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(postcardId);
        dest.writeString(postcardName);
        dest.writeString(borderId);
        dest.writeString(borderUrl);
        dest.writeString(postcardThumbnail);
        dest.writeString(postcardFrontTemplateDataString);
        dest.writeString(postcardBackTemplateDataString);
		dest.writeString(price);
		dest.writeParcelable(postcardFrontTemplateData, flags);
        dest.writeParcelable(postcardBackTemplateData, flags);
    }

}
