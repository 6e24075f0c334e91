/*
 * Thread that loads weather into its widget, then builds display data from it, or fallback data
 * from the widget's error code if nothing loaded, and passes that data to the widget's view
 * update.
 */
package unnamed;

import android.os.Looper;

import com.fentetia.watchme.core.WatchMeApplication;

/**
 * 获取天气信息线程
 *
 */
final class WeatherLoaderThread extends Thread {

	private WeatherWidget updater;

	private WeatherLoaderThread(WeatherWidget widget) {
		super();
		updater = widget;
	}

	WeatherLoaderThread(WeatherWidget widget, byte ignored) {
		this(widget);
	}

	@Override
	public final void run() {
		// The looper is prepared first and loop() runs last, so the thread keeps handling messages
		// after the update instead of ending.
		Looper.prepare();
		Log2.log("WeatherWidget", "开始加载天气---");
		updater.weather = updater.loadWeather();
		Log2.log("WeatherWidget", "加载天气完毕---");
		int[] data = null;
		if (updater.weather == null) {
			data = WeatherWidget.loadFallbackData(updater, updater.errorCode, WatchMeApplication.appContext);
		} else {
			data = updater.loadData(WatchMeApplication.appContext);
		}
		Log2.log("WeatherWidget", "data--" + data);
		updater.updateView(data);
		Looper.loop();
	}
}
