package com.baidu.location;

/**
 * Stand-in for the location SDK (which can't be had here): the request options. Only openGps
 * has an effect here (the GPS provider is asked as well); the others are kept for the callers.
 */
public class LocationClientOption {
	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setServiceName(String serviceName) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void disableCache(boolean disable) {
	}
}
