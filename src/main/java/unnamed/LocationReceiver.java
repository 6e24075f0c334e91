package unnamed;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Hands the city of a location result on to the callback of its LocationHelper.
 */
final class LocationReceiver implements BDLocationListener {
	private LocationHelper helper;

	LocationReceiver(LocationHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onReceiveLocation(BDLocation location) {
		String city = location == null ? null : location.getCity();
		Log2.log("LocationHelper", "city:" + city);
		helper.callback.onCityNameReceived(city);
	}
}
