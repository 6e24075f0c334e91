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
	public final ActivityMessageHandler a = new ActivityMessageHandler(this);
	public final FragmentManagerImpl b = new FragmentManagerImpl(this);
	/** Stopped. */
	public boolean c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b.dispatch(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		c = false;
		a.removeMessages(1);
		b.dispatch(2);
		b.flushPending();
	}

	@Override
	protected void onResume() {
		super.onResume();
		a.sendEmptyMessage(2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		a.removeMessages(2);
		b.dispatch(2);
	}

	@Override
	protected void onStop() {
		super.onStop();
		c = true;
		a.sendEmptyMessage(1);
	}

	/**
	 * Really stops once the stop has gone through the handler: the fragments keep their views, but
	 * no longer resume until the activity starts again.
	 */
	public void a(boolean retaining) {
		a.removeMessages(1);
		a.removeMessages(2);
		b.dispatch(2);
	}

	@Override
	protected void onDestroy() {
		a(false);
		b.dispatch(0);
		super.onDestroy();
	}

	/** The upper 16 bits of requestCode hold the asking fragment's index + 1 (see BaseFragment). */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int index = (requestCode >> 16) - 1;
		if (index >= 0 && index < b.active.size() && b.active.get(index) != null) {
			b.active.get(index).onActivityResult(requestCode & 0xffff, resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
