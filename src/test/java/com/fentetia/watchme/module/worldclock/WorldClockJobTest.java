/*
 * Checks the world clock screens. A city picked in ChooseWorldClockCityActivity for a slot of
 * WorldClockActivity is stored in SettingsStore and shown on the slot's button. It is sent to the
 * watch in a JSON frame once the settings screen receives the clock screen's result. open and back
 * pass results through the single request field, so each back answers the latest open unless the
 * caller restores the outer request. setUp marks the link as connected, which tearDown undoes, and
 * empties the static write queue. Other checks cover a long press clearing a slot, the A to Z bar
 * scrolling the zone list, the clock JSON time near midnight and a database upgrade.
 */
package com.fentetia.watchme.module.worldclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.SettingsActivity;
import com.fentetia.watchme.gson.TimeZoneModel;
import com.fentetia.watchme.core.WatchMeApplication;
import com.fentetia.watchme.gson.StringUtil;
import com.google.gson.JsonParser;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.BtConnectionManager;
import unnamed.Frames;
import unnamed.SettingsStore;
import unnamed.WorldClockDbHelper;

/** World-clock cities picked, shown, cleared and sent to the watch. */
@RunWith(RobolectricTestRunner.class)
public class WorldClockJobTest {

	@Before
	public void setUp() {
		BtConnectionManager.connected = true; // no locating at the settings screen's start
		BtConnectionManager.writeQueue.clear();
	}

	@After
	public void tearDown() {
		BtConnectionManager.connected = false;
	}

	/**
	 * Intent of the last activity started for a result by open; nested opens overwrite it, as with
	 * clockRequest in the first test.
	 */
	private Intent request;

	private <T extends Activity> T open(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		request = shadowOf(from).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(type, request).setup().get();
	}

	private void back(Activity to, Activity from) {
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * Rows of the zone list are TimeZoneModel objects, so the item is cast directly.
	 */
	private static TimeZoneModel zone(ListView list, int i) {
		return (TimeZoneModel) list.getItemAtPosition(i);
	}

	@Test
	public void cityPickedForSlotOneIsStoredShownAndSent() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		WorldClockActivity clock = open(settings, R.id.world_clock_btn, WorldClockActivity.class);
		Intent clockRequest = request;
		ChooseWorldClockCityActivity pick = open(clock, R.id.city_one, ChooseWorldClockCityActivity.class);
		ListView list = pick.findViewById(R.id.timezone_listview);
		// Searches by display name instead of a fixed position, so the test does not rely on the
		// list order.
		int tokyo = 0;
		while (!zone(list, tokyo).getZoneDisplayName().equals("Tokyo")) {
			tokyo++;
		}
		list.performItemClick(null, tokyo, 0);
		// The pick is stored at once, before any result goes back: the bare name, and the name
		// with its GMT offset on a second line.
		assertEquals("Tokyo", SettingsStore.getInstance().getString("world_clock_city_one_name"));
		assertEquals("Tokyo\nGMT+9:00", SettingsStore.getInstance().getString("world_clock_city_one_info"));
		back(clock, pick);
		// Reopening the chooser and leaving by previous must keep the slot unchanged, so the
		// button still shows Tokyo.
		pick = open(clock, R.id.city_one, ChooseWorldClockCityActivity.class);
		pick.findViewById(R.id.previous).performClick();
		back(clock, pick);
		assertEquals("Tokyo\nGMT+9:00", ((TextView) clock.findViewById(R.id.city_one)).getText().toString());

		// Leaving the clock screen gives the settings screen a result, which queues exactly one
		// JSON transfer; it carries Tokyo with offset +09:00 and dst 0.
		clock.onBackPressed();
		// The nested open replaced request, so the clock screen's own request is put back before
		// back runs.
		request = clockRequest;
		back(settings, clock);
		List<String> json = Frames.json(Frames.drain());
		assertEquals(1, json.size());
		assertTrue(json.get(0), json.get(0).contains("\"oClock\":[{\"name\":\"Tokyo\",\"offset\":\"+09:00\",\"dst\":0}]"));
	}

	@Test
	public void longPressClearsASetSlotAndTheAzBarJumps() {
		SettingsStore.getInstance().putString("world_clock_city_two_info", "Paris\nGMT+1:00");
		SettingsStore.getInstance().putString("world_clock_city_two_name", "Paris");
		WorldClockActivity clock = Robolectric.buildActivity(WorldClockActivity.class).setup().get();
		// Slot one holds no city, so its long press opens no dialog.
		clock.findViewById(R.id.city_one).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		View two = clock.findViewById(R.id.city_two);
		// A down event, one second of looper time, then an up event together make a long press on
		// slot two, which holds Paris.
		two.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		two.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(clock).getNextStartedActivity()); // the press opens no chooser
		// Confirming the dialog removes the slot's stored name and empties its button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SettingsStore.getInstance().contains("world_clock_city_two_name"));
		assertEquals("", ((TextView) clock.findViewById(R.id.city_two)).getText().toString());

		ChooseWorldClockCityActivity pick = Robolectric.buildActivity(ChooseWorldClockCityActivity.class).setup().get();
		// The letter views start at child 1, so D is child 1 + 3 = 4.
		View letterD = ((ViewGroup) pick.findViewById(R.id.timezone_list_azbar)).getChildAt(1 + 'D' - 'A');
		letterD.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		TextView guide = pick.findViewById(R.id.guide_view);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals("D", guide.getText().toString());
		ListView list = pick.findViewById(R.id.timezone_listview);
		// Touching D shows the letter in guide_view and scrolls so the first visible row is the
		// first D zone, with a C zone just above it.
		assertEquals("D", zone(list, list.getFirstVisiblePosition()).getZoneIndex());
		assertEquals("C", zone(list, list.getFirstVisiblePosition() - 1).getZoneIndex());
		// Lifting the finger hides the guide again.
		letterD.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(View.GONE, guide.getVisibility());
	}

	@Test
	public void timeInTheHourAfterMidnightReadsHourZeroAndAnUpgradeKeepsTheCities() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// offset is the hours to add to the current UTC hour to reach 0. At 17 UTC it is 7, giving
		// GMT+7; at 3 UTC it is 21, which is above 14 and becomes GMT-3; either way the local hour
		// is 0.
		int offset = (24 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(offset > 14 ? "GMT-" + (24 - offset) : "GMT+" + offset));
		try { // a zone where it is now the hour after midnight
			String time = JsonParser.parseString(StringUtil.makeWorldClockJsonFromSharedPreferences())
					.getAsJsonObject().getAsJsonObject("wClock").get("cTime").getAsString();
			// Strict parsing accepts only hours 00 to 23 in HH, so cTime must read hour 00 here
			// and lie within a minute of now.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			format.setLenient(false);
			assertTrue(time, Math.abs(System.currentTimeMillis() - format.parse(time).getTime()) < 60000);
		} finally {
			// Restored in finally so that a failed check does not leave the changed default zone
			// for later tests.
			TimeZone.setDefault(zone);
		}

		WorldClockDbHelper helper = WatchMeApplication.worldClockDb;
		// After an upgrade from version 1 to 2, the world clock database must still find Tokyo by
		// name.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals("Tokyo", helper.findZone("Tokyo").getZoneDisplayName());
	}
}
