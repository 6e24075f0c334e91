package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.fentetia.watchme.view.TimeZoneAzBar;

/**
 * Touch on the A-Z bar: while pressed or moved, the letter under the finger goes to the bar's
 * listener; when the touch ends, the bar's touchAction ("ACTION_UP") does.
 */
public final class TimeZoneAzBarTouchListener implements View.OnTouchListener {
	private TimeZoneAzBar azBar;

	public TimeZoneAzBarTouchListener(TimeZoneAzBar azBar) {
		this.azBar = azBar;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		TimeZoneLetterListener listener = TimeZoneAzBar.getCharTouchListener(azBar);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			azBar.touchAction = event.getAction() == MotionEvent.ACTION_DOWN ? "ACTION_DOWN" : "ACTION_MOVE";
			// The touched view's top within the bar plus the finger's place in that view.
			TimeZoneAzBar.setTouchY(azBar, TimeZoneAzBar.getListLayout(azBar).getTop() + view.getTop());
			TimeZoneAzBar.setTouchOffset(azBar, event.getY());
			listener.scrollToLetter(TimeZoneAzBar.getLetterAt(azBar, TimeZoneAzBar.getTouchY(azBar),
					(int) TimeZoneAzBar.getTouchOffset(azBar)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			azBar.touchAction = "ACTION_UP";
			listener.scrollToLetter(azBar.touchAction);
			break;
		}
		return true;
	}
}
