package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

/**
 * Activity消息处理类
 * 
 */
public final class ActivityMessageHandler extends Handler {

	private FragmentActivity activity;

	public ActivityMessageHandler(FragmentActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// Resumes the fragments before flushing, in that order.
		case 2:
			activity.fragmentManager.dispatchResume();
			activity.fragmentManager.flushPending();
			break;

		case 1:
			// Acts only while the activity is stopped; otherwise the message is dropped.
			if (activity.stopped) {
				activity.reallyStop(false);
				return;
			}
			break;

		default:
			super.handleMessage(message);
			break;
		}
	}
}
