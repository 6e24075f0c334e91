/*
 * Empties the shown-alert ID collection of the manager reached through the given receiver when
 * run, and does nothing if that collection is null.
 */
package unnamed;

import com.fentetia.watchme.module.CoolpayCalarderManager;
import com.fentetia.watchme.module.CoolpayCalarderManager$CoolpayCalarderReceiver;

public final class ClearCacheRunnable
    implements Runnable
{
    private CoolpayCalarderManager$CoolpayCalarderReceiver receiver;

    public ClearCacheRunnable(CoolpayCalarderManager$CoolpayCalarderReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public final void run()
    {
        if(CoolpayCalarderManager.getShownAlertIds(CoolpayCalarderManager$CoolpayCalarderReceiver.getManager(receiver)) != null)
            CoolpayCalarderManager.getShownAlertIds(CoolpayCalarderManager$CoolpayCalarderReceiver.getManager(receiver)).clear();
    }
}
