/*
 * Keeps the "data" part of a policy reply as a raw JSON tree, converted to PolicyData only when
 * getPolicyData is called.
 */
package com.dortevel.inmate.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class PolicyResponse {

	@SerializedName("response")
	private Response response;

	@SerializedName("data")
	private JsonElement policyDataJson;

	private PolicyData policyData;

	public Response getResponse() {
		return response;
	}

	public JsonElement getPolicyDataJson() {
		return policyDataJson;
	}

	/**
	 * Re-parses on every call; returns null when "data" was missing.
	 */
	public PolicyData getPolicyData() {
		return policyData = new Gson().fromJson(policyDataJson,
				PolicyData.class);
	}

}
