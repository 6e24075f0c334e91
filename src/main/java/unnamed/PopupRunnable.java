package unnamed;

import android.os.Handler;

final class PopupRunnable implements Runnable {

	private FragmentManagerImpl owner;

	PopupRunnable(FragmentManagerImpl owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Handler handler = owner.activity.handler;
		// Same call as OffsetRunnable, with fixed arguments: no name, -1 and 0.
		owner.popBackStack((String) null, -1, 0);
	}
}
