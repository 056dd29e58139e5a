/*
 * Maps a reply's "response" part directly and keeps "data" as a raw JSON tree, which
 * getPictureCardLayoutData turns into typed data on request.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class PictureCardLayoutResponse {

	@SerializedName("response")
	private Response response;

	@SerializedName("data")
	private JsonElement pictureCardLayoutDataJson;

	private PictureCardLayoutData pictureCardLayoutData;

	public Response getResponse() {
		return response;
	}

	public JsonElement getPictureCardLayoutDataJson() {
		return pictureCardLayoutDataJson;
	}

	/**
	 * Each call parses the stored tree again and returns a fresh object, overwriting the field;
	 * the result is null when "data" was absent.
	 */
	public PictureCardLayoutData getPictureCardLayoutData() {
		return pictureCardLayoutData = new Gson().fromJson(
				pictureCardLayoutDataJson, PictureCardLayoutData.class);
	}

}
