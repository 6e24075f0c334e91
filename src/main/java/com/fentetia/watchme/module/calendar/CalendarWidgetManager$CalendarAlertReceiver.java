/*
 * Handles the alarm set by CalendarWidgetManager.scheduleNextAlert. Unless the device model
 * matches the excluded name, it sends the due event to the watch as a notification. It then always
 * schedules the following alert, which keeps the chain going.
 */
package com.fentetia.watchme.module.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;

import unnamed.AppConfig;
import unnamed.CalendarEvent;

public final class CalendarWidgetManager$CalendarAlertReceiver extends BroadcastReceiver {
    public final void onReceive(Context context, Intent intent) {
        if ("ActionCalendarAlertEvent".equals(intent.getAction()) && AppConfig.calendarEnabled) {
            // On the matched model only the notification is skipped; rescheduling below still
            // runs.
            if (!Build.MODEL.contains("Coolpad")) {
                CalendarEvent calendarEvent = (CalendarEvent) intent.getSerializableExtra("event");
                String log = "timeRange:" + DateFormat.format("yyyy-MM-dd kk:mm", calendarEvent.startTime) + "-" + DateFormat.format("kk:mm", calendarEvent.endTime);
                log = log + "&&getLocation:" + calendarEvent.getLocation() + "&&getTitle:" + calendarEvent.getTitle();
                System.out.println("CalendarWidgetManager.CalendarAlertReceiver.onReceive():" + log);
                // The kk pattern gives hours 01 to 24, and the same start-time text is reused as
                // the notification's time.
                String time = (String) DateFormat.format("yyyy-MM-dd kk:mm", calendarEvent.startTime);
                CalendarWidgetManager.getInstance();
                CalendarWidgetManager.showNotification(calendarEvent.getTitle(), time, calendarEvent.getLocation());
            }
            CalendarWidgetManager.getInstance().scheduleNextAlert();
        }
    }
}
