/*
 * Forwards calendar reminder broadcasts to the watch and turns watch key presses into dismiss
 * broadcasts. Each reminder string is split into alert id, event id, end time, title and an
 * optional location. The id pair is queued in the static pendingAlerts, and a notification is sent
 * only if the event id is not in shownAlertIds; after sending, a ClearCacheRunnable is posted for
 * 30 seconds later. A key action with a known UUID calls dismissAlert with close type 1 for left
 * or 2 for right, which broadcasts the most recently queued pair.
 */
package com.fentetia.watchme.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.ThirdModel;
import com.fentetia.watchme.gson.ThirdModel.Nofity;
import com.fentetia.watchme.gson.Utils;
import com.fentetia.watchme.module.thirdapp.ThirdMessager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import unnamed.AppConfig;
import com.google.gson.GsonBuilder;
import unnamed.ClearCacheRunnable;
import unnamed.AlarmPlayer;
import unnamed.ProtocolHelper;
import unnamed.Log2;

/**
 * 接收日历提醒
 */
public final class CoolpayCalarderManager$CoolpayCalarderReceiver extends BroadcastReceiver
{

    private CoolpayCalarderManager manager;

    private CoolpayCalarderManager$CoolpayCalarderReceiver(CoolpayCalarderManager coolpaycalardermanager)
    {
        super();
        manager = coolpaycalardermanager;
    }

    public  CoolpayCalarderManager$CoolpayCalarderReceiver(CoolpayCalarderManager coolpaycalardermanager, byte unused)
    {
        this(coolpaycalardermanager);
    }

    /**
     * Static accessor for the private manager field of a given receiver.
     */
    public static CoolpayCalarderManager getManager(CoolpayCalarderManager$CoolpayCalarderReceiver receiver)
    {
        return receiver.manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // With calendar forwarding off, both reminders and key actions are ignored.
        if (!AppConfig.calendarEnabled)
        {
            return;
        }
        if (intent.getAction().equals("android.intent.action.EVENT_REMINDER_FIRED"))
        {
            Log2.log("CoolpayCalarderManager", "\u65E5\u5386\u63D0\u9192");
            AlarmPlayer.getInstance();
            if (AlarmPlayer.isAlarmActive())
            {
                AlarmPlayer.getInstance().stopAlarm();
            }
            intent.getStringArrayListExtra("alerts_for_other");
            // Each element of "reminder_alerts" is one reminder encoded as separator-joined
            // fields. A null or empty list sends nothing.
            ArrayList reminders = intent.getStringArrayListExtra("reminder_alerts");
            Log2.log("CoolpayCalarderManager", "reminders:" + reminders);
            if (reminders != null && reminders.size() > 0)
            {
                String separator = intent.getStringExtra("alerts_separator");
                // A missing or empty separator defaults to a form feed. split treats the separator
                // as a regular expression, so characters such as "|" would need escaping.
                if (TextUtils.isEmpty(separator))
                {
                    separator = "\f";
                }
                Iterator iterator = reminders.iterator();
                while (iterator.hasNext()) {
                    // The UUID is registered before the empty-string and already-shown checks, so
                    // skipped reminders still add entries to both UUID lists.
                    String uuid = Utils.getInstance().getUUID();
                    ThirdMessager.getUuids().add(uuid);
                    manager.alertUuids.add(uuid);
                    String title;
                    String when;
                    String rawString = (String)iterator.next();
                    Log2.log("CoolpayCalarderManager", "rawString:" + rawString);
                    if (TextUtils.isEmpty(rawString))
                        continue;
                    // Any failure while handling one reminder is caught and printed, such as a
                    // non-numeric id or fewer than four fields. The loop then moves on to the next
                    // reminder.
                    try
                    {
                        // The icon and key masks are rebuilt for every reminder, the same way as
                        // in the alarm receiver.
                        Bitmap bitmap = Utils.getBitmap(context, "calendar_alarm.png");
                        int maskCount = 0x20 * 0x20;
                        int pixels[] = new int[maskCount];
                        bitmap.getPixels(pixels, 0, 0x20, 0, 0, 0x20, 0x20);
                        byte newMask[] = ProtocolHelper.packIconRedAsZero(pixels);
                        String iconMask = Base64.encodeToString(newMask, Base64.NO_WRAP);

                        maskCount = 8 * 8;
                        pixels = new int[maskCount];
                        bitmap = Utils.getBitmap(context, "left_close.png");
                        bitmap.getPixels(pixels, 0, 8, 0, 0, 8, 8);
                        newMask = ProtocolHelper.packBitmask(pixels);
                        String leftMask = Base64.encodeToString(newMask, Base64.NO_WRAP);

                        bitmap = Utils.getBitmap(context, "right_refresh.png");
                        pixels = new int[maskCount];
                        bitmap.getPixels(pixels, 0, 8, 0, 0, 8, 8);
                        newMask = ProtocolHelper.packBitmask(pixels);
                        String rightMask = Base64.encodeToString(newMask, Base64.NO_WRAP);

                        // For example, "12\f34\f<millis>\fMeeting\fRoom A" gives alertId 12,
                        // eventId 34, the end time in epoch milliseconds, title "Meeting" and
                        // location "Room A".
                        String reminderInfo[] = rawString.split(separator);
                        Log2.log("CoolpayCalarderManager", "reminderInfo.length:" + reminderInfo.length);
                        long alertId = Long.parseLong(reminderInfo[0]);
                        long eventId = Long.parseLong(reminderInfo[1]);
                        for (int i = 0; i < reminderInfo.length; i++)
                        {
                            Log2.log("CoolpayCalarderManager", "reminderInfo--" + reminderInfo[i]);
                        }

                        Log2.log("CoolpayCalarderManager", "alert_id:" + alertId);
                        Log2.log("CoolpayCalarderManager", "event_id:" + eventId);
                        Log2.log("CoolpayCalarderManager", "alert_id:" + alertId);
                        Log2.log("CoolpayCalarderManager", "event_id:" + eventId);

                        // Each id is wrapped in a one-element long array, matching the long[]
                        // extras that dismissAlert puts into its broadcast.
                        long alertIds[] = { alertId };
                        long eventIds[] = { eventId };
                        HashMap hashmap = new HashMap();
                        hashmap.put("alert_id", alertIds);
                        hashmap.put("event_id", eventIds);

                        // The pair is queued before the end time is parsed and before the
                        // duplicate check. It is therefore queued even for events already shown,
                        // and stays queued if the parsing below throws.
                        CoolpayCalarderManager.pendingAlerts.add(hashmap);
                        long end = Long.parseLong(reminderInfo[2]);
                        // format receives the Long as milliseconds. The "kk" pattern prints hours
                        // from 1 to 24, so midnight shows as 24.
                        when = (new SimpleDateFormat("yyyy-MM-dd kk:mm")).format(Long.valueOf(end));
                        title = reminderInfo[3];
                        String location = context.getString(R.string.unknown);
                        // With only four fields, the location stays the localized "unknown"
                        // string.
                        if (reminderInfo.length >= 5)
                        {
                            location = reminderInfo[4];
                        }
                        Log2.log("CoolpayCalarderManager", "\u65E5\u5386\u63D0\u9192\uff1a\u4E3B\u9898" + title + "--\u5730\u70B9" + location + "--\u65F6\u95F4\uff1a" + when);
                        // eventId is boxed to Long for the lookup, matching the Long values added
                        // after sending, so each event id is sent at most once while it stays in
                        // the list.
                        if (!CoolpayCalarderManager.getShownAlertIds(manager).contains(eventId))
                        {
                            // The title is the event title and the body is the time, a space and
                            // the location; the location is also passed as the third text field.
                            ThirdModel model = new ThirdModel(
                                new ThirdModel.Nofity(
                                    2, 1, (new Random()).nextInt(65535), 2,
                                    title, when + " " + location,
                                    location, 1, iconMask, leftMask, rightMask
                                )
                            );
                            GsonBuilder builder = new GsonBuilder();
                            builder.serializeNulls();
                            String jsonString = builder.create().toJson(model);
                            Log2.log("CoolpayCalarderManager", "jsonString:" + jsonString);
                            ProtocolHelper.sendJsonToWatch(jsonString);
                            CoolpayCalarderManager.getShownAlertIds(manager).add(Long.valueOf(eventId));
                            Handler handler = new Handler(Looper.getMainLooper());
                            // The runnable receives this receiver and runs on the main thread
                            // 30,000 ms after the notification is sent.
                            handler.postDelayed(new ClearCacheRunnable(this), 30000L);
                        }
                    } catch(Exception e)
                  {
                      e.printStackTrace();
                   }
                }
            }
        } else
        if (intent.getAction().equals("com.watchme.action.THIRD_APP_LEFT_KEY_ACTION"))
        {
            String selfUuid = intent.getStringExtra("self_uuid");
            // The UUID only gates the call: dismissAlert acts on the newest queued pair, which may
            // not belong to the notification whose key was pressed.
            if (manager.alertUuids.contains(selfUuid))
            {
                manager.dismissAlert(1);
            }
            // The UUID is removed whether or not it matched, so a repeated key press is ignored.
            manager.alertUuids.remove(selfUuid);
        } else
        if (intent.getAction().equals("com.watchme.action.THIRD_APP_RIGHT_KEY_ACTION"))
        {
            String selfUuid = intent.getStringExtra("self_uuid");
            if (manager.alertUuids.contains(selfUuid))
            {
                manager.dismissAlert(2);
            }
            manager.alertUuids.remove(selfUuid);
        }
    }
}
