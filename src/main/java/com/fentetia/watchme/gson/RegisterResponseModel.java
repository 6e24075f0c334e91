/*
 * Registration reply model; with no SerializedName annotations, Gson matches its package-private
 * fields to JSON keys named exactly RegisterResult and FailReason.
 */
package com.fentetia.watchme.gson;

public class RegisterResponseModel {
	String RegisterResult;
	String FailReason;
	public String getRegisterResult() {
		return RegisterResult;
	}
	public String getFailReason() {
		return FailReason;
	}
	public void setRegisterResult(String registerResult) {
		RegisterResult = registerResult;
	}
	public void setFailReason(String failReason) {
		FailReason = failReason;
	}
	
	
}
