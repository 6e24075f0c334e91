/*
 * Forwards each connection-state broadcast to its MainFragment's updateStateIcon; the fragment
 * registers it in onCreateView and unregisters it in onDestroyView.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainStateReceiver extends BroadcastReceiver {

	MainStateReceiver(MainFragment fragment) {
		
		this.fragment = fragment;
	}
	
	/**
	 * 关联的界面，通过其更新显示结果。
	 */
	private MainFragment fragment;

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		/** 获取广播的action */
		String action = intent.getAction();
		
		/** 连接状态变化时更新图标 */
		if("com.fentetia.watchme.update_conn_state".equals(action)) {
			// The state itself comes from BtConnectionManager, not from the intent.
			this.fragment.updateStateIcon();
        }
	}
}
