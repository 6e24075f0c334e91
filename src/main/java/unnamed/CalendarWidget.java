package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.format.DateFormat;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.Utils;
import com.fentetia.watchme.module.calendar.CalendarWidgetManager;

import java.util.ArrayList;

/**
 * The calendar picture on the watch: time and title of the next events, or a line saying there
 * are none.
 */
public class CalendarWidget extends FrameBuffer implements WatchWidget {

	public CalendarWidget(int bank, int row, int mode) {
		super(bank, row, mode);
	}

	@Override
	public int[] loadTertiary(Context context) {
		ArrayList events = CalendarWidgetManager.getUpcomingEvents();
		Log2.log("CalendarWidget", "events:" + events.size());
		Bitmap bitmap = newPicture();
		Canvas canvas = new Canvas(bitmap);
		TextPaint paint = textPaint();
		if (events.isEmpty()) {
			Utils.drawEllipsizeText(context.getString(R.string.module_calendar_no_events), canvas, paint, 0, 48, 144, 2);
		}
		// Each event takes half the picture: its time on one line, its title on up to two.
		for (int i = 0; i < events.size() && i < 2; i++) {
			CalendarEvent event = (CalendarEvent) events.get(i);
			int top = i * 72;
			String time = DateFormat.format("MM-dd kk:mm", event.startTime) + "-" + DateFormat.format("kk:mm", event.endTime);
			Utils.drawEllipsizeText(time, canvas, paint, 0, top + 2, 144, 1);
			Utils.drawEllipsizeText(event.getTitle() == null ? "" : event.getTitle(), canvas, paint, 0, top + 24, 144, 2);
		}
		return pixelsOf(bitmap);
	}
}
