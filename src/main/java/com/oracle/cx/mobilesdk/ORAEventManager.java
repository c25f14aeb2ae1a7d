/*
 * Pending events live in a single-table SQLite database, one JSON object per row, under
 * auto-assigned ids. addEvent checks the count against the cap before inserting, getEvents reads
 * the oldest rows in id order, and removeEvents deletes rows by id once a send is done with them.
 * Every method is synchronized on the store, so a count check and its insert cannot interleave
 * with another thread's writes.
 */
package com.oracle.cx.mobilesdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oracle.cx.mobilesdk.utils.ORALogger;

import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The events waiting to be sent, kept as JSON text in the app's database, at most
 * MAX_PERSISTED_EVENTS of them.
 */
final class ORAEventManager {
    private static final String TAG = "ORAEventManager";
    private static final String DB_NAME = "ora_events.db";
    private static final String TABLE = "events";

    private final SQLiteOpenHelper mHelper;

    ORAEventManager(Context context) {
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // With AUTOINCREMENT, ids are never reused, so ordering by id gives insertion
                // order even after deletions.
                db.execSQL("CREATE TABLE " + TABLE
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    synchronized int getEventCount() {
        return (int) DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), TABLE);
    }

    /**
     * A full store keeps what it holds and refuses the new event.
     */
    synchronized boolean addEvent(ORAEventMap event) {
        // The cap is read on each call. With a cap of 1000 and 1000 rows stored, the new event is
        // refused; lowering the cap below the stored count blocks all adds until rows are removed.
        if (getEventCount() >= ORABaseConfigSettings.MAX_PERSISTED_EVENTS.getIntValue()) {
            ORALogger.w(TAG, "Event store full, event dropped.");
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("event", new JSONObject(event).toString());
        // The result is also false when the insert itself fails, since insert returns -1 then.
        return mHelper.getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    /**
     * The oldest events first, by their ids: at most maxEvents of them, or all when it is below 0.
     */
    synchronized Map<Long, String> getEvents(int maxEvents) {
        Map<Long, String> events = new LinkedHashMap<>();
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE,
                new String[]{"id", "event"}, null, null, null, null, "id",
                maxEvents < 0 ? null : String.valueOf(maxEvents))) {
            while (cursor.moveToNext()) {
                events.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return events;
    }

    synchronized void removeEvents(Collection<Long> ids) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        for (Long id : ids) {
            // Each id is deleted separately, and an id with no row deletes nothing.
            db.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
        }
    }
}
