/*
 * Cancel listener that does nothing: the activity passed in is neither stored nor used.
 */
package unnamed;

import android.content.DialogInterface;

import com.fentetia.watchme.module.EditSmsBackListActivity;

public final class NoOpCancelListener implements
        DialogInterface.OnCancelListener {
    public NoOpCancelListener(EditSmsBackListActivity activity) {
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
    }
}
