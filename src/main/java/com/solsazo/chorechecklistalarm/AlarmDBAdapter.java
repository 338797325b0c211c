/*
 * Keeps a SQLite table, "alarms" in alarmList.db, with rows that pair an alarm id and a chore id
 * with URI text. Each row has an autoincrement _id. Lookups and deletes match on the (alarmId,
 * choreId) pair or on choreId alone, while updates and the row cursor match on _id. open() must
 * run before any other call, because every query goes through the db field, and close() releases
 * it afterwards.
 */
package com.solsazo.chorechecklistalarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AlarmDBAdapter {
    public static final String KEY_ID = "_id";
    public static final String KEY_ALARM_ID = "alarmId";
    public static final String KEY_CHORE_ID = "choreId";
    public static final String KEY_ALARM_URI = "alarmUri";

    /**
     * Null until open() succeeds.
     */
    private SQLiteDatabase db;
    private final Context context;
    private alarmDBOpenHelper dbHelper;

    public AlarmDBAdapter(Context _context) {
        this.context = _context;
        // Building the helper does not touch the file; the database is created or upgraded on the
        // first getWritableDatabase or getReadableDatabase call in open().
        dbHelper = new alarmDBOpenHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void close() {
        db.close();
    }

    /**
     * If a writable handle cannot be had, a read-only one is used instead; queries still work, but
     * inserts, updates and deletes cannot succeed on it.
     */
    public void open()  throws SQLiteException {
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
        }
    }

    private static final String DATABASE_NAME = "alarmList.db";
    private static final String DATABASE_TABLE = "alarms";
    /**
     * Raising this number runs onUpgrade on existing installs, which drops the table and every
     * stored alarm.
     */
    private static final int DATABASE_VERSION = 2;

    //Insert new alarm
    public long insertAlarm(AlarmItem alarmItem) {
        ContentValues NewAlarmValues = new ContentValues();
        NewAlarmValues.put(KEY_ALARM_ID, alarmItem.getAlarmId());
        NewAlarmValues.put(KEY_CHORE_ID, alarmItem.getChoreId());
        NewAlarmValues.put(KEY_ALARM_URI, alarmItem.getAlarmUri());
        // Returns the new row's _id, or -1 if the insert fails, for example when a not-null column
        // gets a null value.
        return db.insert(DATABASE_TABLE, null, NewAlarmValues);
    }

    //get an alarm using alarmId and choreId
    public AlarmItem getAlarm(int alarmId, String choreId) {
        // The alarm id is written into the clause as a quoted literal, while the chore id is bound
        // as a parameter. Only the first matching row is turned into an AlarmItem, and null comes
        // back when nothing matches.
        Cursor cursor = db.query(DATABASE_TABLE, new String[] {KEY_ID, KEY_ALARM_ID, KEY_CHORE_ID, KEY_ALARM_URI},
                KEY_ALARM_ID + "=" + "'" + alarmId + "'" + " and " + KEY_CHORE_ID + "=?",
                new String[] {String.valueOf(choreId)},
                null,
                null,
                null);

        AlarmItem alarm = null;
        if ((cursor.moveToFirst())) {
            alarm = new AlarmItem(cursor.getInt(cursor.getColumnIndex(KEY_ALARM_ID)),
                    cursor.getString(cursor.getColumnIndex(KEY_CHORE_ID)),
                    cursor.getString(cursor.getColumnIndex(KEY_ALARM_URI)));
        }
        cursor.close();
        return alarm;
    }

    //Remove an alarm based on the alarmId and choreId
    public boolean removeAlarm(int alarmId, String choreId) {
        // Deletes every row with this (alarmId, choreId) pair and returns true if at least one
        // went.
        return db.delete(DATABASE_TABLE, KEY_ALARM_ID + "=" + alarmId + " and " + KEY_CHORE_ID + "=?", new String[] {String.valueOf(choreId)}) > 0;
    }

    //remove all alarms associated with a chore
    public boolean removeAlarm(String choreId) {
        // Removes all rows for the chore, whatever their alarm id.
        return db.delete(DATABASE_TABLE, KEY_CHORE_ID + "=?", new String[] {String.valueOf(choreId)}) > 0;
    }

    //get the number of alarms in the database
    public long getAlarmCount() {
        return DatabaseUtils.queryNumEntries(db, DATABASE_TABLE);        
    }

    //remove all alarms in the database
    public int removeAllAlarms() {
        // A null where clause deletes every row, and the return value is the number of rows
        // removed.
        return db.delete(DATABASE_TABLE, null, null);
    }

    //Update an existing alarm
    public boolean updateAlarm(long rowId, AlarmItem alarmItem) {
        ContentValues updateAlarmValues = new  ContentValues();
        updateAlarmValues.put(KEY_ALARM_ID, alarmItem.getAlarmId());
        updateAlarmValues.put(KEY_CHORE_ID, alarmItem.getChoreId());
        updateAlarmValues.put(KEY_ALARM_URI, alarmItem.getAlarmUri());
        // Matches on the table's _id, not on alarmId, so the caller needs the row id from a
        // cursor; all three columns are overwritten.
        return db.update(DATABASE_TABLE, updateAlarmValues, KEY_ID + "=" + rowId, null) > 0;
    }
//-- Helper Methods to retrieve and display the result of the query --
    //Return a cursor to all alarms in the database
    public Cursor getAllAlarmsCursor() {
        // The caller owns the returned cursor and must close it.
        return db.query(DATABASE_TABLE,
                new String[] {KEY_ID, KEY_ALARM_ID, KEY_CHORE_ID, KEY_ALARM_URI},
                null, null, null, null, null);
    }

    //set the cursor to a particular row
    public Cursor setCursorToAlarm(long rowId) throws SQLException {
        // Returns a cursor already positioned on the row with this _id. When no row exists it
        // closes the cursor and throws SQLException instead of returning an empty cursor.
        Cursor result = db.query(true, DATABASE_TABLE,
                new String[] {KEY_ID, KEY_ALARM_ID, KEY_CHORE_ID, KEY_ALARM_URI},
                KEY_ID + "=" + rowId, null,
                null, null, null, null);
        if ((result.getCount() == 0) || !result.moveToFirst()) {
            result.close();
            throw new SQLException("No to do items found for row: " + rowId);
        }
        return result;
    }

//-- Helper Class for managing the database --
    private static class alarmDBOpenHelper extends SQLiteOpenHelper {
        public alarmDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * All three data columns are NOT NULL, so an AlarmItem with a null chore id or URI cannot
         * be stored.
         */
        private static final String DATABASE_CREATE =
                "create table " + DATABASE_TABLE + " (" + KEY_ID + " integer primary key autoincrement, "
                + KEY_ALARM_ID + " int not null, " + KEY_CHORE_ID + " text not null, "
                + KEY_ALARM_URI + " text not null);";

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("AlarmDBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Upgrades keep no data: the table is dropped and recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

}
