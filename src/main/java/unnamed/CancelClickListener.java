package unnamed;

import android.content.DialogInterface;

import com.fentetia.watchme.module.EditSmsBackListActivity;

public final class CancelClickListener implements
        DialogInterface.OnCancelListener {
    public CancelClickListener(EditSmsBackListActivity activity) {
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
    }
}
