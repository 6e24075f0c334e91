/*
 * Checks the 144x144 one-bit pictures the phone sends to the watch: weather on canvas 1 and
 * calendar on canvas 2. picture() rebuilds a picture from the outgoing queue by draining type-18
 * frames, keeping those whose byte 5 matches the canvas and appending their row data until 144
 * rows of 18 bytes have arrived. dark() then reports whether any pixel is set in a band of rows.
 * Each test uses a StandInServer as the weather service, and the write queue is cleared before and
 * after so that frames from other tests do not mix in. Native graphics mode makes drawn text
 * produce real pixels.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.fentetia.watchme.SettingsActivity;
import com.fentetia.watchme.module.weather.WeatherWidgetManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.StandInServer;

/** Weather and calendar pictures on the watch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherPicturesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0, null);
		SettingsStore.getInstance().putString("weather_server", server.url());
		BtConnectionManager.writeQueue.clear();
	}

	@After
	public void tearDown() {
		server.stop();
		MonitorManager.stop();
		BtConnectionManager.writeQueue.clear();
	}

	/** The 144x144 picture (18 bytes a row, bit set = dark) sent to canvas app, once all rows came. */
	private static byte[] picture(int app) throws InterruptedException {
		ByteArrayOutputStream rows = new ByteArrayOutputStream();
		// The loop runs at most 250 rounds of 20 ms. Each round idles the main looper so that
		// pending drawing and sending run, then takes every frame queued so far.
		for (int i = 0; i < 250 && rows.size() < 144 * 18; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (byte[] frame : Frames.ofType(Frames.drain(), 18)) {
				if (frame[5] == app) {
					// Row data sits between a 14-byte head and a 2-byte tail of each frame.
					rows.write(frame, 14, frame.length - 16);
				}
			}
			Thread.sleep(20);
		}
		// The picture must be exactly 2592 bytes, so extra rows fail as well as missing ones.
		assertEquals(144 * 18, rows.size());
		return rows.toByteArray();
	}

	private static boolean dark(byte[] picture, int top, int bottom) {
		// The range runs from row top inclusive to row bottom exclusive, 18 bytes per row; for
		// example, row 70 starts at byte 1260.
		for (int i = top * 18; i < bottom * 18; i++) {
			if (picture[i] != 0) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void choosingCitySendsWeatherPicture() throws Exception {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Frames.drain();
		// Request code 1 with RESULT_OK and a cityName extra, as a city picker would return it.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("cityName", "北京"));
		byte[] picture = picture(1);
		// temperature (36 px, baseline 88) and the two coming days below it
		assertTrue(dark(picture, 70, 88));
		assertTrue(dark(picture, 98, 112));
		assertTrue(dark(picture, 122, 136));
	}

	@Test
	public void unknownCityAndNoServiceGiveFallback() throws Exception {
		AppConfig.defaultCity = "Atlantis";
		new WeatherWidget(1, 0, 2).refresh(app);
		// An unknown city must produce the no-data fallback. The expected bytes come from the same
		// loadFallbackData and packBitmask calls, so the sent picture must match byte for byte.
		assertArrayEquals(ProtocolHelper.packBitmask(
				WeatherWidget.loadFallbackData(null, WeatherWidget.ERROR_NO_DATA, app)), picture(1));
		// With the server stopped, a known city gives the network-error fallback instead.
		server.stop();
		AppConfig.defaultCity = "Shanghai";
		new WeatherWidget(1, 0, 2).refresh(app);
		assertArrayEquals(ProtocolHelper.packBitmask(
				WeatherWidget.loadFallbackData(null, WeatherWidget.ERROR_NETWORK, app)), picture(1));
	}

	/** The one alarm that broadcasts ActionWeatherEvent. */
	private ShadowAlarmManager.ScheduledAlarm weatherAlarm() {
		List<ShadowAlarmManager.ScheduledAlarm> weather = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService("alarm")).getScheduledAlarms()) {
			if ("ActionWeatherEvent".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				weather.add(alarm);
			}
		}
		// Exactly one such alarm may exist, so a repeated start that scheduled a second alarm
		// fails here.
		assertEquals(1, weather.size());
		return weather.get(0);
	}

	@Test
	public void connectStartsTwoHourAlarmOnce() throws Exception {
		MonitorManager.start(app);
		// Connecting sends a weather picture with the two coming days drawn.
		assertTrue(dark(picture(1), 98, 136));
		ShadowAlarmManager.ScheduledAlarm alarm = weatherAlarm();
		// The alarm repeats every two hours, which is 7,200,000 ms.
		assertEquals(2 * 3600 * 1000L, alarm.interval);
		// the alarm's broadcast refreshes the picture and leaves the alarm as it was
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		app.sendBroadcast(new Intent("ActionWeatherEvent"));
		assertTrue(dark(picture(1), 98, 136));
		// An unchanged trigger time shows that the broadcast refreshed the picture without
		// rescheduling the alarm.
		assertEquals(alarm.triggerAtTime, weatherAlarm().triggerAtTime);
	}

	@Test
	public void calendarPictureShowsEventsOrNone() throws Exception {
		BtConnectionManager.updateCalendarWidget(app);
		byte[] none = picture(2);
		// Without a calendar provider, the top 46 rows stay blank and something is drawn in rows
		// 48 to 66.
		assertFalse(dark(none, 0, 46));
		assertTrue(dark(none, 48, 66));
		// The provider answers every query with one event that starts an hour from now and lasts
		// an hour.
		ShadowContentResolver.registerProviderInternal("com.android.calendar", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				MatrixCursor events = new MatrixCursor(new String[] { "dtstart", "dtend", "title", "eventLocation" });
				long start = System.currentTimeMillis() + 3600000;
				events.addRow(new Object[] { start, start + 3600000, "Team meeting", "Room 1" });
				return events;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues v) {
				return null;
			}

			public int delete(Uri uri, String s, String[] a) {
				return 0;
			}

			public int update(Uri uri, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
		BtConnectionManager.updateCalendarWidget(app);
		byte[] events = picture(2);
		// With the event, drawing appears near the top in two bands.
		assertTrue(dark(events, 2, 20));
		assertTrue(dark(events, 24, 44));
	}
}
