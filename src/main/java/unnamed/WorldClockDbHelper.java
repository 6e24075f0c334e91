package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.StringUtil;
import com.fentetia.watchme.gson.TimeZoneModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A database saves all the cities.
 * 
 */
public final class WorldClockDbHelper extends SQLiteOpenHelper {

    /**
     * the name of the database.
     */
    private static final String DB_NAME = "worldclock.db";

    /**
     * the version of the database.
     */
    private static final int VERSION = 1;

    /**
     * the table of the database.
     */
    private static final String TABLE = "world_clock";

    /**
     * the context used to load the time zone resources.
     */
    private Context context;

    /**
     * Creates an world clock database helper.
     * 
     * @param context
     *            The context of this database.
     */
    public WorldClockDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    /**
     * Loads time zone and display names into the database table.
     * 
     * @param context
     *            The instance of the database context.
     * @param db
     *            The instance of database which writes times zone data.
     * @return An empty java.util.List object.
     */
    private static List loadTimeZones(Context context, SQLiteDatabase db) {
        // Creates a new array-based java.util.List object.
        List zones = new ArrayList();

        Calendar calendar = Calendar.getInstance();
        calendar.getTimeInMillis();

        try {
            // Creates XML resource parser object, parsing s-chinese display
            // names.
            XmlResourceParser parserCn = context.getResources().getXml(R.xml.timezones_cn);

            // Creates XML resource parser object, parsing t-chinese display
            // names.
            XmlResourceParser parserTw = context.getResources().getXml(R.xml.timezones_tw);

            // Creates XML resource parser object, parsing english display
            // names.
            XmlResourceParser parserEn = context.getResources().getXml(R.xml.timezones_en);

            // Skips to the root element.
            while (parserCn.next() != XmlPullParser.START_TAG) {

            }
            // Sets the parser to the beginning of the first real element.
            parserCn.next();

            // Traverses all simple timezone xml nodes, reads and saves node
            // attributes and stores values to the database.
            while (true) {
                if (parserCn.getEventType() == XmlPullParser.END_TAG) {
                    break;
                }
                while (parserCn.getEventType() != XmlPullParser.START_TAG) {
                    if (parserCn.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return zones;
                    }
                    parserCn.next();
                }
                if (parserCn.getName().equals("timezone")) {
                    final String id = parserCn.getAttributeValue(0);
                    final String displayName = parserCn.nextText();
                    ContentValues values = new ContentValues();
                    values.put("zone_id", id);
                    values.put("zone_display_name_cn", displayName);
                    values.put("zone_selected", 0);
                    db.insert(TABLE, null, values);
                }
                while (parserCn.getEventType() != XmlPullParser.END_TAG) {
                    parserCn.next();
                }
                parserCn.next();
            }
            parserCn.close();

            // Skips to the root element.
            while (parserTw.next() != XmlPullParser.START_TAG) {

            }
            // Sets the parser to the beginning of the first real element.
            parserTw.next();

            // Traverses all simple timezone xml nodes, reads and saves node
            // attributes and stores values to the database.
            while (true) {
                if (parserTw.getEventType() == XmlPullParser.END_TAG) {
                    break;
                }
                while (parserTw.getEventType() != XmlPullParser.START_TAG) {
                    if (parserTw.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return zones;
                    }
                    parserTw.next();
                }
                if (parserTw.getName().equals("timezone")) {
                    final String id = parserTw.getAttributeValue(0);
                    final String displayName = parserTw.nextText();
                    ContentValues values = new ContentValues();
                    values.put("zone_display_name_tw", displayName);
                    db.update(TABLE, values, "zone_id=?", new String[] {id });
                }
                while (parserTw.getEventType() != XmlPullParser.END_TAG) {
                    parserTw.next();
                }
                parserTw.next();
            }
            parserTw.close();

            // Skips to the root element.
            while (parserEn.next() != XmlPullParser.START_TAG) {

            }
            parserEn.next();

            // Traverses all simple timezone xml nodes, reads and saves node
            // attributes and stores values to the database.
            while (true) {
                if (parserEn.getEventType() == XmlPullParser.END_TAG) {
                    break;
                }
                while (parserEn.getEventType() != XmlPullParser.START_TAG) {
                    if (parserEn.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return zones;
                    }
                    parserEn.next();
                }
                if (parserEn.getName().equals("timezone")) {
                    final String id = parserEn.getAttributeValue(0);
                    final String displayName = parserEn.nextText();
                    ContentValues values = new ContentValues();
                    values.put("zone_display_name_en", displayName);
                    db.update(TABLE, values, "zone_id=?", new String[] {id });
                }
                while (parserEn.getEventType() != XmlPullParser.END_TAG) {
                    parserEn.next();
                }
                parserEn.next();
            }
            parserEn.close();
        } catch (XmlPullParserException e) {
            // if timezones.xml file is ill-formatted.
            Log.e("WorldClockDBHelper", "Ill-formatted timezones.xml file");
        } catch (IOException e) {
            // If parser is unable to read timezones.xml file.
            Log.e("WorldClockDBHelper", "Unable to read timezones.xml file");
        }

        return zones;
    }

    /**
     * Searches single city by name.
     * 
     * @param name
     *            The city's name.
     * @return The time zone model.
     */
    public final TimeZoneModel findZone(String name) {
        // Opens the database.
        SQLiteDatabase db = getWritableDatabase();

        TimeZoneModel model = null;
        // Finds to-be-searched zones by specific names.
        Cursor ret = db.query(TABLE, null, "zone_display_name_cn=? or zone_display_name_tw=? or zone_display_name_en=?", new String[] { name, name, name }, null, null, null);

        if (ret.moveToFirst()) {
            model = new TimeZoneModel();
            String id = ret.getString(ret.getColumnIndex("zone_id"));
            String lan = StringUtil.defaultCountry();
            if (lan.equals("CN")) {
                model.setZoneDisplayName(ret.getString(ret.getColumnIndex("zone_display_name_cn")));
            } else if (lan.equals("TW")) {
                model.setZoneDisplayName(ret.getString(ret.getColumnIndex("zone_display_name_tw")));
            } else {
                model.setZoneDisplayName(ret.getString(ret.getColumnIndex("zone_display_name_en")));
            }
            TimeZone timeZone = TimeZone.getTimeZone(id);
            Calendar calendar = Calendar.getInstance();
            int offset = timeZone.getOffset(calendar.getTimeInMillis());
            int absOffset = Math.abs(offset);
            StringBuilder builder = new StringBuilder();
            if (offset < 0) {
                builder.append('-');
            } else {
                builder.append('+');
            }
            int hours = absOffset / 3600000;
            if (hours < 10) {
                builder.append('0');
            }
            builder.append(hours).append(':');
            int minutes = absOffset / 60000 % 60;
            if (minutes < 10) {
                builder.append('0');
            }
            builder.append(minutes);
            model.setZoneOffSet(builder.toString());
            Date date = new Date();
            if (timeZone.inDaylightTime(date)) {
                model.setDaylight(1);
            } else {
                model.setDaylight(0);
            }
        }
        ret.close();
        // returns model.
        return model;
    }

    /**
     * Gets all of selected cities.
     * 
     * @return String represents all of selected cities.
     */
    public final String getSelectedNames() {
        // Opens the database.
        SQLiteDatabase db = getWritableDatabase();
        StringBuffer buffer = new StringBuffer();
        Cursor ret = db.query(TABLE, null, "zone_selected=?", new String[] { "1" }, null, null, null);
        while (ret.getCount() > 0 && ret.moveToNext()) {
            String displayName;
            String lan = StringUtil.defaultCountry();
            if (lan.equals("CN")) {
                displayName = ret.getString(ret.getColumnIndex("zone_display_name_cn"));
            } else if (lan.equals("TW")) {
                displayName = ret.getString(ret.getColumnIndex("zone_display_name_tw"));
            } else {
                displayName = ret.getString(ret.getColumnIndex("zone_display_name_en"));
            }
            buffer.append(displayName + "/");
        }
        ret.close();
        String names = buffer.toString();
        return names != null ? !names.equals("") ?
                names.substring(0, names.lastIndexOf('/')) : names : names;
    }

    /**
     * Gets all of selected cities.
     * 
     * @return The city list.
     */
    public final ArrayList getSelectedZones() {
        // Creates a new array-based java.util.List object.
        ArrayList zones = new ArrayList();
        // Opens the database.
        SQLiteDatabase db = getWritableDatabase();
        Cursor ret = db.query(TABLE, null, "zone_selected=?", new String[] { "1" }, null, null, null);
        while (ret.getCount() > 0 && ret.moveToNext()) {
            TimeZoneModel model = new TimeZoneModel();
            String id = ret.getString(ret.getColumnIndex("zone_id"));
            String lan = StringUtil.defaultCountry();
            if (lan.equals("CN")) {
                model.setZoneDisplayName(ret.getString(ret.getColumnIndex("zone_display_name_cn")));
            } else if (lan.equals("TW")) {
                model.setZoneDisplayName(ret.getString(ret.getColumnIndex("zone_display_name_tw")));
            } else {
                model.setZoneDisplayName(ret.getString(ret.getColumnIndex("zone_display_name_en")));
            }
            TimeZone timeZone = TimeZone.getTimeZone(id);
            Calendar calendar = Calendar.getInstance();
            int offset = timeZone.getOffset(calendar.getTimeInMillis());
            int absOffset = Math.abs(offset);
            StringBuilder builder = new StringBuilder();
            if (offset < 0) {
                builder.append('-');
            } else {
                builder.append('+');
            }
            int hours = absOffset / 3600000;
            if (hours < 10) {
                builder.append('0');
            }
            builder.append(hours).append(':');
            int minutes = absOffset / 60000 % 60;
            if (minutes < 10) {
                builder.append('0');
            }
            builder.append(minutes);
            model.setZoneOffSet(builder.toString());
            Date date = new Date();
            if (timeZone.inDaylightTime(date)) {
                model.setDaylight(1);
            } else {
                model.setDaylight(0);
            }
            zones.add(model);
        }
        ret.close();

        // return zones.
        return zones;
    }

    /**
     * Creates the database, initializes the database.
     * 
     * @param db
     *            The database with just imported data.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Creates the database table.
        db.execSQL("CREATE TABLE " + TABLE
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "zone_id TEXT,"
                + "zone_display_name_cn TEXT,"
                + "zone_display_name_tw TEXT,"
                + "zone_display_name_en TEXT,"
                + "zone_selected INTEGER);");
        // Loads timezone data from xml file to the database.
        loadTimeZones(context, db);
    }

    /**
     * Drops the world clock table and creates the schema again on a newer version.
     * 
     * @param db
     *            The database.
     * @param oldVersion
     *            The old version.
     * @param newVersion
     *            The new version.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
