/*
 * Checks that phone events reaching the app as broadcasts, provider rows and alarms are forwarded
 * to the watch as frames, and that the watch's key frames come back as broadcasts to the clock and
 * calendar apps. setUp registers a test contacts and calendar provider, sets link state 3, points
 * the weather server at an address nothing listens on, starts MonitorManager and drains the frames
 * it sends at start. Each test sends a broadcast with send, which runs the main looper and drains
 * the frames produced, then decodes them with text, notify and Frames. Monitors, uuid lists,
 * shown-alert sets and the alarm flag live in statics or singletons, so tearDown stops and clears
 * them all.
 */
package com.fentetia.watchme.module;

import static java.nio.charset.StandardCharsets.UTF_16BE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.module.calendar.CalendarWidgetManager;
import com.fentetia.watchme.module.thirdapp.ThirdMessager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import unnamed.AlarmPlayer;
import unnamed.AppConfig;
import unnamed.BtConnectionManager;
import unnamed.Frames;
import unnamed.MonitorManager;
import unnamed.SettingsStore;

/** Events on the linked phone become frames for the watch. */
@RunWith(RobolectricTestRunner.class)
public class ForwardJobTest {
	/** The contacts (one contact) and calendar ({@link #events}) providers. */
	public static class Provider extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Calendar queries return every row of events with start, end, title and location; any
		 * other uri is handled as a contact lookup by number.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			if (uri.getAuthority().equals("com.android.calendar")) {
				MatrixCursor c = new MatrixCursor(new String[] { "dtstart", "dtend", "title", "eventLocation" });
				for (Object[] e : events) c.addRow(e);
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "display_name" });
			// Only 55501234 has a contact, named Alice; any other number gets an empty cursor,
			// which callerWithoutContactOrNumber relies on.
			if (uri.getLastPathSegment().equals("55501234")) c.addRow(new Object[] { "Alice" });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Static so the provider instances Robolectric builds and the tests read the same rows; setUp
	 * clears it and adds one event.
	 */
	static List<Object[]> events = new ArrayList<>();
	Application app;
	List<byte[]> startFrames;
	/**
	 * One hour after the test instance is made, in milliseconds; it is the sample event's start,
	 * the reminders' time and the trigger time of the calendar alarm that alarmAt looks up.
	 */
	long hour = System.currentTimeMillis() + 3600000L;

	@Before
	public void setUp() throws InterruptedException {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(Provider.class, "com.android.contacts");
		Robolectric.setupContentProvider(Provider.class, "com.android.calendar");
		events.clear();
		events.add(new Object[] { hour, hour + 1800000L, "Standup", "Room 1" });
		// The watch counts as linked before the monitors start; musicWhileLinkedOnly shows that
		// going back to state 1 stops forwarding.
		BtConnectionManager.setConnState(3);
		SettingsStore.getInstance().putString("weather_server", "http://127.0.0.1:1"); // nothing listens there
		MonitorManager.start(app);
		Frames.awaitWeather(); // the weather picture's frames come from its own thread
		// Drained here so each test sees only its own frames;
		// startSendsReplyTextsAndStopUnregisters checks this list.
		startFrames = Frames.drain();
	}

	@After
	public void tearDown() {
		MonitorManager.stop();
		BtConnectionManager.connState = 1;
		AppConfig.watchConnected = false;
		BtConnectionManager.writeQueue.clear();
		// These lists live in singletons or statics, so they would carry uuids and shown alerts
		// into the next test.
		ThirdMessager.getUuids().clear();
		AlertAlarmManager.getInstance().alertUuids.clear();
		CoolpayCalarderManager.getInstance().alertUuids.clear();
		CoolpayCalarderManager.pendingAlerts.clear();
		CoolpayCalarderManager.getShownAlertIds(CoolpayCalarderManager.getInstance()).clear();
		AlarmPlayer.alarmActive = false;
	}

	List<byte[]> send(Intent intent) {
		// Receivers run on the main looper, so idle must come before the frames are drained.
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return Frames.drain();
	}

	static String text(byte[] frame, int from) {
		// Decodes UTF-16BE text from offset from, leaving out the frame's last two bytes.
		return new String(frame, from, frame.length - 2 - from, UTF_16BE);
	}

	static JsonObject notify(List<byte[]> frames) {
		// Fails unless exactly one of the frames carries JSON, then returns that JSON's notify
		// object.
		assertEquals(1, Frames.json(frames).size());
		return JsonParser.parseString(Frames.json(frames).get(0)).getAsJsonObject().getAsJsonObject("notify");
	}

	Intent key(boolean left, String uuid) {
		// A watch key becomes this broadcast carrying the notification's uuid; the tests below
		// show left dismissing and right snoozing.
		return new Intent("com.watchme.action.THIRD_APP_" + (left ? "LEFT" : "RIGHT") + "_KEY_ACTION").putExtra("self_uuid", uuid);
	}

	String lastUuid() {
		// The uuid of the last notification sent to the watch, from the end of ThirdMessager's
		// list.
		return (String) ThirdMessager.getUuids().get(ThirdMessager.getUuids().size() - 1);
	}

	List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<>();
		// Covers every broadcast sent through the application so far, so counts include earlier
		// sends within the same test.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found.add(i);
		return found;
	}

	Intent phone(int state, String number) {
		// The telephony shadow's call state is set before the PHONE_STATE broadcast, so the
		// receiver can read it as well as the number extra.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
		return new Intent("android.intent.action.PHONE_STATE").putExtra("incoming_number", number);
	}

	Intent reminder(String row) {
		// The row's fields are joined with form feeds.
		return new Intent("android.intent.action.EVENT_REMINDER_FIRED")
				.putStringArrayListExtra("reminder_alerts", new ArrayList<>(List.of(row)));
	}

	/** A GSM SMS-DELIVER PDU (UCS-2 text, part seq of a 2-part concatenated message). */
	static byte[] pdu(String from, int seq, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] t = body.getBytes(UTF_16BE);
		o.writeBytes(new byte[] { 0, 0x44, (byte) from.length(), (byte) 0x81 });
		// For 55501234 the loop writes 0x55, 0x05, 0x21, 0x43: each digit pair goes in with its
		// second digit first, and an odd count would read past the end.
		for (int i = 0; i < from.length(); i += 2) // even digit count: no padding
			o.write(Integer.parseInt("" + from.charAt(i + 1) + from.charAt(i), 16));
		// 6 + t.length counts the six bytes written after it in this array plus the text; "Hello "
		// is 12 bytes in UTF-16BE, giving 18.
		o.writeBytes(new byte[] { 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) (6 + t.length), 5, 0, 3, 7, 2, (byte) seq });
		o.writeBytes(t);
		return o.toByteArray();
	}

	@Test
	public void startSendsReplyTextsAndStopUnregisters() {
		// At start, the only JSON sent is AppConfig.smsReplyJson.
		assertEquals(List.of(AppConfig.smsReplyJson), Frames.json(startFrames));
		MonitorManager.stop();
		// After stop no receiver answers: calls, alarms and time changes send nothing.
		assertTrue(send(phone(TelephonyManager.CALL_STATE_RINGING, "55501234")).isEmpty());
		assertTrue(send(new Intent("com.android.deskclock.ALARM_ALERT")).isEmpty());
		assertTrue(send(new Intent(Intent.ACTION_TIME_CHANGED)).isEmpty());
		// Started again so tearDown's stop finds the monitors running, as in every other test.
		MonitorManager.start(app);
	}

	@Test
	public void callsForwardCallerAndState() {
		// A ringing call must clear an active alarm. Byte 4 is 1, byte 10 is the current minute,
		// and from byte 13 the text is the number and the contact name joined by a NUL.
		AlarmPlayer.alarmActive = true;
		byte[] f = Frames.ofType(send(phone(TelephonyManager.CALL_STATE_RINGING, "55501234")), 11).get(0);
		assertEquals(1, f[4]);
		assertEquals("55501234\0Alice", text(f, 13));
		assertEquals(Calendar.getInstance().get(Calendar.MINUTE), f[10]);
		assertFalse(AlarmPlayer.isAlarmActive());
		AudioManager audio = app.getSystemService(AudioManager.class);
		// muteAudio is called before each state change; after off-hook and after idle the ring
		// stream is not muted, and the type-21 frames carry 3 and 4 at byte 5.
		CallerManager.getInstance().muteAudio();
		assertEquals(3, Frames.ofType(send(phone(TelephonyManager.CALL_STATE_OFFHOOK, "")), 21).get(0)[5]);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
		CallerManager.getInstance().muteAudio();
		assertEquals(4, Frames.ofType(send(phone(TelephonyManager.CALL_STATE_IDLE, "")), 21).get(0)[5]);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
	}

	@Test
	public void callerWithoutContactOrNumber() {
		// With no contact, the number also takes the name's place; with no number, both parts are
		// the private-number string.
		assertEquals("55500000\00055500000", text(send(phone(TelephonyManager.CALL_STATE_RINGING, "55500000")).get(0), 13));
		String hidden = app.getString(R.string.module_contact_name_private_number);
		assertEquals(hidden + "\0" + hidden, text(send(phone(TelephonyManager.CALL_STATE_RINGING, "")).get(0), 13));
	}

	@Test
	public void smsPartsJoinedAndExternalAction() {
		// The two parts, numbered 1 and 2, arrive as one message "Hello world" from Alice.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu("55501234", 1, "Hello "), pdu("55501234", 2, "world") });
		assertEquals("55501234\0Alice\0Hello world", text(send(sms).get(0), 13));
		// The external message action carries address and body as plain extras and gives the same
		// text layout.
		List<byte[]> f = send(new Intent("com.yulong.mms.NEW_MESSAGE_EXTERNAL").putExtra("address", "55501234").putExtra("body", "Hi"));
		assertEquals("55501234\0Alice\0Hi", text(f.get(0), 13));
	}

	@Test
	public void musicWhileLinkedOnly() {
		// The broadcast has an artist but no track, so the first field holds the platform's
		// unknownName string; at state 1 the same broadcast sends nothing.
		Intent play = new Intent("com.android.music.playstatechanged").putExtra("playing", true).putExtra("artist", "Band");
		List<byte[]> f = send(play);
		assertEquals(1, Frames.ofType(f, 13).get(0)[5]);
		assertEquals(app.getString(android.R.string.unknownName) + "\0Band", text(Frames.ofType(f, 11).get(0), 5));
		BtConnectionManager.setConnState(1);
		assertTrue(send(play).isEmpty());
	}

	@Test
	public void alarmAlertAndItsKeysOncePerUuid() {
		// An alarm gives one notify frame titled with the alarm_clock string and with non-empty
		// title, left and right icons.
		JsonObject n = notify(send(new Intent("com.android.deskclock.ALARM_ALERT")));
		assertEquals(app.getString(R.string.alarm_clock), n.get("title").getAsString());
		for (String icon : new String[] { "ticon", "licon", "ricon" }) assertFalse(n.get(icon).getAsString().isEmpty());
		String uuid = lastUuid();
		// Two left keys on one uuid give one dismiss and an unknown uuid sends nothing; on a new
		// alarm two right keys give one snooze.
		send(key(true, uuid));
		send(key(true, uuid));
		send(key(false, "unknown"));
		assertEquals(1, sent("com.yulong.android.deskclock.ALARM_DISMISS").size());
		send(new Intent("com.android.deskclock.ALARM_ALERT"));
		send(key(false, lastUuid()));
		send(key(false, lastUuid()));
		assertEquals(1, sent("com.yulong.android.deskclock.ALARM_SNOOZE").size());
		assertEquals(1, sent("com.yulong.android.deskclock.ALARM_DISMISS").size());
	}

	@Test
	public void reminderOncePerEventIn30sAndKeysDismiss() {
		// The first reminder's subtitle ends with its location. A second row, differing in its
		// first field and lacking the location, is dropped; after 30 seconds of looper time a
		// third is sent.
		JsonObject n = notify(send(reminder("7\f42\f" + hour + "\fStandup\fRoom 1")));
		assertEquals("Standup", n.get("title").getAsString());
		assertTrue(n.get("stitle").getAsString().endsWith(" Room 1"));
		String uuid = lastUuid();
		assertTrue(send(reminder("8\f42\f" + hour + "\fStandup")).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(1, Frames.json(send(reminder("9\f42\f" + hour + "\fStandup"))).size());
		// An unknown uuid sends nothing; of two left keys on the reminder's uuid only one dismiss
		// goes out, with close_type 1.
		send(key(false, "unknown"));
		send(key(true, uuid));
		send(key(true, uuid));
		List<Intent> dismissed = sent("yl.action.cwatch_dismiss_calendar_alerts");
		assertEquals(1, dismissed.size());
		assertEquals(1, dismissed.get(0).getIntExtra("close_type", 0));
	}

	ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	ShadowAlarmManager.ScheduledAlarm alarmAt(long when) {
		// Matches the exact trigger time and returns null when none does, so alarmAt(x) != null
		// tests that an alarm is set for x.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) if (a.getTriggerAtMs() == when) return a;
		return null;
	}

	@Test
	public void calendarAlarmAtNextEventSendsAndReschedules() {
		long later = hour + 7200000L;
		// The provider's row changes before the alarm at hour fires; the notification still shows
		// Standup, and the next alarm is set for the new event's start, two hours later.
		events.set(0, new Object[] { later, later + 1800000L, "Lunch", null });
		fire(alarmAt(hour));
		assertEquals("Standup", notify(Frames.drain()).get("title").getAsString());
		assertTrue(alarmAt(later) != null);
		events.set(0, new Object[] { hour + 60000L, hour + 120000L, "Moved", null });
		// A content change on the events uri moves the alarm to the moved event's start and drops
		// the one set for later.
		app.getContentResolver().notifyChange(CalendarWidgetManager.eventsUri, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarmAt(hour + 60000L) != null && alarmAt(later) == null);
	}

	@Test
	public void otherAppNotificationWithDefaultIcons() {
		Bundle b = new Bundle();
		b.putString("thrid_uuid", "app-1");
		b.putString("title", "Mail");
		b.putString("content", "New mail");
		b.putByteArray("title_icon", new byte[] { 1, 2, 3 });
		JsonObject n = notify(send(new Intent("com.watchme.action.SEND_THIRD_NOTIFICATION").putExtra("third_bundle", b)));
		assertEquals("New mail", n.get("content").getAsString());
		// The title icon comes from the bundle's title_icon bytes; the left and right icons fall
		// back to non-empty defaults, and the bundle's uuid becomes the last uuid.
		assertEquals("AQID", n.get("ticon").getAsString());
		assertFalse(n.get("licon").getAsString().isEmpty() || n.get("ricon").getAsString().isEmpty());
		assertEquals("app-1", lastUuid());
	}

	@Test
	public void timeChangeAndTwelveHourAlarmSyncTime() throws Exception {
		SettingsStore.getInstance().putString("world_clock_city_one_name", "Honolulu");
		send(new Intent(Intent.ACTION_TIME_CHANGED)); // a sync in the zone the phone had before
		TimeZone zone = TimeZone.getDefault();
		// The default zone is changed for the whole JVM, so finally restores it for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		List<byte[]> f;
		try {
			f = send(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			// the world clock's time is the phone's time in its new zone
			JsonObject clock = JsonParser.parseString(Frames.json(f).get(0)).getAsJsonObject().getAsJsonObject("wClock");
			// +08:00 is the Asia/Shanghai offset; cTime, parsed as yyyyMMddHHmmss in that zone,
			// must lie within a minute of now.
			assertEquals("+08:00", clock.get("cZone").getAsString());
			long time = new SimpleDateFormat("yyyyMMddHHmmss").parse(clock.get("cTime").getAsString()).getTime();
			assertTrue(Math.abs(System.currentTimeMillis() - time) < 60000);
		} finally {
			TimeZone.setDefault(zone);
		}
		// The type-6 frame carries the current minute at byte 9, and the Honolulu city info was
		// rewritten to start with GMT-10.
		assertEquals(Calendar.getInstance().get(Calendar.MINUTE), Frames.ofType(f, 6).get(0)[9]);
		assertTrue(SettingsStore.getInstance().getString("world_clock_city_one_info").startsWith("Honolulu\nGMT-10"));
		// Every repeating alarm with a 12-hour interval, 43,200,000 ms, is fired; together they
		// send one type-6 frame.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) if (a.getIntervalMs() == 43200000L) fire(a);
		assertEquals(1, Frames.ofType(Frames.drain(), 6).size());
	}

	@Test
	public void settingOffSendsNothing() {
		// With these four keys off, calls, messages, alarms, reminders and the calendar alarm all
		// send nothing.
		for (String key : new String[] { "phone_call", "sms", "alarm_clock", "calendar" })
			SettingsStore.getInstance().putBoolean(key, false);
		assertTrue(send(phone(TelephonyManager.CALL_STATE_RINGING, "55501234")).isEmpty());
		assertTrue(send(new Intent("com.yulong.mms.NEW_MESSAGE_EXTERNAL").putExtra("address", "1").putExtra("body", "x")).isEmpty());
		assertTrue(send(new Intent("com.android.deskclock.ALARM_ALERT")).isEmpty());
		assertTrue(send(reminder("7\f42\f" + hour + "\fStandup")).isEmpty());
		fire(alarmAt(hour));
		assertTrue(Frames.drain().isEmpty());
	}

	@Test
	public void alarmKeysReachEachClockApp() {
		// One alarm is dismissed with the left key and a second snoozed with the right key; each
		// action must go out once under each of the two deskclock prefixes in the loop.
		send(new Intent("com.android.deskclock.ALARM_ALERT"));
		send(key(true, lastUuid()));
		send(new Intent("com.android.deskclock.ALARM_ALERT"));
		send(key(false, lastUuid()));
		for (String clock : new String[] { "google", "yulong" }) {
			assertEquals(1, sent("com." + clock + ".android.deskclock.ALARM_DISMISS").size());
			assertEquals(1, sent("com." + clock + ".android.deskclock.ALARM_SNOOZE").size());
		}
	}
}
