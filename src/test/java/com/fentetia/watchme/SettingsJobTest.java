/*
 * Drives the settings screen and the main screen's fragments under Robolectric and checks what
 * each tap leaves behind: stored preferences, the matching static fields of AppConfig, the link
 * icon, started or stopped services and the frames queued for the watch. Each test builds an
 * activity, clicks a view, runs the main looper's pending work with idle and only then asserts,
 * because the app posts its screen updates there. BtConnectionManager's state,
 * AppConfig.watchConnected and the write queue are static and shared between tests, so setUp and
 * tearDown put them back.
 */
package com.fentetia.watchme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.core.WatchmeService;
import com.fentetia.watchme.gson.Utils;
import java.security.Permission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppConfig;
import unnamed.BaseFragment;
import unnamed.BtConnectionManager;
import unnamed.Frames;
import unnamed.WizardFragment;

/** The settings screen, its fragment forms and its menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
	/**
	 * The app's default shared preferences, where each toggle's key is read back after a tap.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		// No network: no city location, update check or weather refresh starts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Frames left by an earlier test would otherwise be counted by Frames.drain in this one.
		BtConnectionManager.writeQueue.clear();
	}

	@After
	public void tearDown() {
		// Back to state 1, which the link icon test expects to show as nav_sleep when a screen
		// opens.
		BtConnectionManager.connState = 1;
		AppConfig.watchConnected = false;
		BtConnectionManager.writeQueue.clear();
	}

	/**
	 * Runs every task queued on the main looper; clicks and state changes post their screen
	 * updates there, so asserts must come after it.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SettingsActivity open() {
		// setup drives create, start and resume, so the view tree exists before the looper is
		// idled.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Reads a public static boolean of AppConfig by name through reflection; a wrong name throws
	 * NoSuchFieldException instead of failing an assert.
	 */
	private static boolean field(String name) throws Exception {
		return AppConfig.class.getField(name).getBoolean(null);
	}

	/** Taps a toggle row's switch; returns the row's summary. */
	private static String tap(View row) {
		// The click goes to the switch inside the row, and the summary is read afterwards, so it
		// shows the state that click produced.
		row.findViewById(R.id.toggle).performClick();
		return ((TextView) row.findViewById(R.id.summary)).getText().toString();
	}

	@Test
	public void eachToggleStartsFromItsFieldAndATapStoresItsKeyAndTheFieldFollows() throws Exception {
		SettingsActivity activity = open();
		TextView worldClock = activity.findViewById(R.id.world_clock_btn).findViewById(R.id.summary);
		// The world clock row's summary starts as the module's default text.
		assertEquals(activity.getString(R.string.module_world_clock_default), worldClock.getText().toString());
		// Each entry holds a row's view id, its preference key and its AppConfig field name. Each
		// row must start with the switch selected as its field says; two taps then flip and
		// restore it, so a field that starts false must show on and store true, then off and
		// false. Reading the key with the opposite default means an absent key fails the check.
		Object[][] toggles = {{R.id.phone, "phone_call", "phoneEnabled"}, {R.id.sms, "sms", "smsEnabled"},
				{R.id.alarm_clock, "alarm_clock", "alarmClockEnabled"}, {R.id.calendar, "calendar", "calendarEnabled"},
				{R.id.email, "email", "emailEnabled"}, {R.id.weibo, "weibo", "weiboEnabled"},
				{R.id.music_controller, "music_controller", "musicControllerEnabled"},
				{R.id.camera_controller, "camera_controller", "cameraControllerEnabled"},
				{R.id.find_phone_controller, "find_phone_controller", "findPhoneControllerEnabled"},
				{R.id.send_sms_after_reject_phone, "send_sms_after_reject_phone", "sendSmsAfterRejectPhone"},
				{R.id.auto_reconnect, "auto_reconnect", "autoReconnect"}};
		for (Object[] t : toggles) {
			View row = activity.findViewById((Integer) t[0]);
			String key = (String) t[1];
			boolean was = field((String) t[2]);
			assertEquals(key, was, row.findViewById(R.id.toggle).isSelected());
			for (boolean now : new boolean[] {!was, was}) {
				assertEquals(key, activity.getString(now ? R.string.on : R.string.off), tap(row));
				assertEquals(key, now, prefs.getBoolean(key, !now));
				assertEquals(key, now, field((String) t[2]));
			}
		}
	}

	@Test
	public void fragmentFormsShowAndWorkThroughTheFramework() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// The main screen's first active fragment is the connect screen; the wizard opens on top
		// of it, so next has a back stack to return to.
		BaseFragment connecting = activity.fragmentManager.active.get(0);
		Utils.getInstance().showWizard(connecting);
		idle();
		View wizard = activity.findViewById(R.id.sos_toggle);
		assertEquals(activity.getString(R.string.on), tap(wizard));
		assertTrue(prefs.getBoolean("sos", false));
		assertTrue(AppConfig.sosEnabled);
		// next with a back stack: back to the connect screen
		activity.findViewById(R.id.next).performClick();
		idle();
		// The wizard's sos toggle is gone and the connect state view is back.
		assertNull(activity.findViewById(R.id.sos_toggle));
		assertTrue(activity.findViewById(R.id.connect_state) != null);

		// without a back stack: skip_wizard stored, MainFragment with SettingsFragment inside
		activity.fragmentManager.getTransaction().replace(android.R.id.content,
				BaseFragment.instantiate(activity, WizardFragment.class.getName())).commit();
		idle();
		activity.findViewById(R.id.previous).performClick();
		idle();
		assertTrue(prefs.getBoolean("skip_wizard", false));
		View content = activity.findViewById(R.id.content_fragment);
		// The phone row in the embedded settings starts on, so one tap turns it off both in the
		// stored key and in AppConfig.phoneEnabled.
		assertEquals(activity.getString(R.string.off), tap(content.findViewById(R.id.phone)));
		assertFalse(prefs.getBoolean("phone_call", true));
		assertFalse(AppConfig.phoneEnabled);
		// State 3 shows nav_idle on the main screen's icon as well as on the settings screen's.
		BtConnectionManager.setConnState(3);
		idle();
		assertIcon(R.drawable.nav_idle, activity.findViewById(R.id.main_connect_state));
	}

	/**
	 * Compares the resource id the drawable was created from, so an animation and a plain icon are
	 * told apart by resource, not by pixels.
	 */
	private static void assertIcon(int resId, View icon) {
		assertEquals(resId, shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void linkIconFollowsTheStateAndATapLinksOrUnlinks() {
		SettingsActivity activity = open();
		View icon = activity.findViewById(R.id.main_connect_state);
		// The states map to icons here: 1 to nav_sleep, 2 to the running nav_connect_anim
		// animation, 3 to nav_idle.
		assertIcon(R.drawable.nav_sleep, icon);
		BtConnectionManager.setConnState(2);
		idle();
		assertIcon(R.drawable.nav_connect_anim, icon);
		assertTrue(((AnimationDrawable) ((ImageView) icon).getDrawable()).isRunning());
		BtConnectionManager.setConnState(3);
		idle();
		assertIcon(R.drawable.nav_idle, icon);
		// With state 3 a tap clears keepConnecting; with state 1 a tap instead starts
		// WatchmeService with do_what 1 and AppConfig.btMac as bt_mac.
		BtConnectionManager.keepConnecting = true;
		icon.performClick();
		assertFalse(BtConnectionManager.keepConnecting);
		BtConnectionManager.setConnState(1);
		idle();
		assertIcon(R.drawable.nav_sleep, icon);
		icon.performClick();
		Intent link = shadowOf(activity).getNextStartedService();
		assertEquals(WatchmeService.class.getName(), link.getComponent().getClassName());
		assertEquals(1, link.getIntExtra("do_what", 0));
		assertEquals(AppConfig.btMac, link.getStringExtra("bt_mac"));
	}

	/**
	 * Opens the overflow popup, then clicks the item inside the latest popup window, since the
	 * items live only in that popup's content view.
	 */
	private static void menu(SettingsActivity activity, int item) {
		activity.findViewById(R.id.more_menu_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(item).performClick();
		idle();
	}

	@Test
	public void pingSendsATestSmsOnlyWhileSmsIsOn() {
		SettingsActivity activity = open();
		menu(activity, R.id.ping);
		// With sms on, one ping queues exactly one frame of type 11; once the sms key is written
		// false, the same item queues nothing and shows the toast instead.
		assertEquals(1, Frames.ofType(Frames.drain(), 11).size());
		prefs.edit().putBoolean("sms", false).commit();
		menu(activity, R.id.ping);
		assertTrue(Frames.drain().isEmpty());
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
		assertEquals("SMS Info is closed", toast.getText().toString());
	}

	/** Turns System.exit into an exception. */
	private static final class NoExit extends SecurityManager {
		/**
		 * Allowing every other permission lets installing and removing this manager, and all other
		 * code, run as before.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// The status goes into the message so the test can check that the app exits with 0.
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void disconnectDialogCancelKeepsAllAndDisconnectStopsAndCloses() {
		SettingsActivity activity = open();
		// Set first so the cancel path can be shown to keep the key and the disconnect path to
		// clear it.
		prefs.edit().putBoolean("conn_successful", true).commit();
		menu(activity, R.id.disconnect_exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel only closes the dialog: no service is stopped and the activity keeps running.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStoppedService());
		assertTrue(prefs.getBoolean("conn_successful", false));
		assertFalse(activity.isFinishing());

		menu(activity, R.id.disconnect_exit);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.setSecurityManager(new NoExit());
		try {
			dialog.findViewById(R.id.disconnect_btn).performClick();
			// Reached only if the click returned without calling System.exit; AssertionError is
			// not a SecurityException, so it escapes the catch and fails the test.
			throw new AssertionError("no exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Removed in finally so the next test runs without the manager even if the assert on
			// the message fails.
			System.setSecurityManager(null);
		}
		// These checks show that the dialog was closed, the service stopped, the key cleared and
		// finish called before System.exit was reached.
		assertFalse(dialog.isShowing());
		assertEquals(WatchmeService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs.getBoolean("conn_successful", true));
		assertTrue(activity.isFinishing());
	}
}
