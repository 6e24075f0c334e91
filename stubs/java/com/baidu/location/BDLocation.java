package com.baidu.location;

/**
 * Stand-in for the location SDK (which can't be had here): the place a LocationClient found.
 * The city is null when none was found.
 */
public class BDLocation {
	private final String city;

	BDLocation(String city) {
		this.city = city;
	}

	/** The city as the SDK names it, with the trailing "市" (callers drop the last character). */
	public String getCity() {
		return city;
	}
}
