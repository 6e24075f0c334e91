package unnamed;

import com.fentetia.watchme.SettingsActivity;

/**
 * Runnable that calls SettingsActivity.checkUpdate on its activity with both flags false.
 */
public final class SettingsUpdateCheckTask implements Runnable {

	public SettingsUpdateCheckTask(SettingsActivity activity) {
		
		this.activity = activity;
	}
	
	private SettingsActivity activity;

	public final void run() {
		
		this.activity.checkUpdate(this.activity,false, false);
	}		
}
