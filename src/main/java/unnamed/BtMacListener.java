package unnamed;

/**
 * Told the address of the device picked in ChooseBtDialogFragment.
 */
public interface BtMacListener {
	void onMacChanged(String mac);
}
