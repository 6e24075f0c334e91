package unnamed;

import android.util.Log;

/**
 * The app's logging: every message goes to the platform log at debug level.
 */
public final class Log2 {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
