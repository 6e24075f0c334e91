/*
 * Forwards system alarm-clock alerts to the watch and turns the watch's left and right key presses
 * into dismiss or snooze broadcasts for the phone's clock apps. On an alert it stops any sound
 * from AlarmPlayer and reads the formatted next-alarm time and label from Settings.System. It then
 * registers a fresh UUID, builds a 32x32 icon mask and two 8x8 key masks from bitmaps, and sends a
 * ThirdModel notification as JSON. A later key action whose "self_uuid" is in the manager's
 * alertUuids triggers the broadcasts. The receiver keeps no state of its own: time, label, UUIDs
 * and the context live in AlertAlarmManager.
 */
package com.fentetia.watchme.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.ThirdModel;
import com.fentetia.watchme.gson.ThirdModel.Nofity;
import com.fentetia.watchme.gson.Utils;
import com.fentetia.watchme.module.thirdapp.ThirdMessager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import unnamed.AppConfig;
import com.google.gson.GsonBuilder;
import unnamed.AlarmPlayer;
import unnamed.ProtocolHelper;
import unnamed.Log2;

/**
 * 接收闹钟响起的消息并转发给手表
 */
public final class AlertAlarmManager$AlertAlarmReceiver extends BroadcastReceiver
{

    /**
     * Shared state: this receiver writes nextAlarmTime, nextAlarmLabel and alertUuids, and reads
     * the manager's context for resources and broadcasts.
     */
    private AlertAlarmManager manager;

    private AlertAlarmManager$AlertAlarmReceiver(AlertAlarmManager alertalarmmanager)
    {
        super();
        manager = alertalarmmanager;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    public  AlertAlarmManager$AlertAlarmReceiver(AlertAlarmManager alertalarmmanager, byte unused)
    {
        this(alertalarmmanager);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // When the alarm-clock feature is off, all three actions are ignored, including key
        // presses coming back from the watch.
        if (!AppConfig.alarmClockEnabled)
        {
            return ;
        }
        // The three action strings are checked in order, and any other action falls through with
        // no effect.
        if (intent.getAction().equals("com.android.deskclock.ALARM_ALERT"))
        {
            Log.d("AlertAlarmManager", "\u95F9\u949F\u54CD\u4E86");
            AlarmPlayer.getInstance();
            // If the app's own alarm sound is playing, it is stopped before the alert is
            // forwarded.
            if (AlarmPlayer.isAlarmActive())
            {
                AlarmPlayer.getInstance().stopAlarm();
            }
            // This value can be null; it is passed on as is as the notification's second text
            // field.
            manager.nextAlarmTime = Settings.System.getString(context.getContentResolver(), "next_alarm_formatted");
            manager.nextAlarmLabel = Settings.System.getString(context.getContentResolver(), "next_alarm_label");
            Log2.log("AlertAlarmManager", "mNextAlarmLabel");
            // A null label becomes "", and an empty one is replaced by R.string.alarm_clock, so
            // the title sent is never empty. This uses manager.context, which must be set before
            // an alert arrives.
            if (manager.nextAlarmLabel == null)
            {
                manager.nextAlarmLabel = "";
            }
            if (manager.nextAlarmLabel.equals(""))
            {
                manager.nextAlarmLabel = manager.context.getResources().getString(R.string.alarm_clock);
            }
            Log.d("AlertAlarmManager", "mCurrentAlarmTime:" + manager.nextAlarmTime);
            Log.d("AlertAlarmManager", "mCurrentAlarmLabel:" + manager.nextAlarmLabel);
            // The UUID goes into both ThirdMessager's list and alertUuids; the key branches below
            // only act when a returned "self_uuid" is found in alertUuids.
            String uuid = Utils.getInstance().getUUID();
            ThirdMessager.getUuids().add(uuid);
            manager.alertUuids.add(uuid);

            String timeformatter = "yyyy-MM-dd kk:mm:ss EE";
            Date curdate = new Date();
            // The formatted time is only logged.
            Log2.log("AlertAlarmManager", "currentTime:" + (new SimpleDateFormat(timeformatter)).format(curdate));

            Bitmap bitmap = Utils.getBitmap(context,"alarm_alert.png");
            // The icon is sampled as 32x32 = 1024 pixels and packed with packIconRedAsZero; the two
            // key glyphs below use 8x8 = 64 pixels and packBitmask.
            int maskCount = 0x20 * 0x20;
            int pixels[] = new int[maskCount];
            // With a stride of 32, getPixels reads the top-left 32x32 region, so the bitmap must
            // be at least that size.
            bitmap.getPixels(pixels, 0, 0x20, 0, 0, 0x20, 0x20);
            byte newMask[] = ProtocolHelper.packIconRedAsZero(pixels);
            // NO_WRAP keeps the Base64 text on one line so it embeds as a single JSON string
            // value.
            String iconMask = Base64.encodeToString(newMask, Base64.NO_WRAP);

            maskCount = 8 * 8;
            pixels = new int[maskCount];
            bitmap = Utils.getBitmap(context, "left_close.png");
            bitmap.getPixels(pixels, 0, 8, 0, 0, 8, 8);
            newMask = ProtocolHelper.packBitmask(pixels);
            String leftMask = Base64.encodeToString(newMask, Base64.NO_WRAP);

            bitmap = Utils.getBitmap(context, "right_refresh.png");
            // A fresh 64-element array is used for the right-key glyph.
            pixels = new int[maskCount];
            bitmap.getPixels(pixels, 0, 8, 0, 0, 8, 8);
            newMask = ProtocolHelper.packBitmask(pixels);
            String rightMask = Base64.encodeToString(newMask, Base64.NO_WRAP);

            // nextInt(65535) yields 0 to 65534. The id is not stored, so key presses are matched
            // by UUID and not by this id.
            int notifyId = new Random().nextInt(65535);
            // The label becomes the first text field and the alarm time the second. The three
            // masks follow the empty string and the constant 1.
            ThirdModel model = new ThirdModel(
                new ThirdModel.Nofity(
                    2, 1, notifyId,
                    1, manager.nextAlarmLabel, manager.nextAlarmTime,
                    "", 1, iconMask, leftMask, rightMask
                )
            );
            GsonBuilder builder = new GsonBuilder();
            // serializeNulls keeps a null alarm time in the JSON as an explicit null instead of
            // dropping the field.
            builder.serializeNulls();
            String jsonString = builder.create().toJson(model);

            ProtocolHelper.sendJsonToWatch(jsonString);
            Log2.log("AlertAlarmManager", "jsonString:" + jsonString);
        } else
        if (intent.getAction().equals("com.watchme.action.THIRD_APP_LEFT_KEY_ACTION"))
        {
            // "self_uuid" names the notification the key was pressed on. The calendar receiver
            // listens for the same actions, so the membership check decides which module responds.
            String selfUuid = intent.getStringExtra("self_uuid");
            for (Object alertUuid: manager.alertUuids) {
            }
            if (manager.alertUuids.contains(selfUuid))
            {
                // Dismiss actions are broadcast for both clock packages each time, and any clock
                // app listening for its own action can react. Nothing is sent when the manager has
                // no context.
                if (manager.context != null)
                {
                    Intent dismissIntent = new Intent();
                    dismissIntent.setAction("com.google.android.deskclock.ALARM_DISMISS");
                    manager.context.sendBroadcast(dismissIntent);
                    dismissIntent = new Intent();
                    dismissIntent.setAction("com.yulong.android.deskclock.ALARM_DISMISS");
                    manager.context.sendBroadcast(dismissIntent);
                }
                Log.d("AlertAlarmManager", "\u5173\u95ED\u95F9\u949F");
            }
            // The UUID is dropped even when it was not in the list, and removing an absent element
            // has no effect. A second press on the same notification does nothing here, because
            // the UUID is already gone.
            manager.alertUuids.remove(selfUuid);
        } else
        if (intent.getAction().equals("com.watchme.action.THIRD_APP_RIGHT_KEY_ACTION"))
        {
            String selfUuid = intent.getStringExtra("self_uuid");
            // The right key mirrors the left one, but sends snooze actions instead of dismiss.
            if (manager.alertUuids.contains(selfUuid))
            {
                if (manager.context != null)
                {
                    Intent snoozeIntent = new Intent();
                    snoozeIntent.setAction("com.google.android.deskclock.ALARM_SNOOZE");
                    manager.context.sendBroadcast(snoozeIntent);
                    snoozeIntent = new Intent();
                    snoozeIntent.setAction("com.yulong.android.deskclock.ALARM_SNOOZE");
                    manager.context.sendBroadcast(snoozeIntent);
                }
                Log.d("AlertAlarmManager", "\u95F9\u949F\u6682\u505C\u518D\u54CD");
            }
            manager.alertUuids.remove(selfUuid);
        }
    }
}
