/*
 * Broadcast receiver for a dialog's discovery. Each found device whose name, or address if
 * unnamed, contains "watch" is appended once per address to both the dialog's address list and its
 * adapter. When discovery finishes, it closes the progress dialog and stops the search.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fentetia.cwatch.R;

/**
 * 搜索设备信息广播接收器
 */
final class DiscoveryReceiver extends BroadcastReceiver {

	private ChooseBtDialogFragment dialog;

	DiscoveryReceiver(ChooseBtDialogFragment dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			// 搜索时发现一个设备
			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			BluetoothClass clazz = device.getBluetoothClass();
			if (clazz != null) {
				int deviceClazz = clazz.getDeviceClass();
			}

			String name = device.getName();
			// The address is upper-cased before the duplicate check, so a device reported several
			// times during one search is listed once.
			String mac = device.getAddress().toUpperCase();
			if (TextUtils.isEmpty(name)) {
				name = mac;
			}
			// The duplicate check happens before the name filter, but only matching devices are
			// ever stored.
			if (!dialog.foundAddresses.contains(mac)) {
				if (name.toUpperCase().contains("Watch".toUpperCase())) {
					dialog.foundAddresses.add(mac);
					dialog.deviceAdapter.add(dialog.context
							.getString(R.string.app_name) + "\n"
							+ mac);
				}
			}
			Log2.log("ChooseBtDialogFragment", "find an BT device name:" + name
					+ " && address:" + mac);
		} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			// 蓝牙搜索开始
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// 蓝牙搜索结束
			dialog.searchDialog.dismiss();
			// stopSearch unregisters this same receiver, so no broadcasts arrive after discovery
			// has finished.
			dialog.stopSearch();
		}
	}
}
