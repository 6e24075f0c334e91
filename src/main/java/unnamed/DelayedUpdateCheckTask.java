/*
 * When run, makes a MainFragment do a non-manual update check with no hint, using its activity as
 * the context.
 */
package unnamed;

final class DelayedUpdateCheckTask implements Runnable {
	
	private MainFragment fragment;
	
	public DelayedUpdateCheckTask(MainFragment fragment)
	{
		this.fragment = fragment;
	}

	public final void run() {
		
		this.fragment.checkUpdate(this.fragment.activity, false, false);
	}		
}
