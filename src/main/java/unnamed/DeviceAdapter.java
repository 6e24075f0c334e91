/*
 * ArrayAdapter of device labels that rewrites its dialog's device-count text on every data change,
 * including the add and clear calls ArrayAdapter notifies for by default.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fentetia.cwatch.R;

import java.util.List;

/**
 * 设备列表适配器，数据变化时更新设备数量
 */
final class DeviceAdapter extends ArrayAdapter {
	private ChooseBtDialogFragment dialog;

	DeviceAdapter(ChooseBtDialogFragment dialog, Context context, int res, int textViewResourceId, List data) {
		super(context, R.layout.choose_bt_list_item, R.id.name, data);
		this.dialog = dialog;
	}

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The count view exists only after onCreateDialog inflates it, so changes made before that
		// skip the text update.
		if (dialog.devicesCountView != null) {
			dialog.devicesCountView.setText(dialog.getString(
					R.string.choose_bt_devices_count,
					new Object[] { this.getCount() }));
		}
	}
}
