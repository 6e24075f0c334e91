package unnamed;

import android.os.Handler;
import android.os.Message;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.Utils;
import com.fentetia.watchme.module.weather.ChooseCityActivity;

/**
 * Result of the location lookup in ChooseCityActivity: what 1 closes the screen with the city in
 * obj, what 2 tells that no city was found.
 */
public final class CityChooseHandler extends Handler {
	private ChooseCityActivity activity;

	public CityChooseHandler(ChooseCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			ChooseCityActivity.dismissProgressDialog(activity);
			ChooseCityActivity.returnCityName(activity, (String) msg.obj);
			break;
		case 2:
			ChooseCityActivity.dismissProgressDialog(activity);
			Utils.showToast(R.string.module_weather_choose_city_position_failed);
			break;
		}
	}
}
