/*
 * Runs on the thread that BtConnectionManager.connectBt starts, and keeps one MAC address linked.
 * It first retries the connect every three seconds. Once connected, it reads packets from the link
 * until it is told to stop, reconnecting when a read fails, and it tears the link down on exit.
 * connectAndStart connects through BtConnectionManager and starts a WriteRunner thread on success.
 * All shared state lives in that class's static fields: keepConnecting and connected, which
 * destroyBt2 clears to end both loops.
 */
package unnamed;

import java.util.Set;

final class BtConnectRunner implements Runnable {
    private String macAddress;
    public BtConnectRunner(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Sets the state to 2 for the attempt. Returns true only when the adapter is on and connect
     * plus handshake succeed, which leaves state 3 and a new write thread. A disabled adapter puts
     * the state back to 1, and a failed connect leaves it at 2.
     */
    private static boolean connectAndStart(String macAddress) {
        BtConnectionManager.setConnState(2);
        if (!BtConnectionManager.adapter.isEnabled()) {
            BtConnectionManager.setConnState(1);
        } else if (BtConnectionManager.connectDevice(macAddress)) {
            BtConnectionManager.setConnState(3);
            BtConnectionManager.writeThread = new Thread(new WriteRunner());
            BtConnectionManager.writeThread.start();
            return true;
        }

        return false;
    }

    @Override
    public void run() {
        try {
            BtConnectionManager.btRunning = true;
            BtConnectionManager.keepConnecting = true;
            // Retrying ends when keepConnecting is cleared, a connect succeeds, there is no
            // adapter, or the device is no longer among the bonded devices.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                if (!BtConnectionManager.keepConnecting
                    || connectAndStart(macAddress)) {
                    break;
                }

                Set bondedDevices = BtConnectionManager.getBondedDevices();
                if (bondedDevices == null) {
                    break;
                }

                if (!bondedDevices.contains(BtConnectionManager.device)) {
                    break;
                }
                Thread.sleep(3000L);
            }

            // Only a successful connect saves the address, upper-cased, and enters the read loop.
            if (BtConnectionManager.connState == 3) {
                SettingsStore.getInstance().putString("bt_mac_address",
                                                      macAddress.toUpperCase());

                while (BtConnectionManager.keepConnecting
                       || BtConnectionManager.connected) {

                    // A false read result while keepConnecting is still set starts a reconnect.
                    // The write thread is stopped and the link closed first, so the next connect
                    // opens a fresh socket.
                    if ((!BtConnectionManager.readDataFromDevice2())
                        && (BtConnectionManager.keepConnecting)) {
                        Log2.log(BtConnectionManager.TAG,
                                 "this is trying to reconnect watch");

                        if ((BtConnectionManager.writeThread != null)
                            && (BtConnectionManager.writeThread.isAlive())) {
                            BtConnectionManager.writeThread.interrupt();
                            BtConnectionManager.writeThread = null;
                        }

                        BtConnectionManager.closeConnection();

                        if (!AppConfig.autoReconnect) {
                            break;
                        } else if (connectAndStart(macAddress)) {
                            BtConnectionManager.connected = true;
                        } else {
                            Thread.sleep(3000L);
                        }
                    }
                }
            }
        } catch (InterruptedException ex1) {
            ex1.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }

        // Reached after either loop ends or an exception is caught, so the link is closed and
        // state 1 is broadcast.
        BtConnectionManager.closeConnection();
        BtConnectionManager.keepConnecting = false;
        BtConnectionManager.setConnState(1);
        Log2.log(BtConnectionManager.TAG, "ReadRunner.run() over...");
    }
}
