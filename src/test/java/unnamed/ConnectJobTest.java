/*
 * Runs the phone's Bluetooth link against StandInWatch under Robolectric. It covers the
 * MainActivity connect screen and its ChooseBtDialogFragment, the WatchmeService start, the frames
 * the watch receives, the frame reader on split input, resends of unanswered frames and reconnects
 * after failed reads. BtConnectionManager keeps its adapter, queues and flags in static fields.
 * setUp therefore installs the default adapter and empties both queues. tearDown waits for weather
 * threads, tears the link down and waits for connState 1 before resetting the flags. await polls
 * with main-looper idling for up to 17 s, and found sends the discovery broadcasts the adapter
 * would send.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.MainActivity;
import com.fentetia.watchme.SettingsActivity;
import com.fentetia.watchme.core.WatchmeService;
import com.fentetia.watchme.module.SMSManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import stubs.StandInWatch;

/** The connect screen, the device dialog and the link to the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobTest {
	/**
	 * The address StandInWatch is created with, which linking stores as bt_mac_address.
	 */
	static final String MAC = "00:11:22:AA:BB:CC";
	Application app;
	BluetoothAdapter adapter;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		ShadowBluetoothDevice.reset();
		adapter = BtConnectionManager.adapter = BluetoothAdapter.getDefaultAdapter();
		BtConnectionManager.writeQueue.clear();
		BtConnectionManager.readQueue.clear();
		SettingsStore.getInstance().putString("weather_server", "http://127.0.0.1:1"); // nothing listens there
	}

	@After
	public void tearDown() throws Exception {
		Frames.awaitWeather();
		// Waiting for connState 1 after destroyBt2 keeps background link work from overlapping the
		// flag resets below.
		BtConnectionManager.destroyBt2();
		await(() -> BtConnectionManager.connState == 1);
		BtConnectionManager.connected = false;
		BtConnectionManager.adapter = null;
	}

	/**
	 * Fails with "timed out" after 17 s. Each round idles the main looper so broadcasts and
	 * handler posts from other threads run, and it idles once more after done turns true.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 17000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each device gets its own ACTION_FOUND broadcast, repeats included, followed by one
	 * discovery-finished broadcast, so the receiver has to drop duplicates itself.
	 */
	private void found(BluetoothDevice... devices) {
		for (BluetoothDevice device : devices) {
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getRemoteDevice builds the device for the MAC, and the shadow gives it the name the dialog
	 * lists.
	 */
	private BluetoothDevice device(String name, String mac) {
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		return device;
	}

	@Test
	public void pickedWatchLinksAndGetsTheStartUpFrames() throws Exception {
		StandInWatch watch = new StandInWatch("My Watch", MAC);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// no saved address: the dialog opens and searches on its own
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(adapter.isDiscovering());
		found(watch.device);
		// The dialog is found by its tag, and its device list is reached through the root view of
		// devicesCountView.
		ChooseBtDialogFragment dialog = (ChooseBtDialogFragment) activity.fragmentManager.findFragment("dialog");
		GridView list = dialog.devicesCountView.getRootView().findViewById(R.id.devices_list);
		// Picking the only listed device dismisses the dialog.
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.dismissed);

		// The first started service is skipped; the second carries the connect request that the
		// service is built from.
		shadowOf(app).getNextStartedService();
		Intent connect = shadowOf(app).getNextStartedService();
		// startCommand delivers that request with flags 0 and start id 1.
		ServiceController<WatchmeService> service = Robolectric.buildService(WatchmeService.class, connect).create()
				.startCommand(0, 1);
		// the monitors queue frames too, so the time frame may go out after the type-3 one
		await(() -> watch.framesOfType(3).size() == 1 && watch.framesOfType(6).size() == 1);
		assertTrue(watch.markerSeen);
		// the monitors started once: one SMS broadcast is one SMS frame at the watch
		await(() -> SMSManager.getInstance().receiver != null);
		Frames.awaitWeather(); // no weather thread reorders the queue behind the SMS frame
		// One SMS broadcast with address 555 and body Hi, on the action the receiver listens for.
		app.sendBroadcast(new Intent("com.yulong.mms.NEW_MESSAGE_EXTERNAL").putExtra("address", "555").putExtra("body", "Hi"));
		shadowOf(Looper.getMainLooper()).idle(); // the receiver queues the SMS frame
		ProtocolHelper.sendRequestSetting(); // queued after the SMS frames
		// Waiting for the type-5 frame, which was queued last, means the single type-11 frame
		// checked below has already reached the watch.
		await(() -> watch.framesOfType(5).size() == 1);
		assertEquals(1, watch.framesOfType(11).size());
		// three create-canvas frames from WriteRunner, three from the monitors' weather start
		assertEquals(6, watch.framesOfType(14).size());
		// Linking sets watchConnected and saves the watch's address.
		assertTrue(AppConfig.watchConnected);
		assertEquals(MAC, SettingsStore.getInstance().getString("bt_mac_address"));
		TextView state = activity.findViewById(R.id.connect_state);
		assertEquals(activity.getString(R.string.connect_bt_status_connected), state.getText().toString());
		assertEquals(activity.getString(R.string.notification_text_connected), shadowOf(
				shadowOf(service.get()).getLastForegroundNotification()).getContentText());
		// Once linked, the connect screen finishes and starts SettingsActivity.
		assertTrue(activity.isFinishing());
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Destroying the service drops the link, clears watchConnected and unregisters the SMS
		// receiver.
		service.destroy();
		await(() -> BtConnectionManager.connState == 1);
		assertFalse(AppConfig.watchConnected);
		assertNull(SMSManager.getInstance().receiver);
	}

	@Test
	public void deviceDialogListsEachWatchOnce() throws Exception {
		// Both devices are bonded and the adapter is enabled, yet the dialog is expected to list
		// only MAC, so the headset is filtered out.
		BluetoothDevice watch = device("My Watch", MAC);
		BluetoothDevice headset = device("Headset", "00:11:22:AA:BB:01");
		shadowOf(adapter).setBondedDevices(Set.of(watch, headset));
		adapter.enable();
		SettingsStore.getInstance().putString("bt_mac_address", MAC);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The connecting button opens the dialog, and one second of looper time lets it fill.
		activity.findViewById(R.id.connecting_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// a saved address: the bonded watches, no search
		ChooseBtDialogFragment dialog = (ChooseBtDialogFragment) activity.fragmentManager.findFragment("dialog");
		assertFalse(adapter.isDiscovering());
		// Only the watch's address is listed, with no discovery running, and the count text
		// agrees.
		assertEquals(List.of(MAC), dialog.foundAddresses);
		assertEquals("Devices: 1", dialog.devicesCountView.getText().toString());

		// The search button shows searchDialog. Finding the watch twice and the headset once still
		// leaves one entry, and the finished broadcast closes searchDialog and stops discovery.
		dialog.devicesCountView.getRootView().findViewById(R.id.search_btn).performClick();
		assertTrue(dialog.searchDialog.isShowing());
		found(watch, headset, watch);
		assertEquals(List.of(MAC), dialog.foundAddresses);
		assertEquals("Devices: 1", dialog.devicesCountView.getText().toString());
		assertFalse(dialog.searchDialog.isShowing());
		assertFalse(adapter.isDiscovering());
	}

	@Test
	public void frameReaderJoinsAFrameSplitAcrossReads() throws Exception {
		StandInWatch watch = new StandInWatch("My Watch", MAC);
		// connectDevice returns true once the socket to the watch is open, so each
		// readDataFromDevice2 call below reads what the watch has sent so far.
		assertTrue(BtConnectionManager.connectDevice(MAC));
		watch.send(new byte[] {1, 9, 3, 0, 'a', 'b'});
		// The first read gets only part of a frame: it succeeds but stores nothing in watch_info
		// until the rest arrives.
		assertTrue(BtConnectionManager.readDataFromDevice2());
		assertEquals("", SettingsStore.getInstance().getString("watch_info"));
		watch.send(new byte[] {'c', 'd', 'e'});
		assertTrue(BtConnectionManager.readDataFromDevice2());
		// The second read completes the frame, and the body bytes a to e are stored together.
		assertEquals("abcde", SettingsStore.getInstance().getString("watch_info"));
		// a length below the header is a failed read
		watch.send(new byte[] {1, 1});
		assertFalse(BtConnectionManager.readDataFromDevice2());
	}

	@Test
	public void unansweredFrameIsSentThreeTimesAtMost() throws Exception {
		StandInWatch watch = new StandInWatch("My Watch", MAC);
		// With answering off the watch never replies, so every frame the writer sends goes
		// unanswered.
		watch.answering = false;
		assertTrue(BtConnectionManager.connectDevice(MAC));
		// The flags a finished handshake and open link would set are set by hand, since only
		// WriteRunner runs here.
		BtConnectionManager.handshakeFlagA = BtConnectionManager.handshakeFlagB = true;
		BtConnectionManager.keepConnecting = BtConnectionManager.connected = true;
		Thread writer = new Thread(new WriteRunner());
		writer.start();
		// The join waits at most 17 s, and the writer must have ended on its own by then.
		writer.join(17000);
		// the time frame went out three times, then the writer gave up before the world clock
		assertFalse(writer.isAlive());
		// All three frames the watch got are of type 6: the same frame sent three times, with
		// nothing after it.
		assertEquals(3, watch.frames.size());
		assertEquals(3, watch.framesOfType(6).size());
	}

	@Test
	public void failedReadReconnectsOnlyWithAutoReconnect() throws Exception {
		// Records every CONN_STATE value broadcast on the update action, in order of arrival.
		List<Integer> states = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent.getIntExtra("CONN_STATE", 0));
			}
		}, new IntentFilter("com.fentetia.watchme.update_conn_state"));
		StandInWatch first = new StandInWatch("My Watch", MAC);
		AppConfig.autoReconnect = true;
		// connectBt links on its own threads; a type-3 frame at the watch shows the link is up.
		BtConnectionManager.connectBt(MAC);
		await(() -> first.framesOfType(3).size() == 1);
		// the next socket the phone opens is held by a second stand-in
		ShadowBluetoothDevice.reset();
		StandInWatch second = new StandInWatch("My Watch", MAC);
		// Two bytes from the first watch make the read fail, and with autoReconnect on a new link
		// is made to the second watch.
		first.send(new byte[] {1, 0});
		// linked again: the new link is written to
		await(() -> second.markerSeen && second.framesOfType(6).size() == 1);
		// States run 2, 3 for the first link and 2, 3 again for the relink.
		assertEquals(List.of(2, 3, 2, 3), states);

		AppConfig.autoReconnect = false;
		// With autoReconnect off, the same failed read only adds state 1 and clears
		// keepConnecting.
		second.send(new byte[] {1, 0});
		await(() -> states.size() == 5);
		assertEquals(List.of(2, 3, 2, 3, 1), states);
		assertFalse(BtConnectionManager.keepConnecting);
	}

	@Test
	public void frameReaderFinishesAFrameWhoseRestStartsWith1OrComesInPieces() throws Exception {
		StandInWatch watch = new StandInWatch("My Watch", MAC);
		assertTrue(BtConnectionManager.connectDevice(MAC));
		watch.send(new byte[] {1, 9, 3, 0, 'a'});
		assertTrue(BtConnectionManager.readDataFromDevice2());
		// A rest that begins with byte 1 must be read as body, not as the start of a new frame,
		// giving a, 1, b, c, d.
		watch.send(new byte[] {1, 'b', 'c', 'd'}); // the rest's first body byte is 1
		assertTrue(BtConnectionManager.readDataFromDevice2());
		assertEquals("a\1bcd", SettingsStore.getInstance().getString("watch_info"));
		watch.send(new byte[] {1, 9, 3, 0, 'a'});
		assertTrue(BtConnectionManager.readDataFromDevice2());
		// A rest split over two reads is joined the same way, and each partial read still returns
		// true.
		watch.send(new byte[] {'b', 'c'}); // the rest in two pieces
		assertTrue(BtConnectionManager.readDataFromDevice2());
		watch.send(new byte[] {'d', 'e'});
		assertTrue(BtConnectionManager.readDataFromDevice2());
		assertEquals("abcde", SettingsStore.getInstance().getString("watch_info"));
	}
}
