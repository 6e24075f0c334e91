/*
 * Opens ChooseCityActivity from SettingsActivity's choose_city_btn under Robolectric and hands its
 * result back. Each test checks the city shown in that button's summary and stored in
 * AppConfig.defaultCity. A city comes from the hot-city grid, from the typed auto-complete field
 * or from location; for location, FedGeocoder answers every reverse lookup with the list that
 * setUp resets. setUp also points weather_server at a loopback port and grants fine location.
 * tearDown waits for the weather loader threads before clearing the write queue, so their frames
 * cannot reach the next test.
 */
package com.fentetia.watchme.module.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.widget.*;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.SettingsActivity;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import unnamed.AppConfig;
import unnamed.BtConnectionManager;
import unnamed.Frames;
import unnamed.SettingsStore;

/** The weather city picked, typed or located reaches the settings screen as default_city. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChooseCityJobTest.FedGeocoder.class)
public class ChooseCityJobTest {

	/** Robolectric's geocoder shadow is fed per instance, and the location stand-in makes its own. */
	@Implements(Geocoder.class)
	public static class FedGeocoder {
		/**
		 * Static, so every Geocoder the code creates returns the same list, and a test fills it
		 * before the lookup runs.
		 */
		static List<Address> answer;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			return answer;
		}
	}

	private SettingsActivity settings;
	private Intent request;

	@Before
	public void setUp() {
		FedGeocoder.answer = new ArrayList<>();
		// Weather requests go to port 1 on the loopback address rather than to an outside server.
		SettingsStore.getInstance().putString("weather_server", "http://127.0.0.1:1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void tearDown() throws InterruptedException {
		Frames.awaitWeather();
		BtConnectionManager.writeQueue.clear();
	}

	/**
	 * Runs up to 300 rounds of a 10 ms sleep plus main-looper idling, about 3 s, so that results
	 * from background threads get delivered; the test fails if done is still false after that.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private ChooseCityActivity open() {
		settings.findViewById(R.id.choose_city_btn).performClick();
		// The settings screen starts the chooser for a result, and the intent is kept so that back
		// can answer the same request.
		request = shadowOf(settings).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ChooseCityActivity.class, request).setup().get();
	}

	private String back(ChooseCityActivity city) {
		assertTrue(city.isFinishing());
		// Hands the chooser's result code and intent to the settings screen, which updates the
		// summary that is read below.
		shadowOf(settings).receiveResult(request, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		return ((TextView) settings.findViewById(R.id.choose_city_btn).findViewById(R.id.summary)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
	}

	@Test
	public void hotOrTypedCityIsStoredAndShown() throws Exception {
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ChooseCityActivity city = open();
		((GridView) city.findViewById(R.id.top_cities)).performItemClick(null, 2, 2);
		assertEquals("Shanghai", back(city));
		assertEquals("Shanghai", AppConfig.defaultCity);

		city = open();
		AutoCompleteTextView input = city.findViewById(R.id.city_txt);
		// The match for the typed character arrives off the main thread. waitFor holds until the
		// adapter has exactly one match, which is then committed as completion 0 and confirmed
		// with ok_btn.
		input.setText("杭");
		waitFor(() -> input.getAdapter().getCount() == 1);
		input.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		input.onCommitCompletion(new CompletionInfo(0, 0, null));
		city.findViewById(R.id.ok_btn).performClick();
		assertEquals("Hangzhou", back(city));
	}

	@Test
	public void locatedCityIsStoredAtStartAndByLocateMe() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setLocality("深圳");
		FedGeocoder.answer.add(address);

		// With a last known location and a geocoded locality, starting the settings screen stores
		// the located city by itself, under its English name.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		waitFor(() -> "Shenzhen".equals(AppConfig.defaultCity));

		// Overwriting default_city shows that the later Shenzhen comes from the locate cell at
		// position 0, not from the start-up lookup.
		SettingsStore.getInstance().putString("default_city", "Beijing");
		ChooseCityActivity city = open();
		((GridView) city.findViewById(R.id.top_cities)).performItemClick(null, 0, 0);
		// A dialog shows while locating and is gone once the chooser finishes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(city::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Shenzhen", back(city));
	}

	@Test
	public void emptyEntryNoLocationAndNoNetworkAreRefused() throws Exception {
		// Built without a request intent, since only refusals are checked and no result is read.
		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		((TextView) city.findViewById(R.id.city_txt)).setText("  ");
		city.findViewById(R.id.ok_btn).performClick();
		assertEquals(city.getString(R.string.module_weather_choose_city_entry_empty), toast());

		GridView grid = city.findViewById(R.id.top_cities);
		grid.performItemClick(null, 0, 0);
		// This test sets no last known location, so locating ends with the failure toast and the
		// dialog is dismissed.
		waitFor(() -> toast().equals(city.getString(R.string.module_weather_choose_city_position_failed)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Resetting the dialog shadow lets the null check below show that, with no active network,
		// no dialog opens at all.
		ShadowDialog.reset();
		shadowOf((ConnectivityManager) city.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		grid.performItemClick(null, 0, 0);
		assertEquals(city.getString(R.string.txt_no_network_tips), toast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(city.isFinishing());
	}
}
