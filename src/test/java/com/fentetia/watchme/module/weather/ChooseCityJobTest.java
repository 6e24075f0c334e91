package com.fentetia.watchme.module.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.SettingsActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppConfig;
import unnamed.SettingsStore;

/** Job 5: the weather city chosen from the hot cities, typed, or located, as the settings screen stores it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChooseCityJobTest.FedGeocoder.class)
public class ChooseCityJobTest {

	/** Robolectric's geocoder shadow is fed per instance; the location SDK stand-in makes its own. */
	@Implements(Geocoder.class)
	public static class FedGeocoder {
		static List<Address> answer = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return answer;
		}
	}

	private SettingsActivity settings;
	private Intent cityRequest;

	@Before
	public void setUp() {
		FedGeocoder.answer = new ArrayList<>();
		SettingsStore.getInstance().putString("weather_server", "http://127.0.0.1:1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private ChooseCityActivity openCityScreen() {
		settings.findViewById(R.id.choose_city_btn).performClick();
		cityRequest = shadowOf(settings).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ChooseCityActivity.class, cityRequest).setup().get();
	}

	private void returnToSettings(Activity city) {
		assertTrue(city.isFinishing());
		shadowOf(settings).receiveResult(cityRequest, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
	}

	private String shownCity() {
		return ((TextView) settings.findViewById(R.id.choose_city_btn).findViewById(R.id.summary)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
	}

	@Test
	public void hotOrTypedCityIsStoredAndShown() throws Exception {
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ChooseCityActivity city = openCityScreen();
		((GridView) city.findViewById(R.id.top_cities)).performItemClick(null, 2, 2);
		assertEquals("上海", shadowOf(city).getResultIntent().getStringExtra("cityName"));
		returnToSettings(city);
		assertEquals("Shanghai", AppConfig.defaultCity);
		assertEquals("Shanghai", shownCity());

		city = openCityScreen();
		AutoCompleteTextView input = city.findViewById(R.id.city_txt);
		input.setText("杭");
		waitFor(() -> input.getAdapter().getCount() == 1);
		input.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		input.onCommitCompletion(new CompletionInfo(0, 0, null));
		city.findViewById(R.id.ok_btn).performClick();
		assertEquals("杭州", shadowOf(city).getResultIntent().getStringExtra("cityName"));
		returnToSettings(city);
		assertEquals("Hangzhou", shownCity());
	}

	@Test
	public void locatedCityIsStoredAtStartAndByLocateMe() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(114.06);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setLocality("深圳");
		FedGeocoder.answer.add(address);

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		waitFor(() -> "Shenzhen".equals(AppConfig.defaultCity));
		assertEquals("Shenzhen", shownCity());

		SettingsStore.getInstance().putString("default_city", "北京");
		ChooseCityActivity city = openCityScreen();
		((GridView) city.findViewById(R.id.top_cities)).performItemClick(null, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(city::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		returnToSettings(city);
		assertEquals("Shenzhen", shownCity());
	}

	@Test
	public void emptyEntryNoNetworkAndNoLocationAreRefused() throws Exception {
		ChooseCityActivity city = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		((TextView) city.findViewById(R.id.city_txt)).setText("  ");
		city.findViewById(R.id.ok_btn).performClick();
		assertEquals(city.getString(R.string.module_weather_choose_city_entry_empty), toast());

		GridView grid = city.findViewById(R.id.top_cities);
		grid.performItemClick(null, 0, 0);
		waitFor(() -> toast().equals(city.getString(R.string.module_weather_choose_city_position_failed)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowDialog.reset();
		shadowOf((ConnectivityManager) city.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		grid.performItemClick(null, 0, 0);
		assertEquals(city.getString(R.string.txt_no_network_tips), toast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertFalse(city.isFinishing());
	}
}
