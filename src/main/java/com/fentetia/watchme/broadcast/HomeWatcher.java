package com.fentetia.watchme.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.HomeKeyCallback;

/**
 * Watches the home key: the system closes its dialogs with the reason "homekey" when it is
 * pressed. The owner registers mReceiver with mFilter on mContext and sets mListener.
 */
public class HomeWatcher {
	public Context mContext;
	public HomeKeyCallback mListener;
	public InnerRecevier mReceiver;
	public IntentFilter mFilter;

	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public static class InnerRecevier extends BroadcastReceiver {
		private HomeWatcher watcher;

		public InnerRecevier(HomeWatcher watcher) {
			this.watcher = watcher;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
					&& "homekey".equals(intent.getStringExtra("reason")) && watcher.mListener != null) {
				watcher.mListener.onHomePressed();
			}
		}
	}
}
