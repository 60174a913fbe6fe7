/*
 * Downloads a marketing HTML page described by a serialized WebResourceBean into app-private
 * storage, along with the PNG, JPG and GIF images it links by absolute http URL. onHandleIntent
 * checks for the local file and fetches only when it is missing. downloadFromUrl reads the page,
 * collects image URLs with getResourcesUrls and rewrites them to local file names. It then fetches
 * each image through downloadInternalResources and finally writes the rewritten page via
 * saveToFile. Observers are told through the ContentResolver: a provider URI for the page after a
 * download, and an optional caller-supplied URI when handling ends.
 */
package com.elrezo.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebReourcesUtil;
import com.elrezo.check.marketing.WebResourceBean;
import com.elrezo.check.provider.PIAContentProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.ByteArrayBuffer;

public class DownloadMarketingDataService extends IntentService {

	/**
	 * Extra key for an optional URI string that is notified when handling finishes.
	 */
	private static final String SERVICE_FINISHED_EXTRA = "serviceFinishedUri";
	
	private static final String LOG_TAG = DownloadMarketingDataService.class.getSimpleName();

	/**
	 * Extra key for the serialized bean; getCreationIntent and getResourceBean must use this same
	 * key.
	 */
	private static final String WEB_RESOURCE_BEAN = null;


	public DownloadMarketingDataService() {
		super("DownloadHTMLAndProcessService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ClientLog.d(LOG_TAG, "onHandleIntent with " + intent);
		String originName = getResourceBean(intent).getLocalFileName();
		try {
			// An empty local file name means there is nothing to store, so only the finally
			// block's notification happens.
			if (!TextUtils.isEmpty(originName)) {
				// dataDir + "/files/" is the directory openFileOutput writes into, so this checks
				// for the file saveToFile would create.
				String fileLocation = getApplicationInfo().dataDir + "/files/" +getResourceBean(intent).getLocalFileName();
				ClientLog.d(LOG_TAG, "fileLocation=" + fileLocation);
				File fileToOpen = new File(fileLocation );
				if (!fileToOpen.exists()) {
					String htmlUrl = getResourceBean(intent).getUrl();
					ClientLog.d(LOG_TAG, "can't find locally " + fileLocation+ " going remote for " + htmlUrl);
					htmlUrl = htmlUrl.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll("\\t", "");
					downloadFromUrl(new URL(htmlUrl), getResourceBean(intent).getLocalFileName(), originName);
					ClientLog.d(LOG_TAG, "notifying " + getResourceBean(intent).getUrl() + " for " + originName);
					
					ClientLog.d(LOG_TAG, "notifying change on " + getResourceBean(intent).getUrl() + " for " + originName);
					ContentResolver cr = getContentResolver();
					// This runs after downloadFromUrl returns, even when that method logged an
					// error internally, because it catches its own exceptions.
					cr.notifyChange(PIAContentProvider.getDownloadedUri(Uri.parse(getResourceBean(intent).getUrl())), null);
				} else {
					ClientLog.d(LOG_TAG, "no need to download " + originName);
				}
			} else {
				ClientLog.d(LOG_TAG, "not doing anything with " + getResourceBean(intent).getUrl());
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error dowloading " + originName, e);
			e.printStackTrace();
		}finally{
			// The caller's URI is notified after success, skip or a caught failure, giving one
			// notification per handled intent when a URI was supplied.
			String uriToNotifyStr = intent.getStringExtra(SERVICE_FINISHED_EXTRA);
			if (uriToNotifyStr != null) {
				ClientLog.d(LOG_TAG,"notifying change on " + uriToNotifyStr + " for " + originName);
				ContentResolver cr = getContentResolver();
				cr.notifyChange(Uri.parse(uriToNotifyStr), null);
			} else {
				ClientLog.d(LOG_TAG,"not notifying anything for " + originName);
			}
		}
	}

	

	/**
	 * Re-reads the bean from the intent on each call; the intent does not change during handling,
	 * so every call sees the same values.
	 */
	private WebResourceBean getResourceBean(Intent intent) {
		return (WebResourceBean) intent.getSerializableExtra(WEB_RESOURCE_BEAN);
	}

	/**
	 * Any exception is logged and swallowed, leaving no page file, so a later request for the same
	 * bean tries again.
	 */
	private void downloadFromUrl(URL htmlUrl, String fileName, String originName) {
		BufferedInputStream bis = null;
		try {
			long startTime = System.currentTimeMillis();
			ClientLog.d(LOG_TAG, "download begining");
			ClientLog.d(LOG_TAG, "download htmlUrl: " + htmlUrl);
			ClientLog.d(LOG_TAG, "downloaded file name: " + fileName);

			PIAApplication app = ((PIAApplication) getApplication());
			HttpGet httpGet = NetworkManager.createGetRequest(htmlUrl.toString(),PIASettingsManager.getInstance().getUserAgent(app));
			InputStream is = NetworkManager.getInstance(app).getUrlStream(httpGet, app.getLoginManagerInstance(), false);

			bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			// Reads one byte at a time into a growable buffer that starts at 50 bytes; the whole
			// body is held in memory before anything is written.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			// Decodes with the platform default charset, and getBytes later re-encodes with the
			// same one.
			String htmlAsStr = new String(baf.toByteArray());
			// A body containing this marker text is treated as a server error page, and nothing is
			// saved or fetched.
			if (!htmlAsStr.contains("Unexpected error")) {
				// Single-quoted and double-quoted absolute URLs are collected separately and
				// merged. Each is then replaced everywhere in the page by the local name
				// WebReourcesUtil.createFileName gives for it.
				List<String> hrefUrls = getResourcesUrls(htmlAsStr, "'http", "'");
				List<String> srcUrls = getResourcesUrls(htmlAsStr, "\"http", "\"");
				hrefUrls.addAll(srcUrls);
				for(String resourceUrl : hrefUrls){
					ClientLog.d(LOG_TAG, "resource = " + resourceUrl);
					htmlAsStr = htmlAsStr.replace(resourceUrl, WebReourcesUtil.createFileName(originName ,resourceUrl));
				}
				// Images are fetched before the page is written, so the page file appears only
				// after its resources were attempted.
				downloadInternalResources(hrefUrls,originName);
				saveToFile(fileName, startTime, is, bis, htmlAsStr.getBytes()); 
			}
		} catch (Exception e) {
			ClientLog.d(LOG_TAG, "Error: " + e);
		} finally {
			closeQuietly(bis);
		}
	}

	private void downloadInternalResources(List<String> hrefUrls,String originName) {
		PIAApplication app = ((PIAApplication) getApplication());
		for(String url : hrefUrls){
			String urlToFetch = url;
			BufferedInputStream bis = null;
			try {
				ClientLog.d(LOG_TAG, "urlToFetch=" + urlToFetch);
				HttpGet httpGet = NetworkManager.createGetRequest(urlToFetch.toString(),PIASettingsManager.getInstance().getUserAgent(app));
				InputStream is = NetworkManager.getInstance(app).getUrlStream(httpGet, app.getLoginManagerInstance(), false);
				bis = new BufferedInputStream(is);
				int index = url.lastIndexOf("/");
				String fileName = originName + "-" + url.substring(index+1);

				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				saveToFile(fileName, System.currentTimeMillis(), is, bis, baf.toByteArray());
			} catch (IOException e) {
				ClientLog.d(LOG_TAG, "Error: " + e);
			} finally {
				closeQuietly(bis);
			}
		}
	}

	/**
	 * Writes the bytes to a private file, replacing any previous content, and closes it even if
	 * writing fails. It then logs whole elapsed seconds (2,500 ms shows as 2) and closes both
	 * input streams.
	 */
	private void saveToFile(String fileName, long startTime, InputStream is, BufferedInputStream bis, byte[] byteArray) throws FileNotFoundException, IOException {
		FileOutputStream fos = openFileOutput(fileName,Context.MODE_PRIVATE);
		try {
			fos.write(byteArray);

			fos.flush();
		} finally {
			fos.close();
		}

		ClientLog.d(LOG_TAG, "download ready in: " + ((System.currentTimeMillis() - startTime) / 1000) + " sec");

		is.close();
		bis.close();
	}

	private void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				ClientLog.d(LOG_TAG, "Error: " + e);
			}
		}
	}

	private List<String> getResourcesUrls(String htmlAsStr, String attr,String endStr) {
		List<String> result = new ArrayList<String>();
		int index = 0;
		for (; index < htmlAsStr.length() && index >= 0;) {
			index = htmlAsStr.indexOf(attr, index);
			if (index > 0) {
				int start = index + 1;
				int end = htmlAsStr.indexOf(endStr, index + attr.length() + 1);
				String url = htmlAsStr.substring(start, end);
				if(url != null && url.length()>0 && (url.contains(".png") || url.contains(".jpg") || url.contains(".gif"))){
					result.add(url);
				}
				index = end;
			}
		}
		ClientLog.d(LOG_TAG, "finish getResourcesUrls");
		return result;
	}
	
	/**
	 * Builds the intent this service expects: the bean travels as a Serializable extra, and a null
	 * serviceFinishedUriStr means no completion notification.
	 */
	public static Intent getCreationIntent(Context c, WebResourceBean webResourceBean, String serviceFinishedUriStr) {
	    Intent intent = new Intent(c, DownloadMarketingDataService.class);
	    intent.putExtra(WEB_RESOURCE_BEAN, webResourceBean);
	    intent.putExtra(SERVICE_FINISHED_EXTRA , serviceFinishedUriStr);
	    return intent;
	  }


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
