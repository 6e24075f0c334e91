package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.Utils;
import com.fentetia.watchme.gson.Weather;
import com.fentetia.watchme.gson.Woeid;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;

/**
 * The weather picture on the watch: city, condition, temperature and the coming days of
 * AppConfig.defaultCity, loaded from the weather service on a WeatherLoaderThread.
 */
public class WeatherWidget extends FrameBuffer implements WatchWidget {
	private static final String TAG = "WeatherWidget";
	/**
	 * The weather service; the setting "weather_server" replaces it. It answers
	 * /places?q=city (Woeid) and /public/yql?q=query (Weather), both with format=json.
	 */
	public static final String DEFAULT_SERVER = "http://query.yahooapis.com/v1";
	public static final int ERROR_NETWORK = 1;
	public static final int ERROR_NO_DATA = 2;

	public Weather weather;
	public int errorCode;

	public WeatherWidget(int bank, int row, int mode) {
		super(bank, row, mode);
	}

	@Override
	public void refresh(Context context) {
		new WeatherLoaderThread(this, (byte) 0).start();
	}

	public void updateView(int[] data) {
		writeData(data);
	}

	/**
	 * Returns null and sets errorCode when the service can't be reached or knows no weather for
	 * the city.
	 */
	public Weather loadWeather() {
		String server = SettingsStore.getInstance().getString("weather_server");
		if (TextUtils.isEmpty(server)) {
			server = DEFAULT_SERVER;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("q", AppConfig.defaultCity);
		params.put("format", "json");
		try {
			String json = ask(server + "/places", params);
			Woeid woeid = Utils.createGson().fromJson(json, Woeid.class);
			if (woeid == null || woeid.placeInfo == null || woeid.placeInfo.places == null
					|| woeid.placeInfo.places.length == 0) {
				Log2.log(TAG, "no place for " + AppConfig.defaultCity);
				errorCode = ERROR_NO_DATA;
				return null;
			}
			params.put("q", "select * from weather.forecast where woeid="
					+ woeid.placeInfo.places[0].woeid + " and u='c'");
			json = ask(server + "/public/yql", params);
			Weather weather = Utils.createGson().fromJson(json, Weather.class);
			if (weather == null || weather.query == null || weather.query.results == null) {
				errorCode = ERROR_NO_DATA;
				return null;
			}
			return weather;
		} catch (JsonParseException e) {
			Log2.log(TAG, "bad answer: " + e);
			errorCode = ERROR_NO_DATA;
		} catch (Exception e) {
			Log2.log(TAG, "request failed: " + e);
			errorCode = ERROR_NETWORK;
		}
		return null;
	}

	/**
	 * The service's answer; no answer at all counts as a failed request.
	 */
	private static String ask(String url, HashMap<String, String> params) throws IOException {
		byte[] answer = AppConfig.request(url, params, null);
		if (answer == null || answer.length == 0) {
			throw new IOException("no answer from " + url);
		}
		return new String(answer);
	}

	@Override
	public int[] loadTertiary(Context context) {
		Weather.Query.Results.Channel.Item item = weather.query.results.channel.item;
		String[] names = context.getResources().getStringArray(R.array.weather_type);
		Bitmap bitmap = newPicture();
		Canvas canvas = new Canvas(bitmap);
		TextPaint paint = textPaint();
		Weather.Query.Results.Channel.Location location = weather.query.results.channel.location;
		String city = location != null && location.city != null ? location.city : AppConfig.defaultCity;
		Utils.drawEllipsizeText(city, canvas, paint, 0, 2, 144, 1);
		Utils.drawEllipsizeText(typeName(names, item.condition.code, item.condition.text), canvas, paint, 0, 24, 144, 1);
		paint.setTextSize(36);
		canvas.drawText(item.condition.temp + "°", 0, 88, paint);
		paint.setTextSize(14);
		// forecasts[0] is today: the next two lines are the coming days.
		for (int i = 1; item.forecasts != null && i < item.forecasts.length && i < 3; i++) {
			Weather.Query.Results.Channel.Item.ForecastWeather day = item.forecasts[i];
			Utils.drawEllipsizeText(day.low + "~" + day.high + "° " + typeName(names, day.code, day.text),
					canvas, paint, 0, 96 + (i - 1) * 24, 144, 1);
		}
		return pixelsOf(bitmap);
	}

	private static String typeName(String[] names, String code, String text) {
		try {
			return names[Integer.parseInt(code)];
		} catch (RuntimeException e) {
			return text;
		}
	}

	/**
	 * The picture shown instead of the weather: the city and what went wrong.
	 */
	public static int[] loadFallbackData(WeatherWidget widget, int errorCode, Context context) {
		Bitmap bitmap = newPicture();
		Canvas canvas = new Canvas(bitmap);
		TextPaint paint = textPaint();
		Utils.drawEllipsizeText(AppConfig.defaultCity, canvas, paint, 0, 2, 144, 1);
		String message = context.getString(errorCode == ERROR_NETWORK
				? R.string.txt_no_network_tips : R.string.module_weather_no_data);
		Utils.drawEllipsizeText(message, canvas, paint, 0, 48, 144, 4);
		return pixelsOf(bitmap);
	}
}
