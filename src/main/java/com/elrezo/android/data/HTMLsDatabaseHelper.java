package com.elrezo.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrezo.android.ClientLog;

/**
 * Helper of html.db, the store of HTMLsProvider: one row per page, with the columns
 * HTMLsProvider.KEY_ID, KEY_HTML_NAME and KEY_HTML_DATA.
 */
public class HTMLsDatabaseHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = "HTMLsDatabaseHelper";

	public static final String HTMLS_TABLE = "htmls";

	private static final String TABLE_HTMLS_CREATE = "create table " + HTMLS_TABLE + " (" + HTMLsProvider.KEY_ID
			+ " integer primary key autoincrement, " + HTMLsProvider.KEY_HTML_NAME + " TEXT, "
			+ HTMLsProvider.KEY_HTML_DATA + " TEXT);";

	public HTMLsDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ClientLog.d(LOG_TAG, "onCreate started");
		db.execSQL(TABLE_HTMLS_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stored pages are a cache: they are dropped and fetched again.
		db.execSQL("DROP TABLE IF EXISTS " + HTMLS_TABLE);
		onCreate(db);
	}
}
