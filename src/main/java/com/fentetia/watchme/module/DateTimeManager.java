/*
 * A lazily created singleton holding the context, the date-time receiver, and an AlarmManager with
 * its PendingIntent. cancelAlarm cancels that pending alarm and clears both references.
 */
package com.fentetia.watchme.module;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public final class DateTimeManager
{
    private static DateTimeManager instance;
    public Context context;
    public DateTimeManager$DateTimeReceiver receiver;
    public AlarmManager alarmManager;
    public PendingIntent alarmIntent;

    private DateTimeManager()
    {
    }

    public static DateTimeManager getInstance()
    {
        if (instance == null)
        {
            instance = new DateTimeManager();
        }
        return instance;
    }

    public void cancelAlarm()
    {
        // If either reference is null, nothing happens; after a cancel both are null, so a second
        // call does nothing.
        if (alarmManager != null && alarmIntent != null)
        {
            alarmManager.cancel(alarmIntent);
            alarmManager = null;
            alarmIntent = null;
        }
    }
}
