/*
 * Keeps the app running as a foreground service whose ongoing notification reflects the Bluetooth
 * connection state in BtConnectionManager.connState. On creation it posts the notification and
 * registers ConnStateReceiver for the connection-state broadcast, and refreshNotification lets
 * other code rebuild the notification after that state changes. A start command that carries an
 * action code and a device address can ask BtConnectionManager to connect. Destruction stops
 * monitoring, tears down Bluetooth and undoes the receiver and wake lock.
 */
package com.fentetia.watchme.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.SettingsActivity;

import unnamed.BtConnectionManager;
import unnamed.ConnStateReceiver;
import unnamed.Log2;
import unnamed.MonitorManager;
import unnamed.NotificationBuilder;
import unnamed.NotificationHelper;

public class WatchmeService extends Service {
	
	/**
	 * Application context set in onCreate; showNotification and onDestroy both read it, so neither
	 * works before onCreate has run.
	 */
	private Context context        = null;
	private PowerManager.WakeLock wakeLock;
	
	//--------------------------------------------------------------------------------------------------------
	
	private BroadcastReceiver connStateReceiver = new ConnStateReceiver(this);
	
	/**
	 * Rebuilds the foreground notification from the current connection state. State 3 shows the
	 * connected text and icon plus an update-time info line, and state 2 shows the connecting
	 * text. State 1 or any other value gives an empty text, the disconnected icon and a when of 0.
	 */
	private void showNotification() {
		Context  const_context = this.context;
		String   text          = null;
		Intent   notifyIntent  = null;
		boolean  connected     = false;
		
		// Drops the previous foreground notification first, so the startForeground call below
		// replaces it under the same id.
		stopForeground(true);
		
		switch (BtConnectionManager.connState) {
		
			case 2: // connecting
				text      = const_context.getString(R.string.notification_text_connecting);
				connected = false;
				break;
			case 3: // connected
				text      = const_context.getString(R.string.notification_text_connected);
				connected = true;
				break;
			case 1: // disconnected
				text      = "";
				connected = false;
				break;
			default:
				text      = "";
				connected = false;
				break;
		}
		
		//-----------------------------------------------------------------------------------
		
		final int    iconResId = connected ? R.drawable.notification_icon_connected
											: R.drawable.notification_icon_disconnected;
		NotificationBuilder builder = new NotificationBuilder(const_context);

		notifyIntent = new Intent(this, SettingsActivity.class);
		
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Marked ongoing and not auto-cancelled so it stays while the service runs; tapping it
		// opens SettingsActivity and reuses that activity if it is already on top.
		builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
		builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
		builder.contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
		builder.contentTitle = const_context.getString(R.string.app_name);
		builder.contentText = text;
		builder.notification.icon = iconResId;
		
		if (connected)
			builder.contentInfo = const_context.getString(R.string.notification_text_update_time);
		else
			builder.notification.when = 0;
		
		// Notification id 1 is reused on every call, so each refresh replaces the same
		// notification.
		startForeground(1, NotificationHelper.getImpl().build(builder), android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
	}


	public static void refreshNotification(WatchmeService service) {
		// re-trigger notification icon update
		service.showNotification();
	}
	
	//--------------------------------------------------------------------------------------------------------
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log2.log("WatchmeService","WatchmeService.onCreate()");

		this.context = this.getApplicationContext();

		showNotification();

		IntentFilter statefilter = new IntentFilter();
		statefilter.addAction("com.fentetia.watchme.update_conn_state");
		(this.context).registerReceiver(this.connStateReceiver, statefilter);
		
		PowerManager powerMgr = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
		
		wakeLock = powerMgr.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"WatchmeServiceWakeLock");
	}

	@Override
	public void onDestroy(){
		MonitorManager.getInstance();
		MonitorManager.stop();
		BtConnectionManager.destroyBt2();
		
		// The field is nulled after unregistering, so a second pass through onDestroy does not
		// unregister the receiver again.
		if (this.connStateReceiver != null) {
			this.context.unregisterReceiver(this.connStateReceiver);
			this.connStateReceiver = null;
		}
		
		if (this.wakeLock != null) {
			if (this.wakeLock.isHeld()) {
				this.wakeLock.release();
			}
			this.wakeLock = null;
		}
		Log2.log("WatchmeService","WatchmeService.onDestroy()");
		super.onDestroy();
	}

	/**
	 * Acts only when both the do_what and bt_mac extras are present; do_what 1 starts a connection
	 * to the given MAC address and other codes are ignored. A null intent makes hasExtra throw
	 * NullPointerException, which is caught and printed before the same superclass call.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		
		int rv = -1;
		
		try {
			if (!intent.hasExtra("do_what") || !intent.hasExtra("bt_mac")) {
				return super.onStartCommand(intent, flags, startId);
			}
			int doWhat = intent.getIntExtra("do_what", -1);
			Log2.log("WatchmeService", "doWhat:" + doWhat);
			String macAddress = intent.getStringExtra("bt_mac");
			Log2.log("WatchmeService", "macAddress:" + macAddress);
			switch (doWhat) {
				case 1: // connect request
					BtConnectionManager.connectBt(macAddress);
					break;
				default:
					break;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		rv = super.onStartCommand(intent, flags, startId);
		return rv;
	}
}
