/*
 * Keeps cached objects in the OBJECTS_CACHE database table, keyed by the URI string, as
 * Java-serialized bytes that Crypto encrypts. Every read goes through getCursor and then
 * getDataFromCursor, which decrypts and deserializes the first matching row. The read methods run
 * that work as JobRunnerService jobs and either report to a ServiceCaller or copy the result into
 * the Volatile layer. setData serializes, encrypts and writes a row in one synchronous call, and
 * getByteArray falls through to Web when no row exists. The single instance holds the
 * DatabaseHelper that every query and write uses.
 */
package com.elrezo.android.data.cache.layers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Failure;
import com.elrezo.android.crypto.Crypto;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.check.provider.DatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class Persistent extends CacheLayer {

	private final static String LOG_TAG = Persistent.class.getSimpleName();
	/**
	 * Declared volatile so the double-checked locking in getInstance never returns a partly built
	 * instance.
	 */
	private static volatile Persistent _instance;
	private DatabaseHelper _databaseHelper;

	private Persistent(Context context) {
		super(context);
		setDatabaseHelper(DatabaseHelper.getInstance(getContext()));
	}

	@Override
	public <Data> boolean getData(final ServiceCaller<Data> caller, final Handler handler,
			boolean foreground,
			final Uri... urls) {

		// Exactly one URI is accepted; zero or several throw before any job is queued.
		if (urls.length != 1) {
			throw new IllegalArgumentException("we support only one url param");
		}
		final Uri url = urls[0];

		ClientLog.d(LOG_TAG, "getData for: " + url);

		// The query, decryption and deserialization all run inside this job, on the thread that
		// JobRunnerService picks for foreground or background work.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {
					Cursor cursor = getCursor(url);
					Data data = getDataFromCursor(cursor);
					if (data != null) {
						callSuccess(caller, data, handler, url);
						ClientLog.d(LOG_TAG, "hit for: " + url);
					} else {
						callFailure(caller, handler, Failure.PERSISTENT, url);
						ClientLog.d(LOG_TAG, "miss for: " + url);
					}
				} catch (Exception e) {
					callFailure(caller, handler, Failure.PERSISTENT, url);
					ClientLog.e(LOG_TAG, "Error! ", e);
				}
			}
		};

		if (foreground) {
			JobRunnerService.getInstance(getContext()).handleForegroundJob(runnable);
		} else {
			JobRunnerService.getInstance(getContext()).handleBackgroundJob(runnable);
		}

		// The result always arrives later through the caller, so this returns false, unlike
		// Volatile, which returns true on an in-memory hit.
		return false;
	}

	public <Data> void getDataForeGround(final Uri url, final ServiceCaller<Data> caller, final Handler handler) {

		ClientLog.d(LOG_TAG, "getDataForeGround for: " + url);

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {
					Cursor cursor = getCursor(url);
					Data data = getDataFromCursor(cursor);
					if (data != null) {
						// A hit is copied into Volatile before the caller is told, so a later
						// Volatile.getData(url) finds it without touching the database.
						Volatile.getInstance(getContext()).setData(url, data);
						callSuccess(caller, data, handler, url);
					} else {
						// A miss goes straight to the caller on the job thread, not through the
						// handler or callFailure.
						caller.failure(null, "no data");
					}
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error! ", e);
					caller.failure(null, "no data");
				}
			}
		};

		JobRunnerService.getInstance(getContext()).handleForegroundJob(runnable);
	}

	/**
	 * Only warms the in-memory layer. There is no callback, and a miss or error is only logged.
	 */
	public <Data> void loadFromDB(final Uri url) {

		ClientLog.i(LOG_TAG, "loadFromDB for: " + url);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {

					Cursor cursor = getCursor(url);
					Data data = getDataFromCursor(cursor);
					if (data != null) {
						Volatile.getInstance(getContext()).setData(url, data);
						ClientLog.d(LOG_TAG, "hit for: " + url);
					}
				} catch (Exception e) {
					ClientLog.w(LOG_TAG, "Error! ", e);
				}
			}
		};
		JobRunnerService.getInstance(getContext()).handleBackgroundJob(runnable);
	}
	
	@Override
	public <Data> boolean setData(Uri url, Data data) {
		ClientLog.d(LOG_TAG, "setData for: " + url);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The object must be Serializable, or writeObject throws; the exception is caught and
			// logged below, and no row is written.
			ObjectOutputStream os = new ObjectOutputStream(bos);
			os.writeObject(data);
			// Closing flushes the object stream, so toByteArray sees the complete serialized form.
			os.close();

			byte[] buffer = bos.toByteArray();
			// Encrypted after serialization; getDataFromCursor reverses this by decrypting first
			// and then deserializing.
			buffer = Crypto.getInstance(getContext()).encrypt(buffer);

			String table = "OBJECTS_CACHE";
			ContentValues values = new ContentValues();
			values.put(ObjectsCacheColumn.KEY.name(), url.toString());
			values.put(ObjectsCacheColumn.OBJECT.name(), buffer);
			// replace issues an INSERT OR REPLACE, and SQLiteDatabase returns -1 when the row
			// could not be written.
			long newObjectId = getDatabaseHelper().getWritableDatabase().replace(table,
					null,
					values);
			if (newObjectId == -1) {
				ClientLog.e(LOG_TAG, "failed to update OBJECTS_CACHE");
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "failed to update OBJECTS_CACHE", e);
		}
		// Returns true whether or not the write succeeded; failures only reach the log.
		return true;
	}

	public static Persistent getInstance(Context context) {
		if (_instance == null) {
			synchronized (Persistent.class) {
				if (_instance == null) {

					// Holding the application context keeps the singleton from retaining an
					// Activity.
					_instance = new Persistent(context.getApplicationContext());
				}
			}
		}
		return _instance;
	}

	public DatabaseHelper getDatabaseHelper() {
		return _databaseHelper;
	}

	public void setDatabaseHelper(DatabaseHelper databaseHelper) {
		_databaseHelper = databaseHelper;
	}

	/**
	 * Selects only the OBJECT column, so column index 0 in getDataFromCursor is the stored blob.
	 * The caller owns the returned cursor, and getDataFromCursor closes it.
	 */
	public Cursor getCursor(final Uri url) {

		String table = "OBJECTS_CACHE";
		String[] columns = new String[] { ObjectsCacheColumn.OBJECT.name() };
		String selection = ObjectsCacheColumn.KEY.name() + " = ?";
		String[] selectionArgs = { url.toString() };

		Cursor cursor = getDatabaseHelper().getReadableDatabase().query(table,
				columns,
				selection,
				selectionArgs,
				null,
				null,
				null);

		return cursor;
	}

	/**
	 * Returns null for a null or empty cursor and reads only the first row, then closes the cursor.
	 * The cast is unchecked, so a stored object of another type fails where the caller uses it.
	 */
	public <Data> Data getDataFromCursor(Cursor cursor) throws Exception, StreamCorruptedException, IOException,
			OptionalDataException, ClassNotFoundException {
		Data data = null;
		if (cursor != null) {
			try {

				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {

						byte[] buffer = cursor.getBlob(0);
						// Decryption must come before ObjectInputStream, because the stored bytes
						// are the encrypted serialized form.
						buffer = Crypto.getInstance(getContext()).decrypt(buffer);

						InputStream bis = new ByteArrayInputStream(buffer);
						ObjectInputStream is = new ObjectInputStream(bis);
						data = (Data) is.readObject();
						is.close();
					}
				}
			} finally {
				cursor.close();
			}
		}
		return data;
	}

	@Override
	public void clear(final Uri url) {

		// A null URI does nothing.
		if (url != null) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {

					int deletedCount = 0;
					String table = "OBJECTS_CACHE";
					String whereClause = ObjectsCacheColumn.KEY.name() + " = ?";
					String[] whereArgs = { url.toString() };
					deletedCount = getDatabaseHelper().getWritableDatabase().delete(table,
							whereClause,
							whereArgs);
					ClientLog.v(LOG_TAG, "deleted: " + deletedCount + " rows for url: " + url);
				}
			};

			// On the UI thread the delete moves to a background job. On any other thread it runs
			// at once, so the row is gone when clear returns, and any exception reaches the
			// caller.
			if (ConcurrencyUtil.isUIThread()) {
				JobRunnerService.getInstance(getContext()).handleBackgroundJob(
						runnable);
			} else {
				runnable.run();
			}
		}
	}

	@Override
	public void clear() {
		
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				String table = "OBJECTS_CACHE";
				try {
					getDatabaseHelper().getWritableDatabase().delete(table, null, null);
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "failed to clear OBJECTS_CACHE", e);
				}
			}
		};
		// Always runs on a new plain thread rather than a JobRunnerService job, so clear returns
		// before the table is emptied.
		new Thread(runnable).start();
	}

	public void getByteArray(final Uri url, final Handler handler, final boolean authenticatedAnonymously,
			final ServiceCaller<byte[]> caller) {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {

					Cursor cursor = getCursor(url);
					// When no row exists, Web.getByteArray runs synchronously on this job thread;
					// it downloads the bytes and writes them back through setData.
					byte[] data = getDataFromCursor(cursor);
					if (data != null) {
						callSuccess(caller, data, handler, url);
					} else {
						Web.getInstance(getContext()).getByteArray(url, handler, authenticatedAnonymously, caller);
					}
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error! ", e);
					// An error from the database read or the network fetch is reported as a WEB
					// failure.
					callFailure(caller, handler, Failure.WEB, url);
				}
			}
		};

		JobRunnerService.getInstance(getContext()).handleForegroundJob(runnable);
	}
}
