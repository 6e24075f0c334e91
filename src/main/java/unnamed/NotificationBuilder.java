package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Holds what a notification shows until NotificationHelper builds it; icon, time and flags are set
 * on notification.
 */
public final class NotificationBuilder {

	final Context context;

	public final Notification notification = new Notification();

	public PendingIntent contentIntent;

	public CharSequence contentTitle;

	public CharSequence contentText;

	public CharSequence contentInfo;

	public NotificationBuilder(Context context) {
		this.context = context;
	}

	public void setFlag(int mask, boolean value) {
		if (value) {
			notification.flags |= mask;
		} else {
			notification.flags &= ~mask;
		}
	}
}
