package com.solsazo.chorechecklist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solsazo.common.DateTime;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps one row per chore and due date with its completion date, in a local SQLite table. Dates
 * are stored as seconds since the epoch, the precision of the list files, so a chore reloaded
 * from its file still finds its rows. Call open() before any query and close() afterwards.
 */
public class ReportDBAdapter {
    public static final String KEY_ID = "_id";
    public static final String KEY_CHORE_ID = "choreId";
    public static final String KEY_DUE_DATE = "dueDate";
    public static final String KEY_COMPLETION_DATE = "completionDate";

    private SQLiteDatabase db;
    private final Context context;
    private reportDBOpenHelper dbHelper;

    public ReportDBAdapter(Context _context) {
        this.context = _context;
        dbHelper = new reportDBOpenHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void close() {
        db.close();
    }

    public void open() throws SQLiteException {
        // Falls back to a read-only database when a writable one cannot be had. Inserts, updates
        // and deletes then fail.
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
        }
    }

    private static final String DATABASE_NAME = "reportList.db";
    private static final String DATABASE_TABLE = "reports";
    private static final int DATABASE_VERSION = 1;

    private static Long toSeconds(DateTime date) {
        return date != null ? Long.valueOf(date.getDate().getTime() / 1000) : null;
    }

    private static DateTime toDateTime(Cursor cursor, int column) {
        return cursor.isNull(column) ? null : new DateTime(new Date(cursor.getLong(column) * 1000));
    }

    //Insert a completion; returns -1 when the chore already has a row for this due date
    public long insert(String choreId, DateTime dueDate, DateTime completionDate) {
        ContentValues newReportValues = new ContentValues();
        // A null due date is stored as NULL, which the unique constraint never matches.
        newReportValues.put(KEY_CHORE_ID, choreId);
        newReportValues.put(KEY_DUE_DATE, toSeconds(dueDate));
        newReportValues.put(KEY_COMPLETION_DATE, toSeconds(completionDate));
        return db.insert(DATABASE_TABLE, null, newReportValues);
    }

    //Set the completion date of the chore's row for this due date
    public boolean update(String choreId, DateTime dueDate, DateTime completionDate) {
        ContentValues updateReportValues = new ContentValues();
        updateReportValues.put(KEY_COMPLETION_DATE, toSeconds(completionDate));
        return db.update(DATABASE_TABLE, updateReportValues, KEY_CHORE_ID + "=? and " + KEY_DUE_DATE + "=?",
                new String[] {choreId, String.valueOf(toSeconds(dueDate))}) > 0;
    }

    //Remove the chore's row completed at this time, else its rows completed on this day
    public boolean deleteByCompletionDate(String choreId, DateTime completionDate) {
        if (completionDate == null) {
            return false;
        }
        // Daily chores keep the completion day with the time of checking, so the stored time
        // differs from the chore's finished date: the day then finds the row.
        if (db.delete(DATABASE_TABLE, KEY_CHORE_ID + "=? and " + KEY_COMPLETION_DATE + "=?",
                new String[] {choreId, String.valueOf(toSeconds(completionDate))}) > 0) {
            return true;
        }
        DateTime dayStart = new DateTime(completionDate.getYear(), completionDate.getMonth(), completionDate.getDayOfMonth());
        DateTime dayEnd = new DateTime(dayStart.getDate());
        dayEnd.addDays(1);
        return db.delete(DATABASE_TABLE, KEY_CHORE_ID + "=? and " + KEY_COMPLETION_DATE + ">=? and " + KEY_COMPLETION_DATE + "<?",
                new String[] {choreId, String.valueOf(toSeconds(dayStart)), String.valueOf(toSeconds(dayEnd))}) > 0;
    }

    //get the rows of one chore, newest due date first
    public ArrayList<ReportItem> getReportItems(String choreId) {
        ArrayList<ReportItem> reportItems = new ArrayList<ReportItem>();
        Cursor cursor = db.query(DATABASE_TABLE, new String[] {KEY_DUE_DATE, KEY_COMPLETION_DATE},
                KEY_CHORE_ID + "=?", new String[] {choreId},
                null, null, KEY_DUE_DATE + " desc, " + KEY_COMPLETION_DATE + " desc");
        while (cursor.moveToNext()) {
            reportItems.add(new ReportItem(toDateTime(cursor, 0), toDateTime(cursor, 1)));
        }
        cursor.close();
        return reportItems;
    }

//-- Helper Class for managing the database --
    private static class reportDBOpenHelper extends SQLiteOpenHelper {
        public reportDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        private static final String DATABASE_CREATE =
                "create table " + DATABASE_TABLE + " (" + KEY_ID + " integer primary key autoincrement, "
                + KEY_CHORE_ID + " text not null, " + KEY_DUE_DATE + " integer, "
                + KEY_COMPLETION_DATE + " integer not null, unique(" + KEY_CHORE_ID + ", " + KEY_DUE_DATE + "));";

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("ReportDBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

}
