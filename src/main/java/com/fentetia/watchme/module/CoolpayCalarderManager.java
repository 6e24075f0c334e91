/*
 * Holds the calendar receiver's state: UUIDs of sent notifications, event ids already shown, and a
 * static stack of pending {alert_id, event_id} maps. dismissAlert pops the newest map and
 * broadcasts its ids with a close type.
 */
package com.fentetia.watchme.module;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理日历提醒
 */
public final class CoolpayCalarderManager
{
    private static CoolpayCalarderManager instance;
    public Context context;
    public CoolpayCalarderManager$CoolpayCalarderReceiver receiver;
    ArrayList alertUuids = new ArrayList();
    /**
     * Static, so it is shared across instances and is used last-in, first-out by dismissAlert.
     */
    static ArrayList pendingAlerts = new ArrayList();

    /**
     * Holds Long event ids of reminders already sent to the watch.
     */
    private List shownAlertIds = new ArrayList();

    public static CoolpayCalarderManager getInstance()
    {
        if (instance == null)
        {
            instance = new CoolpayCalarderManager();
        }
        return instance;
    }

    public static List getShownAlertIds(CoolpayCalarderManager coolpaycalardermanager)
    {
        return coolpaycalardermanager.shownAlertIds;
    }

    /**
     * Does nothing without a context or with an empty queue. With pending [A, B] and closeType 2,
     * it broadcasts B's id arrays with close_type 2 and leaves [A].
     */
    public final void dismissAlert(int closeType)
    {
        if (context != null && pendingAlerts.size() > 0) {
            Intent intent = new Intent();
            intent.setAction("yl.action.cwatch_dismiss_calendar_alerts");
            intent.putExtra("close_type", closeType);
            intent.putExtra("calendar_alerts_id", (long[])((HashMap)pendingAlerts.get(pendingAlerts.size() - 1)).get("alert_id"));
            intent.putExtra("calendar_event_id", (long[])((HashMap)pendingAlerts.get(pendingAlerts.size() - 1)).get("event_id"));
            context.sendBroadcast(intent);
            pendingAlerts.remove(pendingAlerts.size() - 1);
        }
    }

}
