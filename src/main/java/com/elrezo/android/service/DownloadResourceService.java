/*
 * Downloads each URL from a semicolon-separated string extra and saves the body into an
 * app-private file named after the URL's last path segment. onHandleIntent splits and names the
 * links, downloadFromUrl fetches and writes one file, and closeQuietly releases streams whether or
 * not the download succeeded.
 */
package com.elrezo.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.ByteArrayBuffer;

public class DownloadResourceService extends IntentService {

	private static final String LOG_TAG = DownloadResourceService.class.getSimpleName();

	public DownloadResourceService() {
		super("DownloadResourceService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ClientLog.d(LOG_TAG, "onHandleIntent");
		String urlsJsonStr = intent.getStringExtra("urls");
		String[] downloadLinks = urlsJsonStr.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll("\\t", "").split(";");
		for(String string : downloadLinks){
			try {
				
				int index = string.lastIndexOf("/");
				String link = string.substring(index+1);
				// Only the derived file name is trimmed; the URL itself is used as split. A
				// failure on one link is logged and the remaining links continue.
				if(!TextUtils.isEmpty(link)){
					downloadFromUrl(new URL(string), link.trim());
				}
				
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error dowloading " +string, e);
			}	
		}
	}

	/**
	 * Reads the whole body into memory, then writes it to a private file, replacing any previous
	 * one. IOException is logged here, while other exceptions reach onHandleIntent's catch. The
	 * finally block closes the file and network streams whether or not the earlier closes ran.
	 */
	private void downloadFromUrl(URL imageURL, String fileName) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			long startTime = System.currentTimeMillis();
			ClientLog.d(LOG_TAG, "download begining");
			ClientLog.d(LOG_TAG, "download url: " + imageURL);
			ClientLog.d(LOG_TAG, "downloaded file name: " + fileName);
			
			PIAApplication app = ((PIAApplication) getApplication());
			HttpGet httpGet = NetworkManager.createGetRequest(imageURL.toString(), PIASettingsManager.getInstance().getUserAgent(app));
			is = NetworkManager.getInstance(app).getUrlStream(httpGet,app.getLoginManagerInstance(), false);
			
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			
			fos = openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(baf.toByteArray());
			fos.flush();
			fos.close();
			
			ClientLog.d(LOG_TAG, "download ready in: " + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
			
			is.close();
			bis.close();
			
		} catch (IOException e) {
			ClientLog.d(LOG_TAG, "Error: " + e);
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
		}
	}

	/**
	 * Null-tolerant close that logs instead of throwing, so cleanup does not replace the outcome
	 * of the download with a new exception.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			ClientLog.d(LOG_TAG, "Error closing stream: " + e);
		}
	}


	/**
	 * urlsJsonStr is put under the same "urls" key that onHandleIntent reads.
	 */
	public static Intent getCreationIntent(Context c, String urlsJsonStr) {
		Intent intent = new Intent(c, DownloadResourceService.class);
		intent.putExtra("urls" , urlsJsonStr);
		return intent;
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
