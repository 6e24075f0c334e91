/*
 * Handles location results for the settings screen. Message 1 carries a city name, which is saved
 * as default_city; message 2 reports failure. Both refresh the weather widget, and any other what
 * value is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.SettingsActivity;
import com.fentetia.watchme.gson.PinYin;
import com.fentetia.watchme.gson.StringUtil;
import com.fentetia.watchme.gson.Utils;

public final class GeoResultHandler extends Handler {

	public GeoResultHandler(SettingsActivity activity) {
		
		this.activity = activity;
	}
	
	private SettingsActivity activity = null;

	public final void handleMessage(Message msg)
	{
		switch(msg.what) {
		case 1:
			String city = (String) msg.obj;
			
			Utils.showToast(R.string.module_weather_choose_city_position_successful);
			
			String language = StringUtil.defaultCountry();
			
			/** 非中文语言时，城市名转为拼音 */
			if(!language.equals("CN") && !language.equals("TW")) {
				// The name is kept as it is only for the CN and TW country codes; for any other
				// code, such as US, it is converted with PinYin.cn2Spell before saving.
				city = PinYin.cn2Spell(city);
			}
			SettingsStore.getInstance().putString("default_city", city);
			
			Log2.log("SettingsActivity", "GEO_SUCCESSFUL");
			SettingsActivity.refreshWeatherWidget(this.activity);
			
			break;
		case 2:
			
			Log2.log("SettingsActivity", "GEO_FAILED");
			
			SettingsActivity.refreshWeatherWidget(this.activity);
			
			Utils.showToast(R.string.module_weather_choose_city_position_failed);
			break;
		}
	}
}
