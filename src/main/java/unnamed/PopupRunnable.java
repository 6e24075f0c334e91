package unnamed;

final class PopupRunnable implements Runnable {

	private FragmentManagerImpl owner;

	PopupRunnable(FragmentManagerImpl owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Same call as OffsetRunnable, with fixed arguments: no name, -1 and 0.
		owner.popBackStack(null, -1, 0);
	}
}
