package unnamed;

import android.content.Context;

import com.fentetia.watchme.module.thirdapp.ThirdMessager;

/**
 * Holds the receiver of other apps' notifications while the monitors run (MonitorManager).
 */
public final class ThirdAppManager {
	private static ThirdAppManager instance = null;
	public Context context;
	public ThirdMessager thirdMessager;

	public static ThirdAppManager getInstance() {
		if (instance == null)
			instance = new ThirdAppManager();
		return instance;
	}

	private ThirdAppManager() {
	}
}
