/*
 * Puts one SQLite table behind the ContentProvider calls. insert, query, update and delete all
 * work on the reports table whatever Uri they are given, and the caller's where clause and
 * arguments are passed straight through. SQLiteOpenHelper opens or creates reports.db on the first
 * getWritableDatabase or getReadableDatabase call, not in onCreate.
 */
package com.elrezo.check.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.elrezo.android.ClientLog;

/**
 * Holds the batch reports until Reporter sends them: ReportWriter inserts encrypted reports,
 * Reporter reads them in _id order and deletes the ones it sent. The rows live in their own
 * database, so deleting the main provider's data keeps unsent reports.
 */
public class ReportsContentProvider extends ContentProvider {

    private static final String LOG_TAG = "ReportsContentProvider";

    public static final Uri REPORTS_CONTENT_URI = Uri.parse("content://com.elrezo.android.provider.pia.free.reports");

    public static final String DATABASE_NAME = "reports.db";
    public static final int DATABASE_VERSION = 1;
    public static final String REPORTS_TABLE = "reports";

    /**
     * AUTOINCREMENT keeps new ids rising and never reuses the id of a deleted row, so _id order is
     * the order in which the rows were inserted.
     */
    private static final String TABLE_REPORTS_CREATE = "create table " + REPORTS_TABLE + " ("
            + ReportsTableColumns._ID + " integer primary key autoincrement, "
            + ReportsTableColumns.REPORT + " TEXT, " + ReportsTableColumns.REPORT_TIME + " TEXT);";

    private ReportsDatabaseHelper _dbHelper;

    @Override
    public boolean onCreate() {
        ClientLog.d(LOG_TAG, "onCreate started");
        // Only builds the helper; the database file is opened or created later, when a call first
        // needs it.
        _dbHelper = new ReportsDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The second argument is the null-column hack: with empty values SQLite still inserts a
        // row, with REPORT set to NULL. insert returns -1 on failure, which becomes a null Uri;
        // otherwise the new id is appended, so id 7 gives REPORTS_CONTENT_URI followed by "/7".
        long id = _dbHelper.getWritableDatabase().insert(REPORTS_TABLE, ReportsTableColumns.REPORT, values);
        return id < 0 ? null : Uri.withAppendedPath(REPORTS_CONTENT_URI, String.valueOf(id));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(REPORTS_TABLE);
        // With no sort order given the rows come back by _id, oldest first.
        String orderBy = sortOrder == null ? ReportsTableColumns._ID : sortOrder;
        return qb.query(_dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        // A null where clause removes every row in the table.
        int count = _dbHelper.getWritableDatabase().delete(REPORTS_TABLE, where, selectionArgs);
        ClientLog.d(LOG_TAG, "deleted " + count + " reports");
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        return _dbHelper.getWritableDatabase().update(REPORTS_TABLE, values, where, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every Uri, so this provider declares no MIME type.
        return null;
    }

    private static class ReportsDatabaseHelper extends SQLiteOpenHelper {

        ReportsDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_REPORTS_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A higher DATABASE_VERSION drops the table and creates it anew, so any reports still
            // in it are lost.
            db.execSQL("DROP TABLE IF EXISTS " + REPORTS_TABLE);
            onCreate(db);
        }
    }
}
