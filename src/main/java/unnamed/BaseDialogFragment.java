package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment shown as the dialog that onCreateDialog makes: shown when its view would be made,
 * dismissed with its view. Closing the dialog removes the fragment.
 */
public class BaseDialogFragment extends BaseFragment implements DialogInterface.OnDismissListener {

	public boolean dismissed;
	public boolean shownByMe;
	private Dialog dialog;

	public Dialog onCreateDialog() {
		return new Dialog(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		dialog = onCreateDialog();
		dialog.setOnDismissListener(this);
		dialog.show();
		return null;
	}

	@Override
	public void onDestroyView() {
		closeDialog();
	}

	/** Clears dialog first, so the dismiss it causes is not taken for the user's. */
	private void closeDialog() {
		if (dialog != null) {
			Dialog d = dialog;
			dialog = null;
			d.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface d) {
		if (d == dialog) {
			dismiss(true);
		}
	}

	/**
	 * Closes the dialog and removes this fragment; allowStateLoss picks the commit.
	 */
	public void dismiss(boolean allowStateLoss) {
		if (dismissed) {
			return;
		}
		dismissed = true;
		shownByMe = false;
		closeDialog();
		FragmentTransaction transaction = fragmentManager.getTransaction();
		transaction.remove(this);
		if (allowStateLoss) {
			transaction.commitAllowingStateLoss();
		} else {
			transaction.commit();
		}
	}
}
