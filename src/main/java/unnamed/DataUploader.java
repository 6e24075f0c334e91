package unnamed;

import android.content.Context;

/**
 * Holds the context that SettingsFragment hands over for uploads.
 */
public final class DataUploader {

	private static DataUploader instance = null;

	public Context context;

	public static DataUploader getInstance() {
		if (instance == null) {
			instance = new DataUploader();
		}
		return instance;
	}

	private DataUploader() {}
}
