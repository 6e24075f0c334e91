package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings: the default SharedPreferences. Every change to them, here or written
 * directly, reloads AppConfig, so its fields always match the stored keys.
 */
public final class SettingsStore implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static SettingsStore instance = null;
	private Context context;
	private SharedPreferences prefs;

	public static SettingsStore getInstance() {
		if (instance == null)
			instance = new SettingsStore();
		return instance;
	}

	private SettingsStore() {
	}

	public final void init(Context context) {
		this.context = context.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		prefs.registerOnSharedPreferenceChangeListener(this);
		AppConfig.load(this.context, prefs);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		AppConfig.load(context, prefs);
	}

	/** An absent key reads as "". */
	public final String getString(String key) {
		return prefs.getString(key, "");
	}

	public final boolean contains(String key) {
		return prefs.contains(key);
	}

	public final void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public final void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public final void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
