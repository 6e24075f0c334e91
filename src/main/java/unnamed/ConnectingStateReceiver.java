/*
 * Forwards connection-state broadcasts to a ConnectingFragment so that it redraws; the fragment
 * registers and unregisters it around its view.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectingStateReceiver extends BroadcastReceiver {

	ConnectingStateReceiver(ConnectingFragment fragment) {
		
		this.fragment = fragment;
	}
	
	/**
	 * 关联的界面，通过其更新显示结果。
	 */
	private ConnectingFragment fragment;

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		/** 获取广播的action */
		String action = intent.getAction();
		
		/** 连接状态变化时刷新界面 */
		if("com.fentetia.watchme.update_conn_state".equals(action)) {
			// Other actions are ignored; onReceive runs on the main thread, so refreshState may
			// touch views.
			this.fragment.refreshState();
        }
	}
}
