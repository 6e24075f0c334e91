package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.fentetia.watchme.module.calendar.CalendarWidgetManager;

/**
 * Watches the calendar events; any change reschedules the alert at the next event.
 */
public final class CalendarObserver extends ContentObserver {

	public CalendarObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		Log2.log("CalendarObserver", "calendar changed");
		CalendarWidgetManager.getInstance().scheduleNextAlert();
	}
}
