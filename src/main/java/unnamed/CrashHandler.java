package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Default uncaught-exception handler: logs the exception with its stack, finishes the open
 * activities and hands the exception on to the handler that was the default before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance = null;

	public Context context;

	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	private CrashHandler() {}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log2.log("CrashHandler", "uncaught in " + thread.getName() + ": " + Log.getStackTraceString(ex));
		for (Activity activity : new ArrayList<Activity>(ActivityStack.getInstance().activities)) {
			activity.finish();
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
