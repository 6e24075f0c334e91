package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import unnamed.ActivityMessageHandler;
import unnamed.BaseFragment;
import unnamed.FragmentManagerImpl;

/**
 * An activity that hosts BaseFragments: they follow its lifecycle (created with it, their views
 * made when it starts, resumed and paused with it, destroyed with it), and a result for a request
 * that one of them started goes back to it.
 */
public class FragmentActivity extends Activity {

	/** Message 1 really stops, message 2 resumes the fragments. */
	public final ActivityMessageHandler handler = new ActivityMessageHandler(this);
	public final FragmentManagerImpl fragmentManager = new FragmentManagerImpl(this);
	/** Stopped. */
	public boolean stopped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager.dispatch(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		handler.removeMessages(1);
		fragmentManager.dispatch(2);
		fragmentManager.flushPending();
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessage(2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(2);
		fragmentManager.dispatch(2);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		handler.sendEmptyMessage(1);
	}

	/**
	 * Really stops once the stop has gone through the handler: the fragments keep their views, but
	 * no longer resume until the activity starts again.
	 */
	public void reallyStop(boolean retaining) {
		handler.removeMessages(1);
		handler.removeMessages(2);
		fragmentManager.dispatch(2);
	}

	@Override
	protected void onDestroy() {
		reallyStop(false);
		fragmentManager.dispatch(0);
		super.onDestroy();
	}

	/** The upper 16 bits of requestCode hold the asking fragment's index + 1 (see BaseFragment). */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int index = (requestCode >> 16) - 1;
		if (index >= 0 && index < fragmentManager.active.size() && fragmentManager.active.get(index) != null) {
			fragmentManager.active.get(index).onActivityResult(requestCode & 0xffff, resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
