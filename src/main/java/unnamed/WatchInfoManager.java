package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the watch's answer to the watch-info request (frame type 3, see AppConfig.handlePacket).
 */
public final class WatchInfoManager {
	private static WatchInfoManager instance = null;
	public Context context;

	public static WatchInfoManager getInstance() {
		if (instance == null)
			instance = new WatchInfoManager();
		return instance;
	}

	private WatchInfoManager() {
	}

	/** The payload after the 4 header bytes is UTF-8 text, stored under "watch_info". */
	public final void handlePacket(byte[] packet) {
		String info = new String(packet, 4, packet.length - 4, StandardCharsets.UTF_8);
		Log2.log("WatchInfoManager", "watch info:" + info);
		SettingsStore.getInstance().putString("watch_info", info);
	}
}
