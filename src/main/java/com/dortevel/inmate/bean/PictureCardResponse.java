/*
 * Keeps a reply's "data" as an untyped JSON tree so it can be read raw or converted later into
 * PictureCardData.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class PictureCardResponse {

	@SerializedName("response")
	private Response response;

	@SerializedName("data")
	private JsonElement pictureCardDataJson;

	private PictureCardData pictureCardData;

	public Response getResponse() {
		return response;
	}

	public JsonElement getPictureCardDataJson() {
		return pictureCardDataJson;
	}

	/**
	 * Each call runs a new Gson conversion and replaces the stored field; absent "data" gives
	 * null.
	 */
	public PictureCardData getPictureCardData() {
		return pictureCardData = new Gson().fromJson(pictureCardDataJson,
				PictureCardData.class);
	}

}
