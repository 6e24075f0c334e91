/*
 * When run, pops the owner's back stack with a null name, index -1 and flags 0.
 */
package unnamed;

final class PopBackStackRunnable implements Runnable {

	private FragmentManagerImpl owner;

	PopBackStackRunnable(FragmentManagerImpl owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.popBackStack(null, -1, 0);
	}
}
