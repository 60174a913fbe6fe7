/*
 * Owns the SQLite schema for the provider's database. A single process-wide helper from
 * getInstance creates the xmls table, which holds fetched pages keyed by url, and the
 * OBJECTS_CACHE table, which holds blobs keyed by a unique string. The database name and version
 * come from PIAContentProvider, so raising DATABASE_VERSION there makes the framework call
 * onUpgrade. onUpgrade drops every known table and rebuilds from onCreate, which discards all
 * cached content.
 */
package com.elrezo.check.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.cache.layers.ObjectsCacheColumn;

public class DatabaseHelper extends SQLiteOpenHelper {

  private static final String LOG_TAG = "PIADatabaseHelper";

  /**
   * Only XMLS_TABLE and OBJECTS_CACHE are created by onCreate; the other table names appear only
   * in onUpgrade's drop list.
   */
  public static final String XMLS_TABLE = "xmls";
  public static final String MONEY_SUMMARY_TABLE = "moneySummary";
  public static final String CREDIT_CARDS_TABLE = "creditCardsTable";
  public static final String INVESTMENTS_SUMMARY_TABLE = "investmentsSummary";
  public static final String CASH_SUMMARY_TABLE = "cashSummary";
  public static final String ACCOUNTS_TABLE = "accountsTable";
  public static final String ALL_BILLS_TABLE = "billsTable";
  public static final String URI_UPDATE_TABLE = "uriUpdate";
  
  public static final String LOCAL_PAYMENT_DESCRIPTION_INFO = "LOCAL_PAYMENT_DESCRIPTION_INFO";
  public static final String LOCAL_PAYMENT_SENDER_INFO = "LOCAL_PAYMENT_SENDER_INFO";
  public static final String LOCAL_PAYMENT_RECEIVER_INFO = "LOCAL_PAYMENT_RECEIVER_INFO";
  
  
  public static final String OBJECTS_CACHE = "OBJECTS_CACHE";

  private static volatile DatabaseHelper _instance;

  /**
   * The column order _id, url, xml fixes the positions that other code reads by index, such as
   * column 2 for the stored xml.
   */
  private static final String TABLE_XMLS_CREATE = "create table " + XMLS_TABLE
          + " (_id integer primary key autoincrement, url TEXT, xml TEXT);";

  private static final String OBJECTS_CACHE_CREATE = 
      "CREATE TABLE [" + OBJECTS_CACHE + "] (\r\n" +
          "[" + ObjectsCacheColumn.KEY.name() + "] VARCHAR(255)  NOT NULL PRIMARY KEY,\r\n" +
          "[" + ObjectsCacheColumn.OBJECT.name() + "] BLOB NOT NULL\r\n" +
      ");";

  private DatabaseHelper(Context context) {
    super(context, PIAContentProvider.DATABASE_NAME, null, PIAContentProvider.DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {

    ClientLog.d(LOG_TAG, "onCreate started");

    db.execSQL(TABLE_XMLS_CREATE);
    db.execSQL(OBJECTS_CACHE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

      Log.e(LOG_TAG, "Upgrading DB from " + oldVersion + " to " + newVersion);

    // new table names might be added here
    db.execSQL("DROP TABLE IF EXISTS " + XMLS_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + MONEY_SUMMARY_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + CREDIT_CARDS_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + INVESTMENTS_SUMMARY_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + CASH_SUMMARY_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + ACCOUNTS_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + ALL_BILLS_TABLE);
    
    db.execSQL("DROP TABLE IF EXISTS " + LOCAL_PAYMENT_SENDER_INFO);
    db.execSQL("DROP TABLE IF EXISTS " + LOCAL_PAYMENT_RECEIVER_INFO);
    db.execSQL("DROP TABLE IF EXISTS " + LOCAL_PAYMENT_DESCRIPTION_INFO);
    db.execSQL("DROP TABLE IF EXISTS " + OBJECTS_CACHE);
    
    // IF EXISTS lets each drop succeed whether or not that table was ever created, and onCreate
    // then rebuilds only the two current tables.
    onCreate(db);
  }

  /**
   * Double-checked locking on the volatile field builds at most one helper. The application
   * context is kept so the helper does not hold on to whatever shorter-lived context the caller
   * passed.
   */
  public static DatabaseHelper getInstance(Context context) {
    if (_instance == null) {
      synchronized (DatabaseHelper.class) {
        if (_instance == null) {
          _instance = new DatabaseHelper(context.getApplicationContext());
        }
      }
    }
    return _instance;
  }
}
