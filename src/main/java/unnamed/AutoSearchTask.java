/*
 * Runnable that, when run, starts a Bluetooth search on its held dialog.
 */
package unnamed;

/**
 * 任务类：自动搜索蓝牙设备
 */
final class AutoSearchTask implements Runnable {
	private ChooseBtDialogFragment dialog;

	AutoSearchTask(ChooseBtDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.startSearch();
	}
}
