/*
 * Waits for the connected state to close the main screen. It reads BtConnectionManager.connState
 * when a state broadcast arrives, rather than any value in the intent; only at 3 does it finish
 * MainActivity and open SettingsActivity.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentetia.watchme.MainActivity;
import com.fentetia.watchme.SettingsActivity;

/**
 * 此广播接收器，在连接成功后关闭MainActivity，并打开SettingsActivity。
 */
public final class MainRedirectReceiver extends BroadcastReceiver {

	/**
	 * 构造器
	 */
	public MainRedirectReceiver(MainActivity activity) {
		
		this.activity = activity;
	}
	
	/**
	 * 相关联的Activity界面
	 */
	private MainActivity activity;

	/**
	 * 
	 * @param context 当前UI的上下文，此处，大部分情况下，就是相应的Activity。
	 * @param intent 传递过来的相应的Intent的数据。
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		/** 获取广播的action */
		String action = intent.getAction();
		
		/** 连接状态变为已连接时，进行处理 */
		if("com.fentetia.watchme.update_conn_state".equals(action) && BtConnectionManager.connState == 3) {
			
			// finish only schedules the close, so this activity can still start the next one on
			// the following line.
			this.activity.finish();
			
			this.activity.startActivity(new Intent(this.activity, SettingsActivity.class));
        }
	}
}
