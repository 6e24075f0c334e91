/*
 * List screen for picking a world-clock city for slot 1 or 2, given by the "which_city" extra.
 * onCreate loads every row of the world_clock table into TimeZoneModel objects, each with a
 * localized name, a pinyin first letter, a GMT offset label and a daylight flag. It sorts them and
 * shows them through TimeZoneAdapter, and the A–Z bar jumps through the list via scrollToLetter. A
 * tap saves the chosen city's text to the default SharedPreferences under the slot's keys and
 * returns it as the "cityInfo" extra. The static accessors expose private state to code outside
 * the class.
 */
package com.fentetia.watchme.module.worldclock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.core.WatchMeApplication;
import com.fentetia.watchme.gson.PinYin;
import com.fentetia.watchme.gson.StringUtil;
import com.fentetia.watchme.gson.TimeZoneModel;
import com.fentetia.watchme.view.TimeZoneAzBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import unnamed.TimeZoneAdapter;
import unnamed.TimeZoneComparator;
import unnamed.TimeZoneLetterListener;
import unnamed.WorldClockDbHelper;
import unnamed.WorldClockScrollListener;

public class ChooseWorldClockCityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TimeZoneLetterListener {

    private ArrayList timeZones;
    /**
     * Slot taken from "which_city": 1 and 2 pick which preference keys onItemClick writes, and it
     * is 0 when the extra is missing.
     */
    private int cityIndex;
    private ListView cityList;
    private TextView selectedView;
    private Button backButton;
    private SharedPreferences prefs;
    private TextView guideView;
    private TimeZoneAdapter adapter;
    private TextView azLetterView;
    private TimeZoneAzBar azBar;
    private String selectedZone;
    private int scrollState;
    /**
     * Section letters handed to TimeZoneAdapter, with "#" after Z.
     */
    private String letters[] = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z", "#"
    };

    public static TextView getGuideView(ChooseWorldClockCityActivity activity) {
        return activity.guideView;
    }

    public static void setScrollState(ChooseWorldClockCityActivity activity, int scrollState) {
        activity.scrollState = scrollState;
    }

    public static int getScrollState(ChooseWorldClockCityActivity activity) {
        return activity.scrollState;
    }

    public static TimeZoneAdapter getAdapter(ChooseWorldClockCityActivity activity) {
        return activity.adapter;
    }

    public static TextView getAzLetterView(ChooseWorldClockCityActivity activity) {
        return activity.azLetterView;
    }

    @Override
    public final void scrollToLetter(String letter) {
        // When the bar's touchAction string equals the letter, the guide bubble is hidden.
        // Otherwise, a letter with no entry in the adapter's index map changes nothing.
        if (azBar.touchAction.equals(letter)) {
            guideView.setVisibility(View.GONE);
        } else if (adapter.indexByLetter.containsKey(letter)) {
            int position = ((Integer)adapter.indexByLetter.get(letter)).intValue();
            // List positions count header views, so the adapter index is offset by them: index 12
            // with one header selects row 13.
            if (cityList.getHeaderViewsCount() > 0) {
                cityList.setSelectionFromTop(position + cityList.getHeaderViewsCount(), 0);
            } else {
                cityList.setSelectionFromTop(position, 0);
            }
            guideView.setVisibility(View.VISIBLE);
            guideView.setText(letter);
            azLetterView.setText(letter);
            return;
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previous :
                // Leaves without a result, as the back key does: no city was picked.
                finish(); // fall through
            default :
                return;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.world_clock);
        cityIndex = getIntent().getIntExtra("which_city", 0);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        backButton = (Button)findViewById(R.id.previous);
        backButton.setOnClickListener(this);
        cityList = (ListView)findViewById(R.id.timezone_listview);
        selectedView = (TextView)findViewById(R.id.timezone_selected_view);
        guideView = (TextView)findViewById(R.id.guide_view);
        azLetterView = (TextView)findViewById(R.id.timezone_list_az_tv);
        azLetterView.setText("A");
        azBar = (TimeZoneAzBar)findViewById(R.id.timezone_list_az_bar);
        azBar.setOnCharTouchListener(this);
        selectedZone = "";
        selectedZone = WatchMeApplication.worldClockDb.getSelectedNames();
        selectedView.setText(selectedZone);
        // timeZones is null on a fresh instance; any earlier list is cleared before the table is
        // read again.
        if (timeZones != null) {
            timeZones.clear();
        }
        WorldClockDbHelper dbHelper = WatchMeApplication.worldClockDb;
        ArrayList zones = new ArrayList();
        Cursor cursor = dbHelper.getReadableDatabase().query("world_clock", null, null, null, null, null, null);
        do {
            // Stops at once on an empty table or when the cursor passes the last row, so each row
            // is read once.
            if (cursor.getCount() <= 0 || !cursor.moveToNext())
                break;
            TimeZoneModel model = new TimeZoneModel();
            String zoneId = cursor.getString(cursor.getColumnIndex("zone_id"));
            model.setZoneId(zoneId);
            String language = StringUtil.defaultCountry();
            String displayName;
            // Country "CN" picks the _cn column, "TW" the _tw column, and any other country the
            // English name.
            if (language.equals("CN")) {
                displayName = cursor.getString(cursor.getColumnIndex("zone_display_name_cn"));
            } else
            if (language.equals("TW")) {
                displayName = cursor.getString(cursor.getColumnIndex("zone_display_name_tw"));
            } else {
                displayName = cursor.getString(cursor.getColumnIndex("zone_display_name_en"));
            }
            model.setZoneDisplayName(displayName);
            String firstSpell = PinYin.cn2FirstSpell(displayName);
            // The index letter is the first character of the pinyin first-spell string, so
            // cn2FirstSpell must not return an empty string or charAt throws.
            model.setZoneIndex(String.valueOf(firstSpell.charAt(0)));
            model.setZoneSelected(cursor.getInt(cursor.getColumnIndex("zone_selected")));
            TimeZone timezone = TimeZone.getTimeZone(zoneId);
            // The offset is taken for the current moment, so it includes daylight time where that
            // applies.
            int offset = timezone.getOffset(Calendar.getInstance().getTimeInMillis());
            int absOffset = Math.abs(offset);
            // builds a label like "GMT+8:00"
            StringBuilder builder = new StringBuilder();
            builder.append("GMT");
            if (offset < 0) {
                builder.append('-');
            } else {
                builder.append('+');
            }
            // Trace for -12600000 ms: hours = 12600000 / 3600000 = 3 and minutes = 12600000 /
            // 60000 % 60 = 30, giving "GMT-3:30". A whole-hour zone gets minutes 0, padded to
            // "00".
            int hours = absOffset / 3600000;
            builder.append(hours);
            builder.append(':');
            int minutes = absOffset / 60000 % 60;
            if (minutes < 10)
                builder.append('0');
            builder.append(minutes);
            model.setZoneGMT(builder.toString());
            if (timezone.inDaylightTime(new Date()))
                model.setDaylight(1);
            else
                model.setDaylight(0);
            zones.add(model);
        } while (true);
        cursor.close();
        timeZones = zones;
        // Sorting happens before the adapter gets the list, so the adapter shows the comparator's
        // order.
        Collections.sort(timeZones, new TimeZoneComparator(this));
        adapter = new TimeZoneAdapter(this, timeZones, letters);
        cityList.setAdapter(adapter);
        cityList.setOnItemClickListener(this);
        cityList.setOnScrollListener(new WorldClockScrollListener(this));
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // getItemAtPosition takes header views into account, so the model matches the tapped row.
        TimeZoneModel model = (TimeZoneModel)parent.getItemAtPosition(position);
        String displayName = model.getZoneDisplayName();
        String gmt = model.getZoneGMT();
        String cityInfo;
        // cityInfo has two lines, the name and the GMT label, plus a third DST line when the zone
        // was in daylight time at load, e.g. "Sydney\nGMT+11:00\n" followed by the DST string.
        if (model.getDaylight() == 1) {
            cityInfo = displayName + "\n" + gmt + "\n" + getString(R.string.module_world_clock_dst);
        } else {
            cityInfo = displayName + "\n" + gmt;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Only slots 1 and 2 save preferences; any other slot still returns the text to the
        // caller. Each putString commits separately on the same editor.
        if (cityIndex == 1) {
            editor.putString("world_clock_city_one_info", cityInfo).commit();
            editor.putString("world_clock_city_one_name", displayName).commit();
        }
        if (cityIndex == 2) {
            editor.putString("world_clock_city_two_info", cityInfo).commit();
            editor.putString("world_clock_city_two_name", displayName).commit();
        }
        Intent intent = new Intent();
        intent.putExtra("cityInfo", cityInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }
}
