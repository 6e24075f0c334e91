/*
 * Logs boot-completed and Bluetooth adapter state broadcasts. On a bond-state change for a device
 * whose name contains "Watch", it logs the new bond state, and when the bond is removed it calls
 * BtConnectionManager.destroyBt2. For any other device, only its name is logged.
 */
package com.fentetia.watchme.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BtConnectionManager;
import unnamed.Log2;

public class BTReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Log2.log("BTReceiver", "BTReceiver.onReceive():the phone has booted");
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			Log2.log("BTReceiver", "BTReceiver.onReceive():the phone `s ACTION_STATE_CHANGED:"
					+ intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0));
		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String name = device.getName();
			Log2.log("BTReceiver", "name:" + name);
			// Devices with a null name are skipped, and the match is case-sensitive.
			if (name != null && name.contains("Watch")) {
				switch (device.getBondState()) {
				// 没配对
				case BluetoothDevice.BOND_NONE:
					Log2.log("BTReceiver", "BOND_NONE");
					BtConnectionManager.destroyBt2();
					break;
				// 正在配对
				case BluetoothDevice.BOND_BONDING:
					Log2.log("BTReceiver", "BOND_BONDING");
					break;
				// 配对完成
				case BluetoothDevice.BOND_BONDED:
					Log2.log("BTReceiver", "BOND_BONDED");
					break;
				default:
					break;
				}
			}
		}
	}
}
