package unnamed;

import java.io.Serializable;

/**
 * One calendar event as read from the calendar provider; times are epoch milliseconds.
 */
public class CalendarEvent implements Serializable {
	public long startTime;
	public long endTime;
	public String title;
	public String location;

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}
}
