package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the location SDK (which can't be had here). start() locates the phone once, on
 * its own thread, with the platform's LocationManager (last known location) and Geocoder (the
 * city of it), and calls each registered listener back; the city is null when none was found.
 */
public class LocationClient {
	private final Context context;
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				listener.onReceiveLocation(new BDLocation(findCity()));
			}
		}).start();
	}

	private String findCity() {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null && option.openGps) {
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null) {
				return null;
			}
			List<Address> addresses = new Geocoder(context, Locale.CHINA)
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
				return null;
			}
			// The SDK names a city with its trailing "市".
			String city = addresses.get(0).getLocality();
			return city.endsWith("市") ? city : city + "市";
		} catch (Exception e) {
			// No permission, no provider or no geocoder: nothing found.
			return null;
		}
	}
}
