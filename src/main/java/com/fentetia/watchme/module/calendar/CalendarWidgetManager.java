/*
 * Reads upcoming events from the calendar provider and keeps a single wake-up alarm armed for the
 * earliest one. When that alarm fires, CalendarAlertReceiver sends the event as a watch
 * notification through showNotification, then calls scheduleNextAlert again. The static context
 * must be set before scheduling or showing notifications. The manager is a lazily created
 * singleton.
 */
package com.fentetia.watchme.module.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.SparseArray;

import com.fentetia.watchme.core.WatchMeApplication;
import com.fentetia.watchme.gson.ThirdModel;
import com.fentetia.watchme.gson.ThirdModel.Nofity;
import com.fentetia.watchme.gson.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import unnamed.WatchWidget;
import com.google.gson.GsonBuilder;
import unnamed.ProtocolHelper;
import unnamed.Log2;
import unnamed.CalendarObserver;
import unnamed.CalendarEvent;

public final class CalendarWidgetManager {
    /**
     * Events table of the system calendar content provider.
     */
    public static final Uri eventsUri = Uri.parse("content://com.android.calendar/events");
    private static CalendarWidgetManager instance;
    public static Context context;
    public CalendarWidgetManager$CalendarAlertReceiver alertReceiver;
    public ContentResolver contentResolver;
    public CalendarObserver observer;
    private AlarmManager alarmManager;
    /**
     * Kept together with alarmManager so the previous alarm can be cancelled before a new one is
     * set.
     */
    private PendingIntent pendingIntent;
    /**
     * Maps an int key to an ArrayList of WatchWidget listeners.
     */
    private SparseArray listenerMap = new SparseArray();

    private CalendarWidgetManager() {
    }

    public static CalendarWidgetManager getInstance() {
        if (instance == null) {
            instance = new CalendarWidgetManager();
        }
        return instance;
    }

    /**
     * Packs three bundled images into Base64 masks for the watch: a 32x32 icon (1024 pixels, row
     * stride 32) and two 8x8 key images (64 pixels, stride 8), each packed by ProtocolHelper.
     * Together with a random id from 0 to 65534 and a body of time plus location, they go into a
     * ThirdModel. That model is sent as Gson JSON with complex map keys enabled.
     */
    public static void showNotification(String title, String time, String location) {
        Bitmap bitmap = Utils.getBitmap(context, "calendar_alarm.png");
        int[] pixels = new int[1024];
        bitmap.getPixels(pixels, 0, 32, 0, 0, 32, 32);
        String iconMask = Base64.encodeToString(ProtocolHelper.packIconRedAsZero(pixels), Base64.NO_WRAP);
        Bitmap keyBitmap = Utils.getBitmap(context, "left_close.png");
        int[] leftPixels = new int[64];
        keyBitmap.getPixels(leftPixels, 0, 8, 0, 0, 8, 8);
        String leftMask = Base64.encodeToString(ProtocolHelper.packBitmask(leftPixels), Base64.NO_WRAP);
        keyBitmap = Utils.getBitmap(context, "right_refresh.png");
        int[] rightPixels = new int[64];
        keyBitmap.getPixels(rightPixels, 0, 8, 0, 0, 8, 8);
        String rightMask = Base64.encodeToString(ProtocolHelper.packBitmask(rightPixels), Base64.NO_WRAP);
        ThirdModel model = new ThirdModel(new ThirdModel.Nofity(2, 1, new Random().nextInt(65535), 2, title, time + " " + location, location, 1, iconMask, leftMask, rightMask));
        GsonBuilder builder = new GsonBuilder();
        builder.enableComplexMapKeySerialization();
        ProtocolHelper.sendJsonToWatch(builder.create().toJson(model));
    }

    /**
     * Asks for events starting strictly after now, earliest first. The LIMIT rides in the sort
     * clause, so at most two rows come back. A null cursor or no rows gives an empty list, and the
     * cursor is closed whenever it is non-null.
     */
    public static ArrayList getUpcomingEvents() {
        long beginTimeUTC = Calendar.getInstance().getTimeInMillis();
        String[] args = null;
        Cursor l_Cur = WatchMeApplication.appContext.getContentResolver().query(
                eventsUri, args, "dtstart > " + beginTimeUTC, args, "dtstart ASC limit 0,2");
        ArrayList eventsList = new ArrayList();
        if (l_Cur != null) {
            int eventCount = l_Cur.getCount();
            if (eventCount > 0) {
                while (l_Cur.moveToNext()) {
                    CalendarEvent l_Event = new CalendarEvent();
                    long dtStart = l_Cur.getLong(l_Cur.getColumnIndex("dtstart"));
                    long dtEnd = l_Cur.getLong(l_Cur.getColumnIndex("dtend"));
                    String title = l_Cur.getString(l_Cur.getColumnIndex("title"));
                    String eventLocation = l_Cur.getString(l_Cur.getColumnIndex("eventLocation"));
                    l_Event.startTime = dtStart;
                    l_Event.endTime = dtEnd;
                    l_Event.title = title;
                    l_Event.location = eventLocation;
                    eventsList.add(l_Event);
                }
            }
            l_Cur.close();
        }
        return eventsList;
    }

    public static Context getContext() {
        return context;
    }

    // listeners are always kept under key 1, whatever flag is passed
    public final void addListener(int flag, WatchWidget listener) {
        // Duplicates are skipped using equals, so adding the same listener twice keeps one entry.
        ArrayList listeners = (ArrayList) this.listenerMap.get(1);
        if (listeners == null) {
            listeners = new ArrayList();
            this.listenerMap.put(1, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Cancels any armed alarm, then arms one for the first upcoming event; with no events nothing
     * is armed. Because the query wants dtstart after now, a run at or after an event's start
     * picks the next event.
     */
    public final void scheduleNextAlert() {
        if (this.alarmManager != null && this.pendingIntent != null) {
            this.alarmManager.cancel(this.pendingIntent);
            this.alarmManager = null;
            this.pendingIntent = null;
        }
        ArrayList events = getUpcomingEvents();
        Log2.log("CalendarWidgetManager", "events.size():" + events.size());
        CalendarEvent event;
        Intent intent;
        if (events.size() > 0) {
            event = (CalendarEvent) events.get(0);
            intent = new Intent();
            intent.setAction("ActionCalendarAlertEvent");
            intent.putExtra("event", event);
            String timeRange = DateFormat.format("kk:mm", event.startTime) + "-" + DateFormat.format("kk:mm", event.endTime);
            String log = "timeRange:" + timeRange + "&&getLocation:" + event.getLocation() + "&&getTitle:" + event.getTitle();
            Log2.log("CalendarWidgetManager", "CalendarWidgetManager.loadAlertEvent():" + events.size() + log);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // event extra.
            this.pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at the event's wall-clock start time, waking the device if needed.
            this.alarmManager.set(AlarmManager.RTC_WAKEUP, event.startTime, this.pendingIntent);
        }
    }
}
