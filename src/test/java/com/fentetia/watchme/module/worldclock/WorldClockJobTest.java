package com.fentetia.watchme.module.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.SettingsActivity;
import com.fentetia.watchme.gson.TimeZoneModel;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import unnamed.BtConnectionManager;
import unnamed.Frames;
import unnamed.SettingsStore;

/** Job 7's screens: two world-clock cities chosen, shown, cleared and sent to the watch. */
@RunWith(RobolectricTestRunner.class)
public class WorldClockJobTest {

	@Before
	public void setUp() {
		BtConnectionManager.connected = true;
		BtConnectionManager.writeQueue.clear();
	}

	@After
	public void tearDown() {
		BtConnectionManager.connected = false;
	}

	private static Intent next(android.app.Activity from) {
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	private static int positionOf(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (((TimeZoneModel) list.getItemAtPosition(i)).getZoneDisplayName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void cityPickedForSlotOneIsStoredShownAndSent() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.world_clock_btn).performClick();
		Intent clockRequest = next(settings);
		WorldClockActivity clock = Robolectric.buildActivity(WorldClockActivity.class, clockRequest).setup().get();
		clock.findViewById(R.id.city_one).performClick();
		Intent pickRequest = next(clock);
		ChooseWorldClockCityActivity pick = Robolectric.buildActivity(ChooseWorldClockCityActivity.class, pickRequest)
				.setup().get();

		ListView list = pick.findViewById(R.id.timezone_listview);
		int tokyo = positionOf(list, "Tokyo");
		assertEquals("GMT+9:00", ((TimeZoneModel) list.getItemAtPosition(tokyo)).getZoneGMT());
		list.performItemClick(null, tokyo, 0);
		assertTrue(pick.isFinishing());
		assertEquals("Tokyo", SettingsStore.getInstance().getString("world_clock_city_one_name"));
		assertEquals("Tokyo\nGMT+9:00", SettingsStore.getInstance().getString("world_clock_city_one_info"));
		shadowOf(clock).receiveResult(pickRequest, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		clock.findViewById(R.id.city_one).performClick();
		pickRequest = next(clock);
		pick = Robolectric.buildActivity(ChooseWorldClockCityActivity.class, pickRequest).setup().get();
		pick.findViewById(R.id.previous).performClick();
		shadowOf(clock).receiveResult(pickRequest, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("Tokyo\nGMT+9:00", ((TextView) clock.findViewById(R.id.city_one)).getText().toString());

		Frames.drain();
		clock.onBackPressed();
		shadowOf(settings).receiveResult(clockRequest, shadowOf(clock).getResultCode(), shadowOf(clock).getResultIntent());
		List<String> json = Frames.json(Frames.drain());
		assertEquals(1, json.size());
		assertTrue(json.get(0), json.get(0).contains("\"oClock\":[{\"name\":\"Tokyo\",\"offset\":\"+09:00\",\"dst\":0}]"));
	}

	@Test
	public void longPressClearsASetSlotAndTheAzBarJumps() {
		SettingsStore.getInstance().putString("world_clock_city_two_info", "Paris\nGMT+1:00");
		SettingsStore.getInstance().putString("world_clock_city_two_name", "Paris");
		WorldClockActivity clock = Robolectric.buildActivity(WorldClockActivity.class).setup().get();
		clock.findViewById(R.id.city_one).performLongClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		clock.findViewById(R.id.city_two).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(SettingsStore.getInstance().contains("world_clock_city_two_name"));
		assertEquals("", ((TextView) clock.findViewById(R.id.city_two)).getText().toString());

		ChooseWorldClockCityActivity pick = Robolectric.buildActivity(ChooseWorldClockCityActivity.class).setup().get();
		ViewGroup letters = pick.findViewById(R.id.timezone_list_azbar);
		View letterD = letters.getChildAt(1 + 'D' - 'A');
		letterD.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		TextView guide = pick.findViewById(R.id.guide_view);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals("D", guide.getText().toString());
		ListView list = pick.findViewById(R.id.timezone_listview);
		assertEquals("D", ((TimeZoneModel) list.getItemAtPosition(list.getFirstVisiblePosition())).getZoneIndex());
		assertEquals("C", ((TimeZoneModel) list.getItemAtPosition(list.getFirstVisiblePosition() - 1)).getZoneIndex());
		letterD.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(View.GONE, guide.getVisibility());
	}
}
