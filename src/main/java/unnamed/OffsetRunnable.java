package unnamed;

final class OffsetRunnable implements Runnable {

	private FragmentManagerImpl owner;
	private int index;
	private int flags;

	/**
	 * Captures index and flags now, so popBackStack receives them when run later.
	 */
	OffsetRunnable(FragmentManagerImpl owner, int index, int flags) {
		this.owner = owner;
		this.index = index;
		this.flags = flags;
	}

	@Override
	public final void run() {
		owner.popBackStack(null, index, flags);
	}
}
