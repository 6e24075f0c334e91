/*
 * Holds the app-update details read from JSON, with the apk_url, apk_size, apk_ver and apk_disc
 * keys mapped to fields by SerializedName. Gson fills it by reflection, and the getters and
 * setters only expose the fields.
 */
package com.fentetia.watchme.gson;

import java.util.LinkedList;

import com.google.gson.annotations.SerializedName;

public class VersionModel {
	
	@SerializedName("apk_url")
	private String url;
	@SerializedName("apk_size")
	private String apkSize;
	@SerializedName("apk_ver")
	private String version;
	@SerializedName("apk_disc")
	private LinkedList apkDisc;
	
	public LinkedList getApkDisc() {
		return apkDisc;
	}
	public String getApkSize() {
		return apkSize;
	}
	public String getUrl() {
		return url;
	}
	public String getVersion() {
		return version;
	}
	public void setApkDisc(LinkedList apkDisc) {
		this.apkDisc = apkDisc;
	}
	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
