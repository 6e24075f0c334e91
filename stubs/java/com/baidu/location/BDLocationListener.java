package com.baidu.location;

/**
 * Stand-in for the location SDK (which can't be had here): the listener a LocationClient calls
 * back with the place found.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
