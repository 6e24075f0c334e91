/*
 * Dialog that lists Bluetooth devices whose name (or address, if unnamed) contains "watch" in any
 * case, and passes the picked address to a listener. With the "autoSearch" argument it posts a
 * delayed discovery. Otherwise it fills the list from bonded devices. A search registers a
 * DiscoveryReceiver, which appends further matches. foundAddresses and deviceAdapter grow in step,
 * so a grid position maps to a MAC. stopSearch must run before teardown so the receiver is
 * unregistered.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fentetia.cwatch.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 带选择蓝牙设备的对话框
 */
public class ChooseBtDialogFragment extends BaseDialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private BroadcastReceiver discoveryReceiver;
	List foundAddresses;
	ArrayAdapter deviceAdapter;
	ProgressDialog searchDialog;
	TextView devicesCountView;
	BtMacListener listener;
	/**
	 * The Handler delays the auto search and lets onDestroy cancel it before it runs.
	 */
	private Handler handler = new Handler();
	private Runnable autoSearchTask = new AutoSearchTask(this);

	final void startSearch() {
		// Cancels any running discovery and drops a previous receiver first, so repeated presses
		// of the search button never leave two receivers registered.
		stopSearch();
		// Both lists are cleared together so row i of the adapter keeps matching entry i of
		// foundAddresses.
		deviceAdapter.clear();
		foundAddresses.clear();
		// The progress dialog is cancelable. DiscoveryReceiver dismisses it when discovery
		// finishes.
		searchDialog = ProgressDialog.show(context, null,
				context.getText(R.string.searching_devices), false, true);
		discoveryReceiver = new DiscoveryReceiver(this);
		// Only found-device and discovery-finished broadcasts reach the receiver.
		IntentFilter intentFilter = new IntentFilter(
				android.bluetooth.BluetoothDevice.ACTION_FOUND);
		intentFilter
				.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(discoveryReceiver, intentFilter);
		BtConnectionManager.startDiscovery();
	}

	/**
	 * Can be called more than once: the null check and reset mean each receiver is unregistered at
	 * most once, since unregistering an unknown receiver throws.
	 */
	final void stopSearch() {
		BtConnectionManager.cancelDiscovery();
		if (discoveryReceiver != null) {
			context.unregisterReceiver(discoveryReceiver);
			discoveryReceiver = null;
		}
	}

	@Override
	public final void onDestroy() {
		// Removes a pending auto search first, so it cannot start discovery and register a
		// receiver after the dialog is gone.
		handler.removeCallbacks(autoSearchTask);
		stopSearch();
		super.onDestroy();
	}

	@Override
	public final Dialog onCreateDialog() {
		foundAddresses = new ArrayList();
		List data = new ArrayList();
		deviceAdapter = new DeviceAdapter(this, context, R.layout.choose_bt_list_item, R.id.name,
				data);
		// With autoSearch true, the search starts 800 ms later and the list starts empty. Bonded
		// devices are not listed in that case.
		if (arguments.getBoolean("autoSearch")) {
			// 自动搜索蓝牙设备
			handler.postDelayed(autoSearchTask, 800);
		} else {
			Set bonds = BtConnectionManager.getBondedDevices();
			if (bonds != null && bonds.size() > 0) {
				Iterator iterator = bonds.iterator();
				while(iterator.hasNext()) {
					BluetoothDevice device = (BluetoothDevice) iterator.next();
					String mac = device.getAddress();
					String name = device.getName();
					// A device without a name is matched by its address instead.
					if (TextUtils.isEmpty(name)) {
						name = mac;
					}
					// Case-insensitive substring match: a name such as "SmartWATCH 2" passes,
					// while "Phone" does not.
					if (name.toUpperCase().contains("Watch".toUpperCase())) {
						foundAddresses.add(mac);
						// The row label is the app name, not the device name, with the address on
						// a second line.
						data.add(context.getString(R.string.app_name)
								+ "\n" + mac);
					}
				}
			}
		}
		View view = ((LayoutInflater) context.getSystemService("layout_inflater"))
				.inflate(R.layout.choose_bt, null);
		devicesCountView = ((TextView) view.findViewById(R.id.devices_count));
		// The initial count covers the bonded matches. Later changes update it through
		// DeviceAdapter.notifyDataSetChanged.
		devicesCountView.setText(getString(
				R.string.choose_bt_devices_count,
				new Object[] { Integer.valueOf(deviceAdapter.getCount()) }));
		GridView gridView = (GridView) view.findViewById(R.id.devices_list);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(deviceAdapter);
		view.findViewById(R.id.search_btn).setOnClickListener(this);
		return new AlertDialog.Builder(context)
				.setView(view).create();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			startSearch();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		// pos indexes foundAddresses directly, relying on it staying parallel to the adapter rows.
		String mac = (String) foundAddresses.get(pos);
		dismiss(false);
		// Discovery stops before the listener is told the address. If no listener is set, the
		// choice goes nowhere.
		stopSearch();
		if (listener != null) listener.onMacChanged(mac);
	}
}
