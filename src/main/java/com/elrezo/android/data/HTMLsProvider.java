/*
 * Holds the content URIs and column names for stored HTML, plus static helpers. One pair encrypts
 * and decrypts HTML through Crypto. Another pair encodes a URL so it can be used as a path
 * segment, and decodes it back.
 */
package com.elrezo.android.data;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import com.elrezo.android.crypto.Crypto;

public class HTMLsProvider  {
	public static final Uri CONTENT_HTML = Uri.parse("content://com.elrezo.android.provider.pia.free.htmls/html");
	public static final Uri CONTENT_HTML_FROM_DB = Uri.parse("content://com.elrezo.android.provider.pia.free.htmls/htmlFromDBOnly");
	private static final int REQUEST_HTML = 1;
	private static final int REQUEST_HTML_FROM_DB_ONLY = 2;

	private static final String LOG_TAG = "HTMLsProvider";

	public static final String KEY_ID = "_id";
	public static final int COLUMN_HTML_NAME = 1;
	public static final String KEY_HTML_NAME = "html_name";
	public static final String KEY_HTML_DATA = "html_data";
	public static final int COLUMN_HTML_DATA = 2;
	public static final String content_url = "content://com.elrezo.android.provider.pia.free.htmls/html";
	public static final String html_from_db_url = "content://com.elrezo.android.provider.pia.free.htmls/htmlFromDBOnly";
	public static final String HTML_FROM_DB_ONLY_SUFFIX = "htmlFromDBOnly";

	private static final String DATABASE_NAME = "html.db";

	private static final int DATABASE_VERSION = 1;

	private static final UriMatcher _uriMatcher;

	static {
		// Both patterns end in "*", which matches a single path segment. Such URIs map to code 1
		// or 2, and anything else maps to NO_MATCH.
		_uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.free.htmls",
				"html/*", REQUEST_HTML);
		_uriMatcher.addURI("com.elrezo.android.provider.pia.free.htmls",
				"htmlFromDBOnly/*", REQUEST_HTML_FROM_DB_ONLY);
	}

	private HTMLsDatabaseHelper _dbHelper;

	
	/**
	 * Null or empty input returns null without touching Crypto; otherwise Crypto's result is
	 * returned, and any exception it throws is passed to the caller.
	 */
	public static String decript(Context context, String encriptedHtml) throws Exception {
		if (!TextUtils.isEmpty(encriptedHtml)) {
			Crypto crypto = Crypto.getInstance(context);
			return crypto.decrypt(encriptedHtml);
		}
		return null;
	}

	/**
	 * Unlike decript, null or empty input comes back unchanged, so "" stays "" rather than
	 * becoming null.
	 */
	public static String encript(Context context, String insertedHtml) throws Exception {
		if (insertedHtml != null && insertedHtml.length() > 0) {
			Crypto crypto = Crypto.getInstance(context);
			insertedHtml = crypto.encrypt(insertedHtml);
		}

		return insertedHtml;
	}
	
	/**
	 * Removes every "/" so the result fits the single segment matched by "*". For example,
	 * "a/b?c=1" becomes "aAABBb!c=1".
	 */
	public static String encodeUrl(String url) {
		url = url.replace("/", "AABB");
		url = url.replace("?", "!");
		return url;
	}
	
	/**
	 * Reverses encodeUrl by replacing "AABB" first, then "!". The round trip is exact only if the
	 * original URL contained neither "AABB" nor "!", because those would also be turned into "/"
	 * and "?".
	 */
	public static String decodeUrl(String url) {
		url = url.replace("AABB", "/");
		url = url.replace("!", "?");
		return url;
	}
	
	
}
