/*
 * Stand-in for the watch: a device, not rebuilt. Under Robolectric's Bluetooth shadows it is a bonded
 * device whose RFCOMM socket it holds from the other end: it keeps the marker and every frame that the
 * phone writes, answers each frame that wants a reply (byte 3 = 1) with a type-0 frame, and sends the
 * phone the frames that AppConfig.handlePacket reads through send().
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInWatch implements Runnable {
	public static final String MARKER = "WATCHMEForMMI";
	public final BluetoothDevice device;
	public final List<byte[]> frames = new CopyOnWriteArrayList<>();
	public volatile boolean markerSeen;
	public volatile boolean answering = true;
	private final InputStream fromPhone;
	private final OutputStream toPhone;

	public StandInWatch(String name, String address) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(List.of(device)));
		adapter.enable();
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		fromPhone = shadowOf(socket).getOutputStreamSink();
		toPhone = shadowOf(socket).getInputStreamFeeder();
		Thread thread = new Thread(this, "stand-in watch");
		thread.setDaemon(true);
		thread.start();
	}

	/** A frame as the watch sends it: [1, length, type, 0, payload...]. */
	public static byte[] frame(int type, int... payload) {
		byte[] bytes = new byte[4 + payload.length];
		bytes[0] = 1;
		bytes[1] = (byte) bytes.length;
		bytes[2] = (byte) type;
		for (int i = 0; i < payload.length; i++) {
			bytes[4 + i] = (byte) payload[i];
		}
		return bytes;
	}

	public synchronized void send(byte[] frame) throws IOException {
		toPhone.write(frame);
		toPhone.flush();
	}

	/** The frames of one type received so far. */
	public List<byte[]> framesOfType(int type) {
		List<byte[]> found = new CopyOnWriteArrayList<>();
		for (byte[] f : frames) {
			if (f[2] == type) {
				found.add(f);
			}
		}
		return found;
	}

	@Override
	public void run() {
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			int n;
			while ((n = fromPhone.read(buffer)) != -1) {
				pending.write(buffer, 0, n);
				byte[] data = pending.toByteArray();
				int used = take(data);
				pending.reset();
				pending.write(data, used, data.length - used);
			}
		} catch (IOException e) {
			// the phone closed the link
		}
	}

	/** Takes the marker and whole frames off the front of data; returns how many bytes it used. */
	private int take(byte[] data) throws IOException {
		int at = 0;
		while (at < data.length) {
			if (data[at] == MARKER.charAt(0)) {
				if (data.length - at < MARKER.length()) {
					return at;
				}
				markerSeen = true;
				at += MARKER.length();
				continue;
			}
			if (data.length - at < 2 || data.length - at < (data[at + 1] & 0xFF)) {
				return at;
			}
			byte[] f = Arrays.copyOfRange(data, at, at + (data[at + 1] & 0xFF));
			at += f.length;
			frames.add(f);
			if (f.length > 3 && f[3] == 1 && answering) {
				send(frame(0));
			}
		}
		return at;
	}
}
