/*
 * Gson target for the data of a policy reply: a result string, a message and a nested Policy, all
 * exposed read-only.
 */
package com.dortevel.inmate.bean;

import com.google.gson.annotations.SerializedName;

public class PolicyData {

	@SerializedName("result")
	private String result;

	@SerializedName("message")
	private String message;

	@SerializedName("policy")
	private Policy policy;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public Policy getPolicy() {
		return policy;
	}
}
