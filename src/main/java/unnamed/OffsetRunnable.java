package unnamed;

import android.os.Handler;

final class OffsetRunnable implements Runnable {

	private FragmentManagerImpl owner;
	private int index;
	private int offset;

	/**
	 * Captures index and offset now, so popBackStack receives them when run later.
	 */
	OffsetRunnable(FragmentManagerImpl owner, int index, int offset) {
		this.owner = owner;
		this.index = index;
		this.offset = offset;
	}

	@Override
	public final void run() {
		Handler handler = owner.activity.handler;
		owner.popBackStack((String) null, index, offset);
	}
}
