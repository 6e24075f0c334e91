package unnamed;

import com.fentetia.watchme.module.CoolpayCalarderManager;
import com.fentetia.watchme.module.CoolpayCalarderManager.CoolpayCalarderReceiver;

public final class ClearCacheRunnable
    implements Runnable
{
    private CoolpayCalarderReceiver receiver;

    public ClearCacheRunnable(CoolpayCalarderReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public final void run()
    {
        if(CoolpayCalarderManager.getShownAlertIds(CoolpayCalarderReceiver.getManager(receiver)) != null)
            CoolpayCalarderManager.getShownAlertIds(CoolpayCalarderReceiver.getManager(receiver)).clear();
    }
}
