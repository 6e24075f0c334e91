/*
 * On a time, date or timezone broadcast, or the custom "ActionDateTimeEvent", this sends the
 * current time and the world clock to the watch. It then rebuilds the display text for the two
 * world-clock cities. City names come from SettingsStore, are looked up in
 * WatchMeApplication.worldClockDb, and the resulting text is saved in the default
 * SharedPreferences.
 */
package com.fentetia.watchme.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.core.WatchMeApplication;
import com.fentetia.watchme.gson.TimeZoneModel;

import java.util.Date;

import unnamed.SettingsStore;
import unnamed.ProtocolHelper;

public class DateTimeManager$DateTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action outside these four is ignored.
        if (!"ActionDateTimeEvent".equals(intent.getAction())
            && !intent.getAction().equals("android.intent.action.TIME_SET")
            && !intent.getAction().equals("android.intent.action.DATE_CHANGED")
            && !intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED"))
        {
            return;
        }
        //更新时间，并更新世界时钟
        ProtocolHelper.sendSetRealTime(new Date());
        ProtocolHelper.sendWorldClock();
        // One editor serves both cities; commit writes synchronously after each city is updated.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // If findZone returns null for a city, that city's stored info is left as it was.
        TimeZoneModel tzmodel_one = WatchMeApplication.worldClockDb.findZone(SettingsStore.getInstance().getString("world_clock_city_one_name"));
        if (tzmodel_one != null)
        {

            String zonename1 = tzmodel_one.getZoneDisplayName();
            String zoneoffset1 = "GMT" + tzmodel_one.getZoneOffSet();
            // The info text is the name, a newline and "GMT" plus the offset, with a third DST
            // line when getDaylight() is 1. For a name "Tokyo" and an offset "+9", it gives
            // "Tokyo\nGMT+9".
            String info1 = (tzmodel_one.getDaylight() == 1) ? zonename1 + "\n" + zoneoffset1 + "\n"+context.getString(R.string.module_world_clock_dst) : zonename1 + "\n" + zoneoffset1;
            editor.putString("world_clock_city_one_info", info1);
            editor.commit();
        }

        TimeZoneModel tzmodel_two = WatchMeApplication.worldClockDb.findZone(SettingsStore.getInstance().getString("world_clock_city_two_name"));
        if (tzmodel_two != null)
        {

            String zonename2 = tzmodel_two.getZoneDisplayName();
            String zoneoffset2 = "GMT" + tzmodel_two.getZoneOffSet();
            // The second city is built exactly like the first, under its own preference keys.
            String info2 = (tzmodel_two.getDaylight() == 1) ? zonename2 + "\n" + zoneoffset2 + "\n"+context.getString(R.string.module_world_clock_dst) : zonename2 + "\n" + zoneoffset2;
            editor.putString("world_clock_city_two_info", info2);
            editor.commit();
        }
    }
}
