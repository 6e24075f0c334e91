/*
 * Opens the version-1 SQLite file stepdata.db, whose single step table holds a start, an end and a
 * step count per row, all stored as text. getInstance hands out one shared helper built from the
 * first Context passed in, and later contexts are ignored. getSteps reads every row, newest start
 * first, into maps keyed by the step-sync receiver's key names.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentetia.watchme.db.StepSyncReceiver;

import java.util.ArrayList;
import java.util.HashMap;

public final class StepDataHelper extends SQLiteOpenHelper
{
    private static StepDataHelper instance;
    
    public StepDataHelper(Context context)
    {
        super(context, "stepdata.db", null, 1);
        Log2.log("StepDataProvider", "StepDataHelper");
    }
    
    public static StepDataHelper getInstance(Context context)
    {
        if (instance == null)
            instance = new StepDataHelper(context);
        return instance;
    }
    
    /**
     * Returns an empty list when the table has no rows; values stay as the stored strings, with no
     * parsing.
     */
    public final ArrayList getSteps()
    {
        ArrayList steps = new ArrayList();
        android.database.sqlite.SQLiteDatabase db = getReadableDatabase();
        // start is a TEXT column, so DESC orders rows by string comparison.
        Cursor cursor = db.query("step", null, null, null, null, null,
                "start DESC");
        while (cursor.moveToNext())
        {
            HashMap row = new HashMap();
            row.put(StepSyncReceiver.startTimeKey,
                    cursor.getString(cursor.getColumnIndex("start")));
            row.put(StepSyncReceiver.stepValueKey,
                    cursor.getString(cursor.getColumnIndex("step_count")));
            row.put(StepSyncReceiver.endTimeKey,
                    cursor.getString(cursor.getColumnIndex("end")));
            steps.add(row);
        }
        cursor.close();
        return steps;
    }
    
    @Override
    public final void onCreate(SQLiteDatabase sqlitedatabase)
    {
        Log2.log("StepDataProvider", "StepDataHelper--onCreate");
        StringBuffer stepBuffer = new StringBuffer();
        stepBuffer
                .append("CREATE TABLE step(_id INTEGER PRIMARY KEY,start TEXT,end TEXT,step_count TEXT);");
        sqlitedatabase.execSQL(stepBuffer.toString());
    }
    
    @Override
    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion)
    {
        // Any version rise drops the step table and recreates it empty, so stored step rows are
        // lost.
        if (newVersion > oldVersion)
        {
            sqlitedatabase.execSQL("DROP TABLE IF EXISTS step");
            onCreate(sqlitedatabase);
        }
    }
}
