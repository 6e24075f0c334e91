/*
 * Turns the fields gathered in a NotificationBuilder into a platform Notification; one lazily
 * created instance serves every caller. Each build first registers the low-importance channel,
 * named after the app. It then copies the icon, time, title, text, info, intent and the ongoing
 * and auto-cancel flag bits into a Notification.Builder.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.fentetia.cwatch.R;

/**
 * Builds a NotificationBuilder into a platform notification on the app's channel.
 */
public final class NotificationHelper {

	private static final String CHANNEL_ID = "watchme";

	private static NotificationHelper impl = null;

	public static NotificationHelper getImpl() {
		if (impl == null) {
			impl = new NotificationHelper();
		}
		return impl;
	}

	private NotificationHelper() {}

	public Notification build(NotificationBuilder builder) {
		Context context = builder.context;
		// Only icon, when and flags are read from the stored Notification; its other fields are
		// not carried over.
		Notification n = builder.notification;

		// Creating an existing channel again changes nothing.
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
				new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

		// A time of 0 means no time is shown.
		return new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(n.icon)
				.setWhen(n.when)
				.setShowWhen(n.when != 0)
				.setContentTitle(builder.contentTitle)
				.setContentText(builder.contentText)
				.setContentInfo(builder.contentInfo)
				.setContentIntent(builder.contentIntent)
				.setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				.setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				.build();
	}
}
