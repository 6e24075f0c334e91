/*
 * Feeds watch packets to AppConfig.handlePacket, framed by StandInWatch.frame from a type and
 * payload bytes, and checks what the phone does in response: ended calls, sent texts, a muted
 * ringer, broadcasts, started activities, the find-phone alarm, stored step records and saved
 * settings. setUp starts MonitorManager against a weather server that refuses connections, waits
 * for that weather attempt and drains outgoing frames so each test sees only its own. tearDown
 * resets static state (queues, the uuid list, the incoming number, the alarm player and the
 * ended-call counter) because these singletons survive between tests. For type 21, the first
 * payload byte selects the target: 1 call, 2 music, 3 camera, 4 find phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.SmsManager;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.camera.TakePictureActivity;
import com.fentetia.watchme.db.StepSyncReceiver;
import com.fentetia.watchme.module.CallerManager;
import com.fentetia.watchme.module.thirdapp.ThirdMessager;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;
import stubs.CallEndingTelecom;
import stubs.PhoneSmsService;
import stubs.StandInWatch;

/** Commands and data from the watch, each handed over as readDataFromDevice2 does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallEndingTelecom.class)
public class WatchCommandsTest {
	private Application app;

	@Before
	public void setUp() throws InterruptedException {
		app = RuntimeEnvironment.getApplication();
		// This way the weather fetch started by MonitorManager.start fails locally instead of
		// reaching the network.
		SettingsStore.getInstance().putString("weather_server", "http://127.0.0.1:1"); // nothing listens there
		MonitorManager.start(app);
		Frames.awaitWeather();
		// The test waits for that attempt and then discards the frames queued so far, so Frames
		// checks in a test start empty.
		Frames.drain();
		PhoneSmsService.install();
		// Clearing the last recorded text means assertions see only the texts sent by this test.
		sms().clearLastSentTextMessageParams();
	}

	@After
	public void tearDown() {
		if (CallerManager.getInstance().context != null) {
			MonitorManager.stop();
		}
		BtConnectionManager.writeQueue.clear();
		BtConnectionManager.readQueue.clear();
		ThirdMessager.getUuids().clear();
		CallerManager.getInstance().incomingNumber = null;
		AlarmPlayer player = AlarmPlayer.getInstance();
		if (player.timeoutThread != null) {
			// An unfinished find-phone alarm leaves its time-out thread alive; interrupting it
			// keeps the thread from outliving the test.
			player.timeoutThread.interrupt();
		}
		// AlarmPlayer's dialog and musicIdle flag are static-lived, so they are put back to their
		// starting values.
		player.dialog = null;
		AlarmPlayer.musicIdle = true;
		CallEndingTelecom.ended = 0;
	}

	private static void watch(int type, int... payload) {
		// The frame goes to handlePacket on the test thread, so most effects can be asserted
		// straight after the call.
		AppConfig.handlePacket(StandInWatch.frame(type, payload));
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<>();
		// Collects the actions of all broadcasts sent so far, in order, so whole lists can be
		// compared.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	private static String music(String command) {
		return "com.android.music.musicservicecommand." + command;
	}

	@Test
	public void callRejectMuteAndReplyBySms() {
		// CallEndingTelecom throws when ANSWER_PHONE_CALLS is missing, so it is granted together
		// with SEND_SMS.
		shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.SEND_SMS);
		CallerManager.getInstance().incomingNumber = "5550100";
		// Action 1 of the call target rejects the call; the reply setting is off, so no text is
		// sent.
		watch(21, 1, 1);
		assertEquals(1, CallEndingTelecom.ended);
		assertNull(sms().getLastSentTextMessageParams());

		SettingsStore.getInstance().putBoolean("send_sms_after_reject_phone", true);
		// With send_sms_after_reject_phone on, the extra byte 1 selects the stored reply at index
		// 1, which is sent to the incoming number.
		watch(21, 1, 1, 1);
		assertEquals(2, CallEndingTelecom.ended);
		assertEquals("5550100", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(CallerManager.loadProviders().get(1), sms().getLastSentTextMessageParams().getText());

		// Action 2 mutes the ring stream instead of ending the call.
		watch(21, 1, 2);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));

		// a long reply goes out in parts
		char[] chars = new char[200];
		Arrays.fill(chars, 'x');
		String longText = new String(chars);
		// The reply list now holds a short text and a 200-character one; action 3 with index 1
		// selects the long one.
		SettingsStore.getInstance().putString("sms_send_list",
				CallerManager.serializeProviders(new ArrayList<>(Arrays.asList("short", longText))));
		watch(21, 1, 3, 1);
		// 200 characters exceed the 160 seven-bit characters of a single SMS, so divideMessage
		// returns several parts. The last recorded text matching the last part shows that the
		// reply went out in parts.
		List<String> parts = SmsManager.getDefault().divideMessage(longText);
		assertTrue(parts.size() > 1);
		assertEquals(parts.get(parts.size() - 1), sms().getLastSentTextMessageParams().getText());
	}

	@Test
	public void musicKeysAndMonitorStopDetaches() {
		watch(21, 2, 1);
		watch(21, 2, 2);
		watch(21, 2, 3);
		// Actions 1, 2 and 3 of the music target become music-service command broadcasts for
		// toggle pause, next and previous.
		assertEquals(Arrays.asList(music("togglepause"), music("next"), music("previous")), broadcasts());
		MonitorManager.stop();
		watch(21, 2, 1);
		// After stop, the same key sends nothing and the count stays at three.
		assertEquals(3, broadcasts().size());
	}

	@Test
	public void cameraOpenCaptureExit() {
		// Action 1 of the camera target starts TakePictureActivity.
		watch(21, 3, 1);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TakePictureActivity.class.getName(), started.getComponent().getClassName());

		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, TakePictureActivity.class);
		// The fake task list reports TakePictureActivity on top while the capture and exit
		// commands arrive.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
		watch(21, 3, 2);
		watch(21, 3, 3);
		// Actions 2 and 3 become the capture broadcast and then the exit broadcast.
		assertEquals(Arrays.asList("com.fentetia.watchme.camera.CameraBroadcastReceiver.camare_capture",
				"com.fentetia.watchme.camera.CameraBroadcastReceiver.exit_camare"), broadcasts());
	}

	@Test
	public void findPhoneRingsAndStops() {
		Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		// The default alarm tone is registered with a duration of 1000 ms so that MediaPlayer can
		// prepare and play it under Robolectric.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		// Music volume starts at 3 with music playing, which lets the test see the alarm pause
		// music, raise the volume and later restore both.
		shadowOf(audio).setIsMusicActive(true);
		AlarmPlayer player = AlarmPlayer.getInstance();

		watch(21, 4, 1);
		// Part of the start runs on the main looper, so the looper is idled before any check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.player.isPlaying());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(player.timeoutThread.isAlive());
		// Music was active, so starting the alarm sent exactly one toggle-pause broadcast.
		assertEquals(Arrays.asList(music("togglepause")), broadcasts());

		// Music is now reported inactive, yet stopping still sends a second toggle pause and sets
		// the music volume back to 3.
		shadowOf(audio).setIsMusicActive(false);
		watch(21, 4, 2);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(lock.isHeld());
		assertFalse(dialog.isShowing());
		assertFalse(AlarmPlayer.isAlarmActive());
		assertEquals(Arrays.asList(music("togglepause"), music("togglepause")), broadcasts());

		// the dialog's button stops it too
		watch(21, 4, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking the dialog's ok view ends the alarm, just as action 2 does.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
		assertFalse(AlarmPlayer.isAlarmActive());
	}

	/** One 18-byte record: start and end as ProtocolHelper.writeDateTime writes them, then the count. */
	private static int[] record(int hour, int steps) {
		// The year is sent low byte first: 2024 gives 232 then 7. Then come month, day, hour,
		// minute and second, first for the start and then for the end at minute 30. The step count
		// follows as two little-endian bytes, for example 1200 = 0x04B0 gives 176 then 4, and then
		// two zero bytes.
		return new int[] { 2024 % 256, 2024 / 256, 5, 17, hour, 0, 0, 2024 % 256, 2024 / 256, 5, 17, hour, 30, 0,
				steps & 0xFF, steps >> 8 & 0xFF, 0, 0 };
	}

	private int storedSteps() {
		Cursor c = app.getContentResolver().query(StepDataContract.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void stepBatchReachesProviderAndReply() {
		int[] a = record(8, 1200), b = record(9, 300);
		// The two records are placed back to back, 36 bytes in all.
		int[] payload = Arrays.copyOf(a, 36);
		System.arraycopy(b, 0, payload, 18, 18);
		watch(30, payload);
		assertEquals(2, storedSteps());
		Intent reply = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(StepSyncReceiver.replyStepAction, reply.getAction());
		// The reply lists the records in reverse of payload order here: 300 from the 9 o'clock
		// record comes before 1200.
		ArrayList<HashMap> items = (ArrayList<HashMap>) reply.getSerializableExtra(StepSyncReceiver.stepItemsKey);
		assertEquals("300", items.get(0).get(StepSyncReceiver.stepValueKey));
		assertEquals("1200", items.get(1).get(StepSyncReceiver.stepValueKey));
		java.util.Calendar start = java.util.Calendar.getInstance();
		start.clear();
		start.set(2024, 4, 17, 8, 0, 0);
		// Calendar months count from zero, so 4 matches the record's month byte 5; the start time
		// is sent as epoch milliseconds in a string.
		assertEquals(String.valueOf(start.getTimeInMillis()), items.get(1).get(StepSyncReceiver.startTimeKey));

		// SYNC_STEP asks the watch; a SYNC_STEP_RESULT of 0 clears the table
		app.sendBroadcast(new Intent("yulong.android.CWatch.ACTION.SYNC_STEP"));
		shadowOf(Looper.getMainLooper()).idle();
		// SYNC_STEP makes the phone queue exactly one type-30 frame for the watch.
		assertEquals(1, Frames.ofType(Frames.drain(), 30).size());
		// A non-zero sync result leaves both rows in place; only 0 clears the table.
		app.sendBroadcast(new Intent("yulong.android.CWatch.ACTION.SYNC_STEP_RESULT").putExtra("sync_result", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, storedSteps());
		app.sendBroadcast(new Intent("yulong.android.CWatch.ACTION.SYNC_STEP_RESULT").putExtra("sync_result", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, storedSteps());
	}

	@Test
	public void stepProviderServesOtherApps() {
		ContentResolver resolver = app.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("step_count", 42);
		// Two identical rows are inserted, and the first row's URI is kept for the single-row
		// calls below.
		Uri row = resolver.insert(StepDataContract.CONTENT_URI, values);
		resolver.insert(StepDataContract.CONTENT_URI, values);
		values.put("step_count", 7);
		// Updating through the row URI touches only that row.
		assertEquals(1, resolver.update(row, values, null, null));
		Cursor c = resolver.query(row, new String[] { "step_count" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("7", c.getString(0));
		// Querying the row URI returns exactly one row, now holding 7.
		assertEquals(1, c.getCount());
		c.close();
		assertEquals(2, storedSteps());
		// Deleting by row URI removes one of the two rows.
		assertEquals(1, resolver.delete(row, null, null));
		assertEquals(1, storedSteps());
	}

	@Test
	public void watchInfoIsKept() {
		byte[] text = "FW 2.1".getBytes(StandardCharsets.UTF_8);
		int[] payload = new int[text.length];
		for (int i = 0; i < text.length; i++) {
			// The payload is int[], so each ASCII byte is widened; type 3 stores the text as the
			// watch_info setting.
			payload[i] = text[i];
		}
		watch(3, payload);
		assertEquals("FW 2.1", SettingsStore.getInstance().getString("watch_info"));
	}

	@Test
	public void notificationKeysGoToTheNewestUuid() {
		// "newest" is added last.
		ThirdMessager.getUuids().addAll(Arrays.asList("older", "newest"));
		// Key 2 sends the right-key action to the last uuid and removes it. Key 1 then sends the
		// left-key action to the one remaining, which leaves the list empty.
		watch(25, 2);
		watch(25, 1);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.watchme.action.THIRD_APP_RIGHT_KEY_ACTION", sent.get(0).getAction());
		assertEquals("newest", sent.get(0).getStringExtra("self_uuid"));
		assertEquals("com.watchme.action.THIRD_APP_LEFT_KEY_ACTION", sent.get(1).getAction());
		assertEquals("older", sent.get(1).getStringExtra("self_uuid"));
		assertTrue(ThirdMessager.getUuids().isEmpty());
	}

	@Test
	public void targetOffDoesNothingAndBadReplyIndexSendsFirstText() {
		shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.SEND_SMS);
		CallerManager.getInstance().incomingNumber = "5550100";
		// With every target's setting off, each command, including a text reply, must have no
		// effect.
		for (String key : new String[] { "phone_call", "music_controller", "camera_controller", "find_phone_controller" }) {
			SettingsStore.getInstance().putBoolean(key, false);
		}
		watch(21, 1, 1);
		watch(21, 1, 3, 0);
		watch(21, 2, 1);
		watch(21, 3, 1);
		watch(21, 4, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, CallEndingTelecom.ended);
		assertNull(sms().getLastSentTextMessageParams());
		assertTrue(broadcasts().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(AlarmPlayer.isAlarmActive());

		SettingsStore.getInstance().putBoolean("phone_call", true);
		// With only phone_call back on, the out-of-range index 9 falls back to the first stored
		// text.
		watch(21, 1, 3, 9);
		assertEquals(CallerManager.loadProviders().get(0), sms().getLastSentTextMessageParams().getText());
	}

	@Test
	public void truncatedStepRecordIsNotStored() {
		// Thirty bytes hold one full 18-byte record and 12 bytes of a second one; only the full
		// record is stored.
		int[] payload = Arrays.copyOf(record(8, 1200), 30);
		watch(30, payload);
		assertEquals(1, storedSteps());
	}
}
