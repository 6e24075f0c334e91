/*
 * Exposes the step table through a content provider: a URI ending in step addresses all rows (code
 * 1) and step/<id> one row (code 2). Query, update and delete on a single-row URI put an _id
 * condition ahead of any caller selection, while insert accepts only the all-rows URI and fills in
 * missing columns. Each write notifies observers of its URI, and query registers the returned
 * cursor on that same URI so it sees those changes. All operations share one static database
 * helper created in onCreate.
 */
package com.fentetia.watchme.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import unnamed.Log2;
import unnamed.StepDataContract;
import unnamed.StepDataHelper;

public class StepDataProvider extends ContentProvider{

	private static final UriMatcher uriMatcher;
	
	// UriMatcherのセットアップ
	static {
		// UriがマッチしないときのNO_MATCHコードを生成
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Uriのセットアップ (1: all rows, 2: single row)
		uriMatcher.addURI("com.fentetia.watchme.db.StepData", "step", 1);
		uriMatcher.addURI("com.fentetia.watchme.db.StepData", "step/#", 2);
	}
	
	/**
	 * Maps each of the four exposed column names to itself; once set on the query builder it
	 * limits query projections to these columns.
	 */
	private static HashMap projectionMap;
	private static StepDataHelper dbHelper;
	
	static {
		projectionMap = new HashMap();
		projectionMap.put("_id", "_id");
		projectionMap.put("start", "start");
		projectionMap.put("end", "end");
		projectionMap.put("step_count", "step_count");
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int count = 0;
		switch(uriMatcher.match(uri)) {
		case 1:
			count = db.delete("step", selection, selectionArgs);
			break;
		case 2:
			String rowID = uri.getPathSegments().get(1);
			// For step/5 with selection step_count=0 the clause becomes _id=5 AND (step_count=0);
			// the parentheses keep an OR in the caller's selection from bypassing the id check.
			count = db.delete("step", "_id=" + rowID + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unnown URI"+ uri);
		}
		
		// Observers of the URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Log2.log("StepDataProvider", "insert----------");
		if(uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		// Missing start and end default to the same current time in milliseconds, and a missing
		// step_count to 0, so a bare insert records an empty interval.
		Long now = System.currentTimeMillis();
		if (values.containsKey("start") == false) {
			values.put("start", now);
		}
		if (values.containsKey("end") == false) {
			values.put("end", now);
		}
		if (values.containsKey("step_count") == false) {
			values.put("step_count", 0);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("step", null, values);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive id yields the new row's
		// content URI; otherwise SQLException is thrown.
		if (rowId > 0) {
			Uri clientUri = ContentUris.withAppendedId(StepDataContract.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(clientUri, null);
			return clientUri;
		}
		throw new SQLException("Failed to insert row into" + uri);
	}

	@Override
	public boolean onCreate() {
		dbHelper = new StepDataHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch(uriMatcher.match(uri)) {
		case 1:
			qb.setTables("step");
			qb.setProjectionMap(projectionMap);
			break;
		case 2:
			qb.setTables("step");
			qb.setProjectionMap(projectionMap);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		String orderBy;
		// With no sort order given, rows come back newest start first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "start DESC";
		} else {
			orderBy = sortOrder;
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		
		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("step", values, selection, selectionArgs);
			break;
		case 2:
			String rowId = uri.getPathSegments().get(1);
			count = db.update("step", values, "_id=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknow URI " + uri);
		}
		
		getContext().getContentResolver().notifyChange(uri, null);
		
		return count;
	}

}
