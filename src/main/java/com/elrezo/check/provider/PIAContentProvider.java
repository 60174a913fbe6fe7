/*
 * Serves cached server pages from the xmls table and starts background downloads when they are
 * missing. query always reads that table, and when it finds no rows for a non-login URI it starts
 * a thread that fetches the matching server URL. insert encrypts incoming page text and skips the
 * write when it matches the stored copy; otherwise it replaces the row for that url, updates
 * settings flags and notifies observers. update only starts fetches, and delete of allData removes
 * the whole database file. All access goes through the shared DatabaseHelper set in onCreate, and
 * URIs map to server paths through PIASettingsManager.uri_to_url_map.
 */
package com.elrezo.check.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elrezo.android.AndroidUtil;
import com.elrezo.android.ClientLog;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.GeneralXmlProcessor;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.services.ResourcesRunnable;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Handles all the custom communication with the Server
 * 
 */
public class PIAContentProvider extends ContentProvider {

    private static final String LOG_TAG = "PIAContentProvider";

    public static final String MARKETING_INTERSTITIAL_ANALITYCS_NAME = "analyticsName";

    private static final int USER_LIMITATIONS_XML = 25;

    private static final int BILLS_PIE_XML = 8;

    private static final int TRANSACTIONS_XML = 9;

    private static final int ALL_DATA = 0;

    private static final int LOGIN_URI = 4;

    public static final String DATABASE_NAME = "pia.db";
    /**
     * DatabaseHelper reads this value; changing it runs the helper's onUpgrade, which drops and
     * rebuilds every table.
     */
    public static final int DATABASE_VERSION = 10;

    private static final int URI_UPDATE = 1;

    /**
     * Built once in the static block with every path under one authority; a URI that matches none
     * of them gives UriMatcher.NO_MATCH (-1).
     */
    private static final UriMatcher _uriMatcher;
    private DatabaseHelper _dbHelper;

    static {
        _uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        _uriMatcher.addURI("com.elrezo.android.provider.pia.free", "uriUpdate", URI_UPDATE);
        _uriMatcher.addURI("com.elrezo.android.provider.pia.free", "allData", ALL_DATA);
        _uriMatcher.addURI("com.elrezo.android.provider.pia.free", "loginXml", LOGIN_URI);

        _uriMatcher.addURI("com.elrezo.android.provider.pia.free", "billsPie", BILLS_PIE_XML);
        _uriMatcher.addURI("com.elrezo.android.provider.pia.free", "transactions", TRANSACTIONS_XML);

        _uriMatcher.addURI("com.elrezo.android.provider.pia.free", "userLimitations", USER_LIMITATIONS_XML);
    }

    /*
    * (non-Javadoc)
    * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
    */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int count;

        // Only allData is accepted, and any other URI throws. count is 1 when
        // Context.deleteDatabase reports the file removed and 0 otherwise.
        switch (_uriMatcher.match(uri)) {
            case ALL_DATA:
                getDbHelper().close();
                getWritableDb().close();
                count = getContext().deleteDatabase(DATABASE_NAME) ? 1 : 0;
                Log.e(LOG_TAG, (count == 1 ? "deleteDatabase(): database deleted." : "deleteDatabase(): database NOT deleted."));
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI:" + uri);
        }

        return count;
    }

    public static Uri getDownloadedUri(Uri uri) {

        return Uri.parse("content://downloaded/" + uri.getLastPathSegment());
    }

    public static Uri getSiteDownUri() {
        return Uri.parse("content://siteDown");
    }

    public static Uri getAuthenticationFail() {
        return Uri.parse("content://authenticationFailed");
    }


    @Override
    public String getType(Uri arg0) {
        return null;
    }

    /*
    * (non-Javadoc)
    * @see android.content.ContentProvider#insert(android.net.Uri,
    * android.content.ContentValues)
    */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        ClientLog.d(LOG_TAG, "insert started " + uri);

        // url is the server address the page came from and becomes the row key. xml is the plain
        // page text, which is stored only in encrypted form.
        String currentUri = values.getAsString(PIAXMLTableColumns.ELEMENT_URL);
        String insertedHtml = values.getAsString(PIAXMLTableColumns.ELEMENT_XML);

        String encriptedXml;
        // If encryption throws, the method returns null before touching the database, so no row,
        // notification or settings change happens.
        try {
            encriptedXml = HTMLsProvider.encript(getContext(), insertedHtml);
        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error in encription!", e);
            return null;
        }

        Cursor cursor = null;

        boolean isInsertedHtmlEqualsSqlite = false;

        // LOGIN_URI always has to be inserted.
        if (_uriMatcher.match(uri) != LOGIN_URI) {
            // The lookup key comes from the URI, not from values, so a match needs the url in
            // values to equal commonServer plus the mapped suffix. Login URIs skip the lookup, so
            // they are written every time.
            cursor = retrieveFromXmlTable(uri, null, null, null);

            // An empty cursor or a null stored value leaves the flag false, so the page is
            // written.
            if (cursor.moveToFirst()) {
                // Index 2 is the xml column because the query uses a null projection and the table
                // was created as _id, url, xml. Both sides of the comparison are encrypted text.
                String xmlFromDb = cursor.getString(2);
                if (xmlFromDb != null) {
                        isInsertedHtmlEqualsSqlite = xmlFromDb.equals(encriptedXml);
                } else {
                    isInsertedHtmlEqualsSqlite = false;
                }
            } else {
                ClientLog.d(LOG_TAG, "uri " + uri + " cursor is empty");
            }
            cursor.close();
        }

        boolean shouldInsertToDb = false;

        if (!isInsertedHtmlEqualsSqlite) {
            shouldInsertToDb = true;
        }

        if (shouldInsertToDb) {

            boolean shouldContinue = true;

            // Limitations are stored from the plain text, and only when the page differs from the
            // cached copy.
            if (_uriMatcher.match(uri) == USER_LIMITATIONS_XML) {
                ClientLog.d(LOG_TAG, "processing USER_LIMITATIONS_XML");
                LimitationsManager.storeLimitations(insertedHtml);
            }

            if (shouldContinue) {

                ClientLog.d(LOG_TAG, "inserting uri " + uri);
                // Every row with this url is deleted before the insert, which keeps one row per
                // url for pages written here, so later lookups see only the newest copy.
                getWritableDb().delete(DatabaseHelper.XMLS_TABLE,
                        PIAXMLTableColumns.ELEMENT_URL + "=?", new String[] { String.valueOf(currentUri) });
                // The plain text in values is swapped for the encrypted form; values is the
                // caller's object and is changed in place.
                values.remove(PIAXMLTableColumns.ELEMENT_XML);
                values.put(PIAXMLTableColumns.ELEMENT_XML, encriptedXml);
                getWritableDb().insert(DatabaseHelper.XMLS_TABLE, PIAXMLTableColumns.ELEMENT_XML, values);

                // Settings flags are derived from the plain text after the row is stored.
                manipulateInsertedHtml(uri, insertedHtml);

                // LOGIN_URI doesnt notify change.
                if (_uriMatcher.match(uri) != LOGIN_URI) {
                    // This is reached only for non-login URIs, so login pages are stored without
                    // waking observers.
                    ClientLog.d(LOG_TAG, "notifying change on " + uri);
                    getContext().getContentResolver().notifyChange(uri, null);
                }
            } else {
                ClientLog.w(LOG_TAG, "NOT inserting uri, was error parsign it - " + uri);
            }
        } else {
            ClientLog.d(LOG_TAG, "insertedHtml and cursor are equal for uri " + uri);

            // An unchanged page still tells listeners that the download finished. It does so
            // through the separate downloaded URI, so observers of the content URI are not told to
            // reload.
            Uri downloadedUri = getDownloadedUri(uri);
            ClientLog.d(LOG_TAG, "notifying change on " + downloadedUri);
            getContext().getContentResolver().notifyChange(downloadedUri, null);
        }
        // The request URI is returned as given, not a URI for the new row.
        return uri;
    }

    private boolean isExistBillPay(String insertedHtml) {

        // A match at position 0 counts as absent: "bill-payment..." gives false and "x
        // bill-payment" gives true.
        boolean isExist = insertedHtml != null && insertedHtml.indexOf("bill-payment") > 0;

        return isExist;
    }

    private void manipulateInsertedHtml(Uri uri, String insertedHtml) {
        ClientLog.d(LOG_TAG, "manipulateInsertedHtml with uri " + uri);

        // Only billsPie and transactions affect settings. Each runs GeneralXmlProcessor with its
        // own marker string and stores the boolean result under isPieEnabled or isTransEnabled;
        // other URIs change nothing.
        if (_uriMatcher.match(uri) == BILLS_PIE_XML) {
            GeneralXmlProcessor generalXmlParser = new GeneralXmlProcessor("month");
            boolean isExist = generalXmlParser.process(insertedHtml);
            ClientLog.d(LOG_TAG, "manipulateInsertedHtml setting isExist " + isExist + " to " + uri);

            SettingsManager.setBoolean(getApp(), "isPieEnabled", isExist);
        } else if (_uriMatcher.match(uri) == TRANSACTIONS_XML) {
            GeneralXmlProcessor generalXmlParser = new GeneralXmlProcessor("<transaction>");
            boolean isExist = generalXmlParser.process(insertedHtml);
            ClientLog.d(LOG_TAG, "manipulateInsertedHtml setting isExist " + isExist + " to " + uri);

            SettingsManager.setBoolean(getApp(), "isTransEnabled", isExist);
        }
    }

    @SuppressWarnings({"all"})
    private static Object parseXml(String listXml, AbstractSaxhandler handler) throws Exception {
        ClientLog.d(LOG_TAG, "parseXml started");
        SAXParserFactory spf = SAXParserFactory.newInstance();

        StringReader listXmlStream = new StringReader(listXml);
        try {

            XMLReader xr = spf.newSAXParser().getXMLReader();

            // never resolve external entities
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            xr.setContentHandler(handler);

            xr.parse(new InputSource(listXmlStream));
        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "caught an exception in parseXml", e);
            ClientLog.w(LOG_TAG, "xml = " + listXml);
            throw e;
        } finally {
            if (listXmlStream != null) {
                listXmlStream.close();
            }
        }

        Object list = handler.getData();

        ClientLog.d(LOG_TAG, "finished parseXml " + handler);

        return list;
    }

    /*
    * (non-Javadoc)
    * @see android.content.ContentProvider#onCreate()
    */
    @Override
    public boolean onCreate() {

        ClientLog.d(LOG_TAG, "onCreate started");

        setDbHelper(DatabaseHelper.getInstance(getContext()));

        // getWritableDatabase opens or creates the file, which runs the helper's onCreate or
        // onUpgrade as needed. The provider reports failure only if that handle is null.
        return (getWritableDb() == null) ? false : true;

    }

    /*
    * (non-Javadoc)
    * @see android.content.ContentProvider#query(android.net.Uri,
    * java.lang.String[], java.lang.String, java.lang.String[],
    * java.lang.String)
    */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        ClientLog.d(LOG_TAG, "query started with " + uri);

        SQLiteQueryBuilder qb;

        Cursor cursor;

        qb = new SQLiteQueryBuilder();

        // The URI picks neither the table nor the rows: callers must pass a selection naming the
        // url, and results come in ascending _id order.
        qb.setTables(DatabaseHelper.XMLS_TABLE);

        ClientLog.d(LOG_TAG, "going to query with selection " + selection + ", and projection " + AndroidUtil.getArrayAsString(projection));

        String orderBy = PIAXMLTableColumns._ID;

        cursor = qb.query(getReadableDb(), projection, selection, selectionArgs, null, null, orderBy);

        ClientLog.d(LOG_TAG, "got " + cursor.getCount() + " results from uri " + uri);

        // An empty result for any non-login URI starts a background fetch of commonServer plus the
        // mapped suffix. The empty cursor is still returned at once, and the fetch thread runs on
        // its own.
        if (cursor.getCount() == 0) {
            if (_uriMatcher.match(uri) != LOGIN_URI) {
                String suffixUrl = PIASettingsManager.uri_to_url_map.get(uri);

                ClientLog.i(LOG_TAG, "query fetchDataFromWebAuthenticated for " + uri + " to " + suffixUrl);
                fetchDataFromWebAuthenticated(LoginManager.commonServer + suffixUrl);
            }
        }

        return cursor;
    }

    /*
     * (non-Javadoc)
     * @seeandroid.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {

        ClientLog.d(LOG_TAG, "update started with uri " + uri);

        ClientLog.d(LOG_TAG, "app authenticated, updating " + uri);
        // Every branch returns 0, so the count never reflects the work done; the call only
        // schedules fetches.
        switch (_uriMatcher.match(uri)) {
            case ALL_DATA:
                ClientLog.w(LOG_TAG, "update ALL_DATA");

                // force refresh of accounts overview
                DataProvider.getInstance(getContext()).refreshData(Urls.OVERVIEW);

                // After the overview refresh is requested, the two pages are fetched on two
                // separate threads, so the order in which they finish is not fixed.
                fetchDataFromWebAuthenticated(LoginManager.commonServer + "/mobile/getAggregatedURLs.htm");
                fetchDataFromWebAuthenticated(LoginManager.commonServer + "/mobile/getAllUserAccountsHtml.htm");

                break;

            case USER_LIMITATIONS_XML:
                updateUserLimitations();
                break;

            default:
                return 0;
        }

        return 0;
    }

    private void updateUserLimitations() {
        ClientLog.d(LOG_TAG, "updateUserLimitations started");

        fetchDataFromWebAuthenticated(LoginManager.commonServer + "/mobile/userLimitations.htm");
    }

    /**
     * Each call starts a new thread running ResourcesRunnable with the application; an empty url
     * only logs a warning.
     */
    private void fetchDataFromWebAuthenticated(String url) {

        if (!TextUtils.isEmpty(url)) {

            Thread thread = new Thread(new ResourcesRunnable(getApp(), url));
            thread.start();

        } else {
            ClientLog.w(LOG_TAG, "Error! not authentcated when trying to call url " + url);
        }
    }

    private PIAApplication getApp() {
        // Assumes that the provider's context is the PIAApplication instance; any other context
        // type throws ClassCastException.
        return (PIAApplication) getContext();
    }


    private Cursor retrieveFromXmlTable(Uri url, String selection, String[] selectionArgs, String sortOrder) {

        ClientLog.d(LOG_TAG, "retrieve started with " + url);

        SQLiteQueryBuilder qb;

        Cursor cursor;

        qb = new SQLiteQueryBuilder();

        qb.setTables(DatabaseHelper.XMLS_TABLE);

        // The selection and selectionArgs parameters are replaced, so only the URI decides the
        // row. The URI is mapped through uri_to_url_map to a suffix, and the row whose url equals
        // commonServer plus that suffix is read.
        selection = PIAXMLTableColumns.ELEMENT_URL + "='" + LoginManager.commonServer
                + PIASettingsManager.uri_to_url_map.get(url) + "'";

        ClientLog.d(LOG_TAG, "going to query with selection " + selection);

        String orderBy = PIAXMLTableColumns._ID;

        cursor = qb.query(getReadableDb(), null, selection, selectionArgs, null, null, orderBy);

        return cursor;
    }

    /**
     * Each call asks the helper for a handle instead of caching one, so an operation after delete
     * reopens or recreates the database through the helper.
     */
    private SQLiteDatabase getWritableDb() {
        return getDbHelper().getWritableDatabase();
    }

    private SQLiteDatabase getReadableDb() {
        return getDbHelper().getReadableDatabase();
    }

    /**
     * @param dbHelper the dbHelper to set
     */
    private void setDbHelper(DatabaseHelper dbHelper) {
        this._dbHelper = dbHelper;
    }

    /**
     * @return the dbHelper
     */
    private DatabaseHelper getDbHelper() {
        return _dbHelper;
    }


}
