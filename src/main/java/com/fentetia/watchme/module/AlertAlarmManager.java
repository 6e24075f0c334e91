/*
 * A lazily created singleton holding the alarm receiver's shared state: the context, the last
 * alarm time and label, and the UUIDs of notifications sent to the watch.
 */
package com.fentetia.watchme.module;

import android.content.Context;

import java.util.ArrayList;

/**
 * 管理第三方闹钟提醒
 *
 */
public final class AlertAlarmManager
{
    private static AlertAlarmManager instance;
    public Context context;
    public AlertAlarmManager$AlertAlarmReceiver receiver;
    String nextAlarmTime;
    String nextAlarmLabel;
    ArrayList alertUuids = new ArrayList();

    private AlertAlarmManager()
    {
    }

    public static AlertAlarmManager getInstance()
    {
        if (instance == null)
        {
            instance = new AlertAlarmManager();
        }
        return instance;
    }
}
