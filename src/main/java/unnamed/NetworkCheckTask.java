/*
 * When run, calls NetworkChangeReceiver.resetReconnect with false.
 */
package unnamed;

import com.fentetia.watchme.broadcast.NetworkChangeReceiver;

public final class NetworkCheckTask implements Runnable {

    public NetworkCheckTask(NetworkChangeReceiver networkChangeReceiver) {
    }

    @Override
    public void run() {
        NetworkChangeReceiver.resetReconnect(false);
    }
}
