/*
 * Process-wide singleton that keeps weather widget listeners and a repeating alarm broadcasting
 * "ActionWeatherEvent" every two hours. The nested WeatherBroadcastReceiver answers that broadcast
 * by registering a new weather widget and refreshing it with appContext. appContext therefore has
 * to be set before registerListener can schedule the alarm, and before a refresh has a context to
 * use. scheduleUpdates sends three create-mode-canvas commands, then registers and refreshes one
 * weather widget and one calendar widget.
 */
package com.fentetia.watchme.module.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.fentetia.watchme.module.calendar.CalendarWidgetManager;

import java.util.ArrayList;

import unnamed.WatchWidget;
import unnamed.CalendarWidget;
import unnamed.Log2;
import unnamed.ProtocolHelper;
import unnamed.WeatherWidget;

public final class WeatherWidgetManager {
    private static WeatherWidgetManager instance;
    public static Context appContext;
    public static String[] weatherTypeNames;
    private SparseArray listeners;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    public WeatherBroadcastReceiver receiver;
    private WeatherWidgetManager() {
    	listeners= new SparseArray();
    }

    public static WeatherWidgetManager getInstance() {
    	if (instance ==null) instance =new WeatherWidgetManager();
    	return instance;
    }

    public static void scheduleUpdates(Context context) {
    	ProtocolHelper.sendCreateModeCanvas((byte) 0);
    	ProtocolHelper.sendCreateModeCanvas((byte) 0);
    	ProtocolHelper.sendCreateModeCanvas((byte) 0);
    	WeatherWidget weatherWidget = new WeatherWidget(1, 0, 2);
        WeatherWidgetManager.getInstance().registerListener(1, weatherWidget);
        weatherWidget.refresh(context);
        CalendarWidget calendarWidget = new CalendarWidget(2, 0, 2);
        CalendarWidgetManager.getInstance().addListener(1, calendarWidget);
        calendarWidget.refresh(context);
    }


    public final void registerListener(int i, WatchWidget listener) {
        ArrayList widgets;
        widgets = (ArrayList)listeners.get(1);
        if (widgets == null) {
            widgets = new ArrayList();
            listeners.put(1, widgets);
        }
        // a listener starts the periodic refresh alarm while none is set
        if (alarmManager == null) {
        	 Context context=appContext;
            if (context != null) {
                cancelAlarm();
                Intent intent = new Intent();
                intent.setAction("ActionWeatherEvent");
                // 1000 * 60 * 60 * 2 = 7,200,000 ms, used both as the first delay and as the
                // interval, so the first alarm fires two hours after registration.
                int DEFAULT_REFRESH_DELAY=1000 * 60 * 60 * 2;
                // Request code 0, the same action and FLAG_UPDATE_CURRENT make every call refer to
                // one PendingIntent, so scheduling again replaces the alarm rather than adding
                // another.
                alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DEFAULT_REFRESH_DELAY, DEFAULT_REFRESH_DELAY, alarmIntent);
            }
        }
        // Listeners already in the list by equals are not added again.
        if (!widgets.contains(listener))
            widgets.add(listener);
    }

    /**
     * Clearing alarmManager lets the next registerListener schedule a fresh alarm.
     */
    public void cancelAlarm() {
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
            alarmManager = null;
        }
    }

    public static class WeatherBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ActionWeatherEvent".equals(intent.getAction())) {
                Log2.log("WeatherBroadcastReceiver", "WeatherBroadcastReceiver--onReceive");
                WeatherWidget weatherWidget = new WeatherWidget(1, 0, 2);
                WeatherWidgetManager.getInstance().registerListener(1, weatherWidget);
                weatherWidget.refresh(WeatherWidgetManager.appContext);
            }
        }

        public WeatherBroadcastReceiver() {
        }
    }

}
