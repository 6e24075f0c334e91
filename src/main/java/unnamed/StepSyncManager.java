package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.fentetia.watchme.db.StepSyncReceiver;

import java.util.Calendar;

/**
 * Stores the watch's step records (frame type 30, see AppConfig.handlePacket) and hands them on.
 */
public final class StepSyncManager {
	private static StepSyncManager instance = null;
	public Context context;

	public static StepSyncManager getInstance() {
		if (instance == null)
			instance = new StepSyncManager();
		return instance;
	}

	private StepSyncManager() {
	}

	/**
	 * Each 18-byte record after the 4 header bytes: start (7 date bytes), end (7), step count (4, low
	 * byte first). A truncated last record is not stored. Then REPLY_STEP carries all stored steps.
	 */
	public final void handlePacket(byte[] packet) {
		for (int i = 4; i + 18 <= packet.length; i += 18) {
			long steps = 0;
			for (int j = 3; j >= 0; j--) {
				steps = steps << 8 | (packet[i + 14 + j] & 0xFF);
			}
			ContentValues values = new ContentValues();
			values.put("start", readDateTime(packet, i));
			values.put("end", readDateTime(packet, i + 7));
			values.put("step_count", steps);
			context.getContentResolver().insert(StepDataContract.CONTENT_URI, values);
		}
		Intent intent = new Intent(StepSyncReceiver.replyStepAction);
		intent.putExtra(StepSyncReceiver.stepItemsKey, StepDataHelper.getInstance(context).getSteps());
		context.sendBroadcast(intent);
	}

	/** Reads the 7 bytes that ProtocolHelper.writeDateTime writes, as epoch milliseconds. */
	private static long readDateTime(byte[] bytes, int index) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set((bytes[index] & 0xFF) | (bytes[index + 1] & 0xFF) << 8, bytes[index + 2] - 1,
				bytes[index + 3], bytes[index + 4], bytes[index + 5], bytes[index + 6]);
		return c.getTimeInMillis();
	}
}
