/*
 * Plain bean for one time zone entry, filled through setters and serialized by Gson inside the
 * world clock JSON. zoneDisplayName, zoneOffSet and daylight appear as name, offset and dst, while
 * zoneId, zoneGMT and zoneIndex keep their field names.
 */
package com.fentetia.watchme.gson;

import com.google.gson.annotations.SerializedName;

public class TimeZoneModel {
	
	private String zoneId;
	
	@SerializedName("name")
	private String zoneDisplayName;
	
	@SerializedName("offset")
	private String zoneOffSet;
	
	private String zoneGMT;
	
	@SerializedName("dst")
	private int daylight;
	
	/**
	 * transient makes Gson skip this field on both write and read, so the "select" name never
	 * appears in the JSON.
	 */
	@SerializedName("select")
	private transient int zoneSelected;
	
	private String zoneIndex;

	public int getDaylight() {
		return daylight;
	}

	public String getZoneDisplayName() {
		return zoneDisplayName;
	}

	public String getZoneGMT() {
		return zoneGMT;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getZoneIndex() {
		return zoneIndex;
	}

	public String getZoneOffSet() {
		return zoneOffSet;
	}

	public int getZoneSelected() {
		return zoneSelected;
	}

	public void setDaylight(int daylight) {
		this.daylight = daylight;
	}

	public void setZoneDisplayName(String zoneDisplayName) {
		this.zoneDisplayName = zoneDisplayName;
	}

	public void setZoneGMT(String zoneGMT) {
		this.zoneGMT = zoneGMT;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setZoneIndex(String zoneIndex) {
		this.zoneIndex = zoneIndex;
	}

	public void setZoneOffSet(String zoneOffSet) {
		this.zoneOffSet = zoneOffSet;
	}

	public void setZoneSelected(int zoneSelected) {
		this.zoneSelected = zoneSelected;
	}
}
