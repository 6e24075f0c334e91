/*
 * Reacts to the app's connection-state broadcast by refreshing the service notification. It then
 * starts all monitors on state 3 and stops them on state 2; any other state only refreshes. With
 * no CONN_STATE extra, the current BtConnectionManager.connState decides instead.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentetia.watchme.core.WatchMeApplication;
import com.fentetia.watchme.core.WatchmeService;

public final class ConnStateReceiver extends BroadcastReceiver
{
    private WatchmeService service;

    public ConnStateReceiver(WatchmeService service)
    {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if ("com.fentetia.watchme.update_conn_state".equals(intent.getAction()))
        {
            WatchmeService.refreshNotification(service);
            switch (intent.getIntExtra("CONN_STATE", BtConnectionManager.connState))
            {
            case 2:
                MonitorManager.getInstance();
                MonitorManager.stop();
                break;

            case 3:
                MonitorManager.getInstance();
                MonitorManager.start(WatchMeApplication.appContext);
                break;
            }
        }
    }
}
