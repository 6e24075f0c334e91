/*
 * Starts and stops the phone-side listeners as one unit. start hands the given Context to each
 * feature's singleton manager and registers that manager's receiver with its filter. It also sets
 * up the calendar observer and weather updates, schedules a half-day repeating date-time broadcast
 * and gives the alarm player its audio and vibrator services. stop walks the same managers,
 * unregistering each receiver still set, nulling it and dropping the context. The connection-state
 * receiver calls start on state 3 and stop on state 2.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.module.AlertAlarmManager;
import com.fentetia.watchme.module.AlertAlarmManager$AlertAlarmReceiver;
import com.fentetia.watchme.module.CallerManager;
import com.fentetia.watchme.module.CallerManager$CallerBroadcastReceiver;
import com.fentetia.watchme.module.CoolpayCalarderManager;
import com.fentetia.watchme.module.CoolpayCalarderManager$CoolpayCalarderReceiver;
import com.fentetia.watchme.module.DateTimeManager;
import com.fentetia.watchme.module.DateTimeManager$DateTimeReceiver;
import com.fentetia.watchme.module.MusicManager;
import com.fentetia.watchme.module.MusicManager$MusicBroadcastReceiver;
import com.fentetia.watchme.module.SMSManager;
import com.fentetia.watchme.module.SMSManager$SmsBroadcastReceiver;
import com.fentetia.watchme.module.calendar.CalendarWidgetManager;
import com.fentetia.watchme.module.calendar.CalendarWidgetManager$CalendarAlertReceiver;
import com.fentetia.watchme.module.thirdapp.ThirdMessager;
import com.fentetia.watchme.module.weather.WeatherWidgetManager;

public final class MonitorManager {

    private static MonitorManager instance = null;

    /**
     * Only creates the empty singleton; start and stop are static and do not use it.
     */
    public static MonitorManager getInstance() {
        if (instance == null) {
            instance = new MonitorManager();
        }
        return instance;
    }

    private MonitorManager() {}

    public static void start(Context context) {
        // Without a Context nothing can be registered, so start returns and leaves every manager
        // as it was.
        if (context == null) {
            return;
        }

        Log2.log("AlertAlarmManager", "Monitors.start()");

        // SMS broadcast receiver
        SMSManager smsManager = SMSManager.getInstance();
        smsManager.context = context;
        smsManager.receiver = new SMSManager$SmsBroadcastReceiver(smsManager, (byte) 0);
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        smsFilter.addAction("com.yulong.mms.NEW_MESSAGE_EXTERNAL");
        // Highest integer priority puts this receiver ahead of lower-priority ones for ordered
        // broadcasts; most filters below use the same value.
        smsFilter.setPriority(Integer.MAX_VALUE);
        smsManager.context.registerReceiver(smsManager.receiver, smsFilter);

        // Caller receiver
        CallerManager callerManager = CallerManager.getInstance();
        callerManager.context = context;
        // The caller manager keeps its own AudioManager, which stop clears.
        callerManager.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        callerManager.receiver = new CallerManager$CallerBroadcastReceiver(callerManager, (byte) 0);
        IntentFilter callerFilter = new IntentFilter();
        callerFilter.addAction("android.intent.action.PHONE_STATE");
        callerFilter.setPriority(Integer.MAX_VALUE);
        callerManager.context.registerReceiver(callerManager.receiver, callerFilter);

        // Sent each time monitoring starts, after the SMS and call receivers are registered.
        ProtocolHelper.sendJsonFileToApplication(AppConfig.smsReplyJson);

        // Music broadcast receiver
        MusicManager musicManager = MusicManager.getInstance();
        musicManager.context = context;
        context.getSystemService(Context.AUDIO_SERVICE);
        musicManager.receiver = new MusicManager$MusicBroadcastReceiver();
        IntentFilter musicFilter = new IntentFilter();
        musicFilter.addAction("com.android.music.metachanged");
        musicFilter.addAction("com.android.music.queuechanged");
        musicFilter.addAction("com.android.music.playbackcomplete");
        musicFilter.addAction("com.android.music.playstatechanged");
        musicFilter.setPriority(Integer.MAX_VALUE);

        // Calendar widget alert receiver
        CalendarWidgetManager calendarManager = CalendarWidgetManager.getInstance();
        calendarManager.context = context;
        calendarManager.alertReceiver = new CalendarWidgetManager$CalendarAlertReceiver();
        IntentFilter calendarFilter = new IntentFilter("ActionCalendarAlertEvent");
        calendarManager.context.registerReceiver(calendarManager.alertReceiver, calendarFilter);
        // The alert receiver is registered before the next alert is scheduled, so the broadcast
        // that alert raises has a listener.
        calendarManager.scheduleNextAlert();
        // Calendar content provider observer
        calendarManager.contentResolver = calendarManager.context.getContentResolver();
        // The handler uses the main looper, so change callbacks run on the UI thread;
        // notifyForDescendants is false, so descendant URIs of eventsUri are not watched.
        calendarManager.observer = new CalendarObserver(new Handler(Looper.getMainLooper()));
        calendarManager.contentResolver.registerContentObserver(calendarManager.eventsUri, false, calendarManager.observer);

        // Weather broadcast receiver
        WeatherWidgetManager weatherManager = WeatherWidgetManager.getInstance();
        // appContext is static, so the weather receiver is registered and later unregistered
        // through this class-wide field.
        WeatherWidgetManager.appContext = context;
        weatherManager.receiver = new WeatherWidgetManager.WeatherBroadcastReceiver();
        IntentFilter weatherFilter = new IntentFilter("ActionWeatherEvent");
        WeatherWidgetManager.appContext.registerReceiver(weatherManager.receiver, weatherFilter);
        // The weather type names come from a string-array resource and can load only after the
        // context is set.
        WeatherWidgetManager.weatherTypeNames = WeatherWidgetManager.appContext.getResources().getStringArray(R.array.weather_type);
        // the weather picture now, and the 2-hour alarm its first registerListener sets
        WeatherWidgetManager.scheduleUpdates(context);

        // Third app send msg receiver
        ThirdAppManager thirdManager = ThirdAppManager.getInstance();
        thirdManager.context = context;
        // The ThirdMessager object is itself the registered receiver for third-app notifications.
        thirdManager.thirdMessager = new ThirdMessager();
        IntentFilter thirdFilter = new IntentFilter();
        thirdFilter.addAction("com.watchme.action.SEND_THIRD_NOTIFICATION");
        thirdFilter.setPriority(Integer.MAX_VALUE);
        thirdManager.context.registerReceiver(thirdManager.thirdMessager, thirdFilter);

        // Alert alarm
        AlertAlarmManager alertManager = AlertAlarmManager.getInstance();
        alertManager.context = context;
        alertManager.receiver = new AlertAlarmManager$AlertAlarmReceiver(alertManager, (byte) 0);
        IntentFilter alertFilter = new IntentFilter();
        alertFilter.addAction("com.android.deskclock.ALARM_ALERT");
        // This receiver and the calendar reminder receiver below both list the two third-app key
        // actions, so a key press reaches both.
        alertFilter.addAction("com.watchme.action.THIRD_APP_LEFT_KEY_ACTION");
        alertFilter.addAction("com.watchme.action.THIRD_APP_RIGHT_KEY_ACTION");
        alertFilter.setPriority(Integer.MAX_VALUE);
        alertManager.context.registerReceiver(alertManager.receiver, alertFilter);
        Log.d("AlertAlarmManager", "注册闹钟广播");

        // Date time service
        DateTimeManager dateTimeManager = DateTimeManager.getInstance();
        // Any alarm left from an earlier start is cancelled before the PendingIntent is rebuilt.
        dateTimeManager.cancelAlarm();
        Intent intent = new Intent();
        intent.setAction("ActionDateTimeEvent");
        // Request code 0 with the same action yields the same PendingIntent on each start;
        // FLAG_UPDATE_CURRENT keeps it and refreshes its extras.
        dateTimeManager.alarmIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        dateTimeManager.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time even while the device sleeps; starting at now sends
        // the first broadcast at once, then one every 12 hours.
        dateTimeManager.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_DAY, dateTimeManager.alarmIntent);
        dateTimeManager.context = context;
        dateTimeManager.receiver = new DateTimeManager$DateTimeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ActionDateTimeEvent");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.DATE_CHANGED");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.setPriority(Integer.MAX_VALUE);
        // The receiver hears both its own ActionDateTimeEvent and the system's clock, date and
        // time-zone change broadcasts.
        dateTimeManager.context.registerReceiver(dateTimeManager.receiver, filter);

        // Calendar alarm
        CoolpayCalarderManager coolpayManager = CoolpayCalarderManager.getInstance();
        coolpayManager.context = context;
        coolpayManager.receiver = new CoolpayCalarderManager$CoolpayCalarderReceiver(coolpayManager, (byte) 0);
        IntentFilter coolpayFilter = new IntentFilter();
        coolpayFilter.addAction("android.intent.action.EVENT_REMINDER_FIRED");
        coolpayFilter.addAction("com.watchme.action.THIRD_APP_LEFT_KEY_ACTION");
        coolpayFilter.addAction("com.watchme.action.THIRD_APP_RIGHT_KEY_ACTION");
        coolpayFilter.setPriority(Integer.MAX_VALUE);
        coolpayManager.context.registerReceiver(coolpayManager.receiver, coolpayFilter);

        // Alarm player
        AlarmPlayer alarmPlayer = AlarmPlayer.getInstance();
        alarmPlayer.context = context;
        // Must be set before AlarmPlayer.startAlarm, which reads and raises the music volume
        // through this service.
        alarmPlayer.audioManager = (AudioManager) alarmPlayer.context.getSystemService(Context.AUDIO_SERVICE);
        alarmPlayer.vibrator = (Vibrator) alarmPlayer.context.getSystemService(Context.VIBRATOR_SERVICE);

        // Other
        StepSyncManager.getInstance().context = context;
        WatchInfoManager.getInstance().context = context;
        CameraController.getInstance().context = context;
    }

    /**
     * Each receiver is unregistered only while its field is set and is nulled afterwards, so a
     * second stop skips those calls instead of unregistering twice.
     */
    public static void stop() {
        Log2.log("AlertAlarmManager", "Monitors.stop()");

        SMSManager smsManager = SMSManager.getInstance();

        if (smsManager.receiver != null) {
            smsManager.context.unregisterReceiver(smsManager.receiver);
            smsManager.receiver = null;

        }

        CallerManager callerManager = CallerManager.getInstance();
        if (callerManager.receiver != null) {
            callerManager.context.unregisterReceiver(callerManager.receiver);
            callerManager.receiver = null;
        }
        callerManager.audioManager = null;
        callerManager.context = null;

        MusicManager musicManager = MusicManager.getInstance();

        if (musicManager.receiver != null) {
            musicManager.receiver = null;
        }
        musicManager.context = null;

        CalendarWidgetManager calendarManager = CalendarWidgetManager.getInstance();
        if (calendarManager.alertReceiver != null) {
            calendarManager.context.unregisterReceiver(calendarManager.alertReceiver);
            calendarManager.alertReceiver = null;
        }
        if (calendarManager.contentResolver != null) {
            // The observer is detached through the resolver it was registered on, then the
            // resolver is dropped so a repeated stop skips this.
            calendarManager.contentResolver.unregisterContentObserver(calendarManager.observer);
            calendarManager.contentResolver = null;
        }
        CalendarWidgetManager.context = null;

        WeatherWidgetManager weatherManager = WeatherWidgetManager.getInstance();
        if (weatherManager.receiver != null) {
            WeatherWidgetManager.appContext.unregisterReceiver(weatherManager.receiver);
            weatherManager.receiver = null;
        }
        weatherManager.cancelAlarm();
        WeatherWidgetManager.appContext = null;

        ThirdAppManager thirdManager = ThirdAppManager.getInstance();
        if (thirdManager.thirdMessager != null) {
            thirdManager.context.unregisterReceiver(thirdManager.thirdMessager);
            thirdManager.thirdMessager = null;
        }
        thirdManager.context = null;
        // Alert alarm
        AlertAlarmManager alertManager = AlertAlarmManager.getInstance();
        if (alertManager.receiver != null) {
            alertManager.context.unregisterReceiver(alertManager.receiver);
            alertManager.receiver = null;
        }
        Log.d("AlertAlarmManager", "取消闹钟广播");
        alertManager.context = null;

        // Date time service
        DateTimeManager dateTimeManager = DateTimeManager.getInstance();
        if (dateTimeManager.receiver != null) {
            dateTimeManager.context.unregisterReceiver(dateTimeManager.receiver);
            dateTimeManager.receiver = null;
            dateTimeManager.context = null;
        }
        dateTimeManager.cancelAlarm();

        // Calendar event alarm
        CoolpayCalarderManager coolpayManager = CoolpayCalarderManager.getInstance();
        if (coolpayManager.receiver != null) {
            coolpayManager.context.unregisterReceiver(coolpayManager.receiver);
            coolpayManager.receiver = null;
        }
        coolpayManager.context = null;

        // Alarm player
        AlarmPlayer alarmPlayer = AlarmPlayer.getInstance();
        // stopAlarm must run before audioManager is nulled, because it restores the saved music
        // volume through that service.
        alarmPlayer.stopAlarm();
        alarmPlayer.audioManager = null;
        alarmPlayer.vibrator = null;

        // Other
        StepSyncManager.getInstance().context = null;
        WatchInfoManager.getInstance().context = null;
        CameraController.getInstance().context = null;
    }
}
