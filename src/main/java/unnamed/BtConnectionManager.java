/*
 * Holds one process-wide Bluetooth RFCOMM link in static fields, together with the operations on
 * it. connectDevice opens the socket and buffered streams and writes a handshake string.
 * readDataFromDevice2 reads framed packets from the input stream, reassembles those that arrive in
 * pieces, and hands each one to AppConfig.handlePacket. closeConnection and destroyBt2 release the
 * link and stop the reader and writer threads. BtConnectRunner drives the calls in order: connect,
 * then repeated reads, then close. setConnState broadcasts each change of state.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.fentetia.watchme.bt.BTMusicReceiver;
import com.fentetia.watchme.core.WatchMeApplication;
import com.fentetia.watchme.module.calendar.CalendarWidgetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class BtConnectionManager {
    public static boolean btRunning;

    private static Thread readThread;
    public static BluetoothAdapter adapter = null;
    public static BluetoothDevice device = null;
    private static BluetoothSocket socket = null;
    private static BufferedInputStream inputStream = null;
    public static BufferedOutputStream outputStream = null;
    /**
     * tempData holds a packet whose body arrived short; tempDataLength counts its bytes filled so
     * far, header included.
     */
    private static byte[] tempData;
    private static int tempDataLength;
    // Serial Port Profile service UUID
    private static final UUID sppUuid = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static BlockingQueue writeQueue = new LinkedBlockingQueue();
    public static BlockingQueue readQueue = new LinkedBlockingQueue();

    /**
     * BtConnectRunner sets this true while it runs and false when it ends. connectBt starts no new
     * runner while it is set, and destroyBt2 clears it to end the runner's loops.
     */
    public static boolean keepConnecting = false;
    public static boolean connected = false;

    static Thread writeThread;

    /**
     * Starts at 1 and is changed only through setConnState; only 3 sets AppConfig.watchConnected.
     */
    public static int connState = 1;

    /**
     * Does nothing when the state is unchanged, so repeated calls send no broadcasts. Otherwise it
     * records the state, sets AppConfig.watchConnected, and sends two broadcasts: first one with
     * the new state in the CONN_STATE extra, then the connected action for 3 or the disconnected
     * action for any other value.
     */
    public static void setConnState(int state) {
        if (state != connState) {
            Log2.log(TAG, "BTConnectionManager.updateConnState()" + state);
            int oldConnState = connState;
            connState = state;
            AppConfig.watchConnected = state == 3;
            Context context = WatchMeApplication.appContext;
            Intent intent = new Intent("com.fentetia.watchme.update_conn_state");
            intent.putExtra("CONN_STATE", state);
            context.sendBroadcast(intent);
            intent = new Intent();

            if (state == 3) {
                intent.setAction("com.watchme.action.WATCHME_CONNECTED");
            } else {
                intent.setAction("com.watchme.action.WATCHME_DISCONNECTED");
            }

            context.sendBroadcast(intent);
        }
    }

    static final String TAG = "BTConnectionManager";

    /**
     * Builds a calendar widget, registers it with the calendar widget manager under key 1, then
     * refreshes it with the given context.
     */
    public static void updateCalendarWidget(Context context) {
        CalendarWidget calendarWidget = new CalendarWidget(2, 0, 2);
        CalendarWidgetManager.getInstance().addListener(1, calendarWidget);
        calendarWidget.refresh(context);
    }

    /**
     * Ignored while a runner is active. connected is reset first, and readThread keeps the
     * runner's thread so destroyBt2 can interrupt it.
     */
    public static void connectBt(String address) {
        if (!keepConnecting) {
            connected = false;
            readThread = new Thread(new BtConnectRunner(address));
            readThread.start();
        }
    }

    /**
     * Returns false only when there is no adapter; otherwise it stops any discovery in progress
     * and returns true. startDiscovery uses this result as its adapter check.
     */
    public static boolean cancelDiscovery() {
        if (adapter == null) {
            return false;
        }

        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }

        return true;
    }

    static void logBytes(String message, byte[] bytes, boolean hex) {
        if (hex) {
            // With hex true, each byte is logged as hex of its sign-extended int: 0x0A logs "a"
            // and 0xAB logs "ffffffab". Otherwise it is logged as signed decimal, so 0xAB logs
            // -85.
            for (int i = 0; i < bytes.length; i++) {
                Log2.log(TAG, message + "[" + i + "]" + Integer.toHexString(bytes[i]));
            }
        } else {
            for (int j = 0; j < bytes.length; j++) {
                Log2.log(TAG, message + "[" + j + "]" + bytes[j]);
            }
        }
    }

    public static boolean startDiscovery() {
        if (cancelDiscovery()) {
            adapter.startDiscovery();
            return true;
        }

        return false;
    }

    /**
     * Null when there is no adapter; BtConnectRunner treats null as a reason to stop retrying.
     */
    public static Set getBondedDevices() {
        if (adapter == null) {
            return null;
        }

        return adapter.getBondedDevices();
    }

    /**
     * Resolves the device from the MAC address and opens an RFCOMM socket to the UUID above. It
     * stops discovery before connecting, wraps both socket streams in buffers, then sends the
     * handshake. True means both the connect and the handshake write succeeded. The method is
     * synchronized on the class, so two connectDevice calls run one after the other.
     */
    synchronized static boolean connectDevice(String macAddress) {
        Log2.log(TAG, "trying to connect BT device MAC address:" + macAddress);
        device = adapter.getRemoteDevice(macAddress);

        try {
            socket = device.createRfcommSocketToServiceRecord(sppUuid);
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        cancelDiscovery();

        try {
            socket.connect();
            inputStream = new BufferedInputStream(socket.getInputStream());

            outputStream = new BufferedOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        if (sendHandshake()) {
            return true;
        }

        return false;
    }

    /**
     * Acts only when the audio service reports active music. It passes BTMusicReceiver's play
     * state, track and artist to ProtocolHelper.
     */
    public static void pauseMusicIfActive() {
        AudioManager am = (AudioManager) WatchMeApplication.appContext
                .getSystemService("audio");

        if ((am != null) && am.isMusicActive()) {
            ProtocolHelper.sendMusicState(BTMusicReceiver.isPlaying);
            ProtocolHelper.sendMusicInfo(BTMusicReceiver.trackName,
                    BTMusicReceiver.artistName);
        }
    }

    /**
     * Closes the buffered streams first, then the socket's own streams and the socket. Each of the
     * three blocks catches its own errors, so a failure in one still lets the later blocks run.
     * The fields are nulled so a repeated call skips them.
     */
    public static void closeConnection() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            outputStream = null;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            inputStream = null;
        }

        if (socket != null) {
            try {
                socket.getOutputStream().close();
                socket.getInputStream().close();
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        socket = null;
        device = null;

        // Queued data and a partly read packet from this link are dropped, so none of it is sent
        // or handled on the next connection.
        readQueue.clear();
        writeQueue.clear();
        tempData = null;
    }

    /**
     * Clears both flags before closing, so BtConnectRunner's loops find them false. It then
     * interrupts the reader and writer threads and drops their references.
     */
    public static void destroyBt2() {
        connected = false;
        keepConnecting = false;

        closeConnection();

        if (readThread != null) {
            readThread.interrupt();
            Log2.log(TAG,
                    "destroyBt()>>sReadThread:" + readThread);
            readThread = null;
        }

        if (writeThread != null) {
            Log2.log(TAG,
                    "destroyBt()>>sWriteThread:" + writeThread);
            writeThread.interrupt();
            writeThread = null;
        }
    }

    /**
     * A packet is byte 1, then a length byte counting the whole packet with its header, then the
     * body. Returns false only for a length below 2 or a caught exception; BtConnectRunner treats
     * false as a broken link and reconnects. Example: 01 05 a b c is handled at once as a
     * five-byte packet. If only a arrives, the two header bytes and a are kept, with
     * tempDataLength 3.
     */
    static boolean readDataFromDevice2() {
        try {
            int c = inputStream.read();

            if (c == -1) {
                return true;
            }

            if (c == 1 && tempData == null) {
                int length = inputStream.read();

                // A length below 2, including -1 at end of stream, cannot hold the two header
                // bytes.
                if (length < 2) {
                    return false;
                }

                byte[] packet = new byte[length];
                byte[] data = new byte[length - 2];
                // A single read may return fewer than length - 2 bytes.
                int readCount = inputStream.read(data);

                if (readCount == -1) {
                    return true;
                }

                packet[0] = (byte) c;
                packet[1] = (byte) length;
                System.arraycopy(data, 0, packet, 2, length - 2);

                if (readCount + 2 == length) {
                    logBytes("read data", packet, true);
                    AppConfig.handlePacket(packet);
                } else {
                    // keep the incomplete packet until the rest arrives
                    tempData = packet;
                    tempDataLength = readCount + 2;
                }
            } else if (tempData != null) {
                // Any byte, 1 included, continues the pending packet, and with none pending a byte
                // other than 1 is dropped. The length byte was stored signed, so & 0xFF restores
                // it: 200 is stored as -56. With length 10 and 8 bytes filled, lastLength is 2:
                // this byte goes to index 8, and up to one more byte is read into index 9. The
                // packet is handled once all its bytes are filled.
                int lastLength = Math.min(tempData[1] & 0xFF, tempData.length)
                        - tempDataLength;


                if (lastLength > 0) {
                    tempData[tempDataLength] = (byte) c;
                    int readCount = inputStream.read(tempData, tempDataLength + 1, lastLength - 1);
                    tempDataLength += 1 + Math.max(readCount, 0);

                    if (tempDataLength == tempData.length) {
                        AppConfig.handlePacket(tempData);
                        tempData = null;
                    }
                }

                Log2.log(TAG,
                        "readDataFromDevice()>>sTempData");
            }

            return true;
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Resets both handshake flags, writes the fixed greeting in the platform default charset, and
     * flushes it so it leaves the buffer at once. Returns false only when the write fails.
     */
    private static boolean sendHandshake() {
        try {
            handshakeFlagA = false;
            handshakeFlagB = false;
            outputStream.write("WATCHMEForMMI".getBytes());
            outputStream.flush();
            return true;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Formats only the hour of day, as 00 to 23.
     */
    public static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");

    static boolean handshakeFlagA = false;
    static boolean handshakeFlagB = false;

}
