/*
 * Starts the app as Android would from the launcher: checks that the running Application is
 * WatchMeApplication, resolves the launcher activity from the manifest and builds it by class
 * name. The tests then check which screen it shows, the service it starts and how that service
 * answers a start command; connState is static, so tearDown resets it.
 */
package com.fentetia.watchme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.core.WatchMeApplication;
import com.fentetia.watchme.core.WatchmeService;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.BtConnectionManager;

/** The start as Android does it: the manifest's Application, then its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		BtConnectionManager.connState = 1;
	}

	private Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof WatchMeApplication);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// Takes the first activity matching MAIN and LAUNCHER in the app's own package; if the
		// manifest declared none, get(0) would throw.
		String launcher = found.get(0).activityInfo.name;
		main.setClassName(app, launcher);
		Class<? extends Activity> type = Class.forName(launcher).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void launchStartsTheServiceAndShowsTheConnectScreen() throws Exception {
		Activity activity = launch();
		assertTrue(activity instanceof MainActivity);

		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(WatchmeService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the start, so the recorded intent is handed to a service built
		// here; its start command must post a foreground notification.
		WatchmeService service = Robolectric.buildService(WatchmeService.class, started).create()
				.startCommand(0, 1).get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		TextView state = activity.findViewById(R.id.connect_state);
		assertEquals(activity.getString(R.string.connect_bt_status_connect), state.getText().toString());
		// The visible texts of the whole window are printed for a reader of the test output;
		// nothing asserts them.
		StringBuilder screen = new StringBuilder();
		print(activity.getWindow().getDecorView(), screen);
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":\n" + screen);
	}

	@Test
	public void linkedWatchOpensTheSettingsScreen() throws Exception {
		// Set before launch, so MainActivity sees a linked watch, finishes and starts
		// SettingsActivity.
		BtConnectionManager.connState = 3;
		Activity activity = launch();
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
	}

	private static void print(View view, StringBuilder out) {
		// An invisible view hides its whole subtree, so this returns before its children. Only
		// non-empty TextView texts are written, each indented two spaces.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void startWithoutTheExtrasReturnsAKnownResult() {
		WatchmeService service = Robolectric.buildService(WatchmeService.class).create().get();
		// An intent with no extras still returns START_STICKY.
		assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
	}
}
