/*
 * Dialog click handler that ignores which button was pressed. It hides the bottom bar, sets the
 * edit button's label and turns off the adapter's checkboxes, then redraws the list. Finally it
 * resets editState to 0, calls saveSmsList and finishes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.module.EditSmsBackListActivity;

public final class SaveClickListener
    implements DialogInterface.OnClickListener
{
    private EditSmsBackListActivity activity;

    public SaveClickListener(EditSmsBackListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.hideBottomBar();
        activity.editButton.setText(R.string.module_edit);
        EditSmsBackListActivity.getAdapter(activity).showCheckboxes = false;
        EditSmsBackListActivity.getAdapter(activity).notifyDataSetChanged();
        activity.editState = 0;
        activity.saveSmsList();
        activity.finish();
    }
}
