package unnamed;

import android.content.DialogInterface;

import com.fentetia.watchme.module.worldclock.WorldClockActivity;

/**
 * A event listener ops cancel dialog.
 * 
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener  {

    /**
     * Creates the listener; the activity is not kept.
     */
    public NoOpClickListener(WorldClockActivity activity) {

    }

    /**
     * Does nothing.
     * 
     * @param dialog
     *            the dialog which control this listener.
     * @param which
     *            the button that was clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
