/*
 * Turns the location lookup's result into a stored setting and a UI update, on the thread the
 * handler was created on. A found city is confirmed with a toast and stored under default_city. It
 * goes through PinYin.cn2Spell first unless the default country is CN or TW, and the weather
 * widget is then rebuilt. A failure rebuilds the widget and shows a failure toast.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.PinYin;
import com.fentetia.watchme.gson.StringUtil;
import com.fentetia.watchme.gson.Utils;

/**
 * Handles the result of SettingsFragment.onCityNameReceived: what 1 carries the city name in obj, and
 * what 2 means no city was found.
 */
final class FragmentGeoResultHandler extends Handler {
    /**
     * Only passed to SettingsFragment.updateWeatherWidget, which reads its context.
     */
    private SettingsFragment fragment;

    FragmentGeoResultHandler(SettingsFragment settingsFragment) {
        super();
        fragment = settingsFragment;
    }

    private static final String TAG = "SettingsFragment";

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            String cityName = (String) msg.obj;
            Utils.showToast(R.string.module_weather_choose_city_position_successful);
            String city = cityName;
            if (!StringUtil.defaultCountry().equals("CN")
                && !StringUtil.defaultCountry().equals("TW")) {
                city = PinYin.cn2Spell(city);
            }
            SettingsStore.getInstance().putString("default_city", city);
            Log2.log(TAG, "GEO_SUCCESSFUL");
            SettingsFragment.updateWeatherWidget(fragment);
            break;

        case 2:
            Log2.log(TAG, "GEO_FAILED");
            SettingsFragment.updateWeatherWidget(fragment);
            Utils.showToast(R.string.module_weather_choose_city_position_failed);
            break;

        default:
            break;
        }
    }
}
