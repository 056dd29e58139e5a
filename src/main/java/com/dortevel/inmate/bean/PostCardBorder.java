/*
 * Describes one postcard border: numeric id, name, image URL and dimension text. It is loaded by
 * Gson or built by hand, and it is Parcelable so it can be passed between Android components.
 */
package com.dortevel.inmate.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PostCardBorder implements Parcelable{

	@SerializedName("id")
	private int id;

	@SerializedName("border_name")
	private String borderName;

	@SerializedName("border_url")
	private String borderUrl;

	@SerializedName("dimension")
	private  String dimension;

	public PostCardBorder() {
	}

	/**
	 * Reads the int id first, then the three strings, in the same order writeToParcel writes them;
	 * changing one side alone scrambles the values.
	 */
	protected PostCardBorder(Parcel in) {
		id=in.readInt();
		borderName=in.readString();
		borderUrl=in.readString();
		dimension=in.readString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBorderName() {
		return borderName;
	}

	public void setBorderName(String borderName) {
		this.borderName = borderName;
	}

	public String getBorderUrl() {
		return borderUrl;
	}

	public void setBorderUrl(String borderUrl) {
		this.borderUrl = borderUrl;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(borderName);
		dest.writeString(borderUrl);
		dest.writeString(dimension);
	}

	/**
	 * Android's Parcelable contract requires this public static field; it recreates borders
	 * through the Parcel constructor.
	 */
	public static final Creator<PostCardBorder> CREATOR = new Creator<PostCardBorder>() {
		@Override
		public PostCardBorder createFromParcel(Parcel source) {
			return new PostCardBorder(source);
		}

		@Override
		public PostCardBorder[] newArray(int size) {
			return new PostCardBorder[size];
		}
	};
}
