package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.core.WatchMeApplication;
import com.fentetia.watchme.module.CallerManager;
import com.fentetia.watchme.module.MusicManager;
import com.fentetia.watchme.module.thirdapp.ThirdMessager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The settings as static fields, loaded from SettingsStore and reloaded whenever one is written.
 */
public final class AppConfig {
	private static final String TAG = "AppConfig";

	/** Set once the settings are loaded. */
	public static AppConfig instance = null;

	public static boolean phoneEnabled;
	public static boolean smsEnabled;
	public static boolean alarmClockEnabled;
	public static boolean calendarEnabled;
	public static boolean emailEnabled;
	public static boolean weiboEnabled;
	public static boolean musicControllerEnabled;
	public static boolean cameraControllerEnabled;
	public static boolean findPhoneControllerEnabled;
	public static boolean sendSmsAfterRejectPhone;
	public static boolean autoReconnect;
	public static boolean sosEnabled;
	public static String defaultCity;
	public static String btMac;
	/** The SMS reply texts as CallerManager.serializeProviders writes them; never empty. */
	public static String smsReplyJson;

	/** True exactly while BtConnectionManager.connState is 3. */
	public static boolean watchConnected = false;
	public static boolean nvalEnabled = false;

	private AppConfig() {
	}

	static void load(Context context, SharedPreferences prefs) {
		phoneEnabled = prefs.getBoolean("phone_call", true);
		smsEnabled = prefs.getBoolean("sms", true);
		alarmClockEnabled = prefs.getBoolean("alarm_clock", true);
		calendarEnabled = prefs.getBoolean("calendar", true);
		emailEnabled = prefs.getBoolean("email", true);
		weiboEnabled = prefs.getBoolean("weibo", true);
		musicControllerEnabled = prefs.getBoolean("music_controller", true);
		cameraControllerEnabled = prefs.getBoolean("camera_controller", true);
		findPhoneControllerEnabled = prefs.getBoolean("find_phone_controller", true);
		sendSmsAfterRejectPhone = prefs.getBoolean("send_sms_after_reject_phone", false);
		autoReconnect = prefs.getBoolean("auto_reconnect", true);
		sosEnabled = prefs.getBoolean("sos", false);
		defaultCity = prefs.getString("default_city", context.getString(R.string.module_weather_default_city));
		btMac = prefs.getString("bt_mac_address", "");
		smsReplyJson = prefs.getString("sms_send_list", "");
		if (smsReplyJson.length() == 0) {
			smsReplyJson = CallerManager.serializeProviders(new ArrayList(Arrays.asList(
					"I'm busy now, I'll call you back later.",
					"I'm in a meeting, please send me a message.",
					"I'm driving, I'll call you back soon.")));
		}
		instance = new AppConfig();
	}

	/** Some models (names holding 9970 or 8970) take pictures without autofocus. */
	public static boolean skipAutoFocus() {
		return Build.MODEL.contains("9970") || Build.MODEL.contains("8970");
	}

	/**
	 * HTTP GET of url with params as its query and headers as request headers; returns the response
	 * body, or no bytes when the request fails.
	 */
	public static byte[] request(String url, HashMap params, HashMap headers) {
		try {
			StringBuilder query = new StringBuilder(url);
			if (params != null) {
				char separator = url.indexOf('?') < 0 ? '?' : '&';
				for (Object key : params.keySet()) {
					query.append(separator).append(URLEncoder.encode(String.valueOf(key), "UTF-8"))
							.append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
					separator = '&';
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
			if (headers != null) {
				for (Object key : headers.keySet()) {
					connection.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
				}
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			connection.disconnect();
			return out.toByteArray();
		} catch (IOException e) {
			Log2.log(TAG, "request failed:" + url + " " + e);
			return new byte[0];
		}
	}

	/** Payload byte i of a frame, 0 when the frame is shorter. */
	private static int at(byte[] packet, int i) {
		return i < packet.length ? packet[i] & 0xFF : 0;
	}

	/**
	 * A whole frame from the watch, [1, length, type, flag, payload...], from
	 * BtConnectionManager.readDataFromDevice2, in the shape of the frames that ProtocolHelper
	 * writes. Byte 3 (flag) is not acted on. The types:
	 * <ul>
	 * <li>0, reply: releases WriteRunner's wait for the frame it sent;
	 * <li>3, watch info: UTF-8 text, kept by WatchInfoManager;
	 * <li>21, remote control: [4] target, [5] command, [6] argument (0 when absent), see
	 * remoteControl;
	 * <li>25, key on a notification: [4] 1 left key, 2 right key, sent to the app of the newest
	 * notification uuid, which is taken off the list;
	 * <li>30, step records: records of 18 bytes each, start and end (7 date bytes each, as
	 * ProtocolHelper.writeDateTime writes them) and the step count (4 bytes, low byte first),
	 * stored by StepSyncManager.
	 * </ul>
	 * Other types are logged and dropped.
	 */
	public static void handlePacket(byte[] packet) {
		switch (packet[2]) {
		case 0:
			// the watch's reply: releases WriteRunner's wait
			BtConnectionManager.readQueue.add(packet);
			break;
		case 3:
			WatchInfoManager.getInstance().handlePacket(packet);
			break;
		case 21:
			remoteControl(at(packet, 4), at(packet, 5), at(packet, 6));
			break;
		case 25:
			ArrayList uuids = ThirdMessager.getUuids();
			int key = at(packet, 4);
			if ((key == 1 || key == 2) && !uuids.isEmpty()) {
				Intent intent = new Intent(key == 1 ? "com.watchme.action.THIRD_APP_LEFT_KEY_ACTION"
						: "com.watchme.action.THIRD_APP_RIGHT_KEY_ACTION");
				intent.putExtra("self_uuid", (String) uuids.remove(uuids.size() - 1));
				WatchMeApplication.appContext.sendBroadcast(intent);
			} else {
				Log2.log(TAG, "key dropped:" + key + " uuids:" + uuids.size());
			}
			break;
		case 30:
			StepSyncManager.getInstance().handlePacket(packet);
			break;
		default:
			Log2.log(TAG, "packet dropped, type:" + packet[2]);
		}
	}

	/** Type 21: target 1 call, 2 music, 3 camera, 4 find phone, each only while its setting is on. */
	private static void remoteControl(int target, int command, int argument) {
		boolean enabled = target == 1 ? phoneEnabled : target == 2 ? musicControllerEnabled
				: target == 3 ? cameraControllerEnabled : target == 4 && findPhoneControllerEnabled;
		switch (enabled ? target << 8 | command : 0) {
		case 0x101:
			CallerManager.getInstance().endCall();
			if (sendSmsAfterRejectPhone) {
				CallerManager.getInstance().sendSms(argument);
			}
			break;
		case 0x102:
			CallerManager.getInstance().muteAudio();
			break;
		case 0x103:
			CallerManager.getInstance().sendSms(argument);
			break;
		case 0x201:
			MusicManager.getInstance().togglePause();
			break;
		case 0x202:
			MusicManager.getInstance().playNext();
			break;
		case 0x203:
			MusicManager.getInstance().playPrevious();
			break;
		case 0x301:
			CameraController.getInstance().openCameraActivity();
			break;
		case 0x302:
			CameraController.getInstance().capturePhoto();
			break;
		case 0x303:
			CameraController.getInstance().sendExitCameraBroadcast();
			break;
		case 0x401:
			AlarmPlayer.getInstance().startAlarm();
			break;
		case 0x402:
			AlarmPlayer.getInstance().stopAlarm();
			break;
		default:
			Log2.log(TAG, "remote control dropped:" + target + "/" + command + " enabled:" + enabled);
		}
	}
}
