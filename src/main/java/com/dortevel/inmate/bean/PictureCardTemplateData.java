/*
 * Carries the parts of a picture-card template: main image, message, address, stickers, movable
 * texts and movable images. Gson fills them from the matching JSON keys, or setters fill them in
 * code. It implements Parcelable so the whole set can travel between Android components inside a
 * Parcel. writeToParcel and the Parcel constructor handle the six fields in one fixed order, and
 * CREATOR builds instances through that constructor.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PictureCardTemplateData implements Parcelable{

	@SerializedName("image")
	private LayoutImageResponse layoutImageResponse;

	@SerializedName("message")
	private LayoutMessageResponse layoutMessageResponse;

	@SerializedName("address")
	private Address address;
	
	@SerializedName("stickers")
	private LayoutStickersResponse layoutStickersResponse;
	
	@SerializedName("movable_texts")
	private LayoutMovableTextsResponse layoutMovableTextsResponse;
	
	@SerializedName("movable_images")
	private LayoutMovableImagesResponse layoutMovableImagesResponse;

	public void setLayoutImageResponse(LayoutImageResponse layoutImageResponse) {
		this.layoutImageResponse = layoutImageResponse;
	}

	public void setLayoutMessageResponse(
			LayoutMessageResponse layoutMessageResponse) {
		this.layoutMessageResponse = layoutMessageResponse;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public LayoutImageResponse getLayoutImageResponse() {
		return layoutImageResponse;
	}

	public LayoutMessageResponse getLayoutMessageResponse() {
		return layoutMessageResponse;
	}

	public Address getAddress() {
		return address;
	}

	public LayoutStickersResponse getLayoutStickersResponse() {
		return layoutStickersResponse;
	}

	public void setLayoutStickersResponse(
			LayoutStickersResponse layoutStickersResponse) {
		this.layoutStickersResponse = layoutStickersResponse;
	}

	public LayoutMovableTextsResponse getLayoutMovableTextsResponse() {
		return layoutMovableTextsResponse;
	}

	public void setLayoutMovableTextsResponse(
			LayoutMovableTextsResponse layoutMovableTextsResponse) {
		this.layoutMovableTextsResponse = layoutMovableTextsResponse;
	}

	public LayoutMovableImagesResponse getLayoutMovableImagesResponse() {
		return layoutMovableImagesResponse;
	}

	public void setLayoutMovableImagesResponse(
			LayoutMovableImagesResponse layoutMovableImagesResponse) {
		this.layoutMovableImagesResponse = layoutMovableImagesResponse;
	}

	public PictureCardTemplateData() {
	}
	
	/**
	 * Rebuilds an instance from a Parcel. The reads must follow writeToParcel's exact order, since
	 * a Parcel holds values by position, not by name.
	 */
	protected PictureCardTemplateData(Parcel in) {
		layoutImageResponse=in.readParcelable(LayoutImageResponse.class.getClassLoader());
		layoutMessageResponse=in.readParcelable(LayoutMessageResponse.class.getClassLoader());
		address=in.readParcelable(Address.class.getClassLoader());
		layoutStickersResponse=in.readParcelable(LayoutStickersResponse.class.getClassLoader());
		layoutMovableTextsResponse=in.readParcelable(LayoutStickersResponse.class.getClassLoader());
		layoutMovableImagesResponse=in.readParcelable(LayoutStickersResponse.class.getClassLoader());

	}
	
	/**
	 * Android looks up this static field by name to recreate instances; newArray only allocates an
	 * empty array of the given size.
	 */
	public static final Creator<PictureCardTemplateData> CREATOR = new Creator<PictureCardTemplateData>() {
		@Override 
		public PictureCardTemplateData createFromParcel(Parcel source) {
			return new PictureCardTemplateData(source);
		}

		@Override
		public PictureCardTemplateData[] newArray(int size) {
			return new PictureCardTemplateData[size];
		}
	};
	
	@Override
	public int describeContents() {
		// Zero means no file descriptors or other special objects are flagged in the contents.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each nested part is written together with its class name, so a null part is recorded too
		// and comes back as null. The order here defines the order the constructor reads.
		dest.writeParcelable(layoutImageResponse, flags);
		dest.writeParcelable(layoutMessageResponse, flags);
		dest.writeParcelable(address, flags);
		dest.writeParcelable(layoutStickersResponse, flags);
		dest.writeParcelable(layoutMovableTextsResponse, flags);
		dest.writeParcelable(layoutMovableImagesResponse, flags);
		
	}
}
