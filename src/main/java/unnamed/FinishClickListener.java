/*
 * Dialog click handler that finishes the edit activity; which is ignored, so any button bound to
 * it closes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.fentetia.watchme.module.EditSmsBackListActivity;

public final class FinishClickListener
    implements DialogInterface.OnClickListener
{
    private EditSmsBackListActivity activity;

    public FinishClickListener(EditSmsBackListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
