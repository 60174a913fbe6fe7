/*
 * Reads a cached XML payload for a content URI. It maps the URI to a server path through
 * PIASettingsManager.uri_to_url_map, queries the content provider for the row whose url column
 * equals that server-prefixed path, and returns the xml column after passing it through
 * HTMLsProvider.decript. It returns null when no row matches or when any step throws.
 */
package com.elrezo.check.data;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.check.PIASettingsManager;

public class DBUtils {

	private static final String LOG_TAG = "DBUtils".intern();

	public static String getXmlFromDB (Application context, Uri uri) {

		String[] PROJECTION = new String[] { "_id", "url", "xml" };

		ClientLog.d(LOG_TAG, "setting fetching url " + PIASettingsManager.uri_to_url_map.get(uri) +"db");
		ClientLog.d(LOG_TAG, "doInBackground started with " + uri);

		String result = null;
		Cursor c = null;

		try {
			String urlToQuery = LoginManager.commonServer + PIASettingsManager.uri_to_url_map.get(uri);
			
			// URIs containing loginXml are stored under the literal key loginXml rather than a
			// server-prefixed url, so the lookup key is replaced.
			if (uri.toString() != null && uri.toString().contains( "loginXml" )) {
				urlToQuery = "loginXml";
			}
		
			String where = "url='" + urlToQuery+"'";

			c = context.getContentResolver().query(uri, PROJECTION, where, null, null);

			ClientLog.d(LOG_TAG, "received " + c.getCount() + " results for " + uri);

			if (c != null && c.getCount()>0 && c.moveToFirst()) {

				String xml = null;
				try {
					ClientLog.d(LOG_TAG, "decript started");
					// Index 2 is the xml column, following the order of PROJECTION.
					result = HTMLsProvider.decript(context, c.getString(2));
					ClientLog.d(LOG_TAG, "decript ended with " + xml);

				} catch (Exception e) {
					e.printStackTrace();
					ClientLog.e(LOG_TAG, "Error!!", e);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (c!=null) {
				c.close();
			}
		}
		ClientLog.d(LOG_TAG, "stopping fetching url " + PIASettingsManager.uri_to_url_map.get(uri) +"db");
		return result;
	}
}
