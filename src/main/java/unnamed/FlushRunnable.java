/*
 * Runnable that, when run, makes its owning manager flush its pending work.
 */
package unnamed;

final class FlushRunnable implements Runnable {

	private FragmentManagerImpl owner;

	FlushRunnable(FragmentManagerImpl owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.flushPending();
	}
}
