/*
 * Passes each connection-state broadcast to SettingsActivity.refreshConnectIcon for the activity
 * it was built with; any other action is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentetia.watchme.SettingsActivity;

public final class SettingsStateReceiver extends BroadcastReceiver {

	public SettingsStateReceiver(SettingsActivity activity) {
		
		this.activity = activity;
	}
	
	/**
	 * 关联的界面，通过其更新显示结果。
	 */
	private SettingsActivity activity;

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		/** 获取广播的action */
		String action = intent.getAction();
		
		/** 连接状态变化时刷新连接图标 */
		if("com.fentetia.watchme.update_conn_state".equals(action)) {
			// Called once per matching broadcast; nothing from the intent besides its action is
			// used.
			SettingsActivity.refreshConnectIcon(this.activity);
        }
	}
}
