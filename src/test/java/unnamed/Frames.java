package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Reads what the app queued for the watch on BtConnectionManager.writeQueue. */
public final class Frames {
	private Frames() {
	}

	/** Takes every queued frame off the queue, in order. */
	public static List<byte[]> drain() {
		List<byte[]> frames = new ArrayList<>();
		PacketBatch batch;
		while ((batch = (PacketBatch) BtConnectionManager.writeQueue.poll()) != null) {
			for (Object packet : batch.packets) {
				frames.add((byte[]) packet);
			}
		}
		return frames;
	}

	/**
	 * Waits (3 s at most) till every WeatherLoaderThread has queued its picture and idles in its
	 * looper, so that no weather frames come in later.
	 */
	public static void awaitWeather() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				busy |= t.getClass().getName().equals("unnamed.WeatherLoaderThread") && t.getState() != Thread.State.WAITING;
			}
			if (!busy) {
				return;
			}
			Thread.sleep(10);
		}
	}

	public static List<byte[]> ofType(List<byte[]> frames, int type) {
		List<byte[]> found = new ArrayList<>();
		for (byte[] frame : frames) {
			if (frame[2] == type) {
				found.add(frame);
			}
		}
		return found;
	}

	/** The JSON texts of the type-24 file transfers among frames, one per transfer. */
	public static List<String> json(List<byte[]> frames) {
		List<String> texts = new ArrayList<>();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (byte[] frame : ofType(frames, 24)) {
			text.write(frame, 9, frame.length - 11);
			if (frame[8] == frame[7] - 1) {
				texts.add(new String(text.toByteArray(), StandardCharsets.UTF_8));
				text.reset();
			}
		}
		return texts;
	}
}
