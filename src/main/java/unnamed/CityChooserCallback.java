package unnamed;

/**
 * Told the city that LocationHelper.startLocation found: null or empty when none was found.
 */
public interface CityChooserCallback {
	void onCityNameReceived(String cityName);
}
