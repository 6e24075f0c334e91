/*
 * When the activity's animation ends, hides its add and delete buttons with GONE, so they also
 * give up their layout space; start and repeat need no action.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.fentetia.watchme.module.EditSmsBackListActivity;

public final class EditBackAnimationListener
    implements android.view.animation.Animation.AnimationListener
{
    private EditSmsBackListActivity activity;

    public EditBackAnimationListener(EditSmsBackListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        activity.addButton.setVisibility(View.GONE);
        activity.deleteButton.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }
}
