/*
 * Resolves where a marketing web resource lives on the device and loads it into a WebView. The
 * resource comes either from a prefetched file under the app's data directory or from a remote
 * URL. populateWebViewWithBean is the main entry: it checks for a local file name, then falls back
 * to the bean's own URL, then to a lookup by name in the supplied MarketingDataBean. The
 * prefetched path loads the file directly or, for templates, reads it into a string and
 * substitutes placeholders before rendering. All methods are static and keep no state.
 */
package com.elrezo.check.marketing;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MarketingDataUtils
{
	public static final String ROW_AD_HTML = "ROW_AD_HTML";
	public static final String ROW_AD_CLICK_INTERRUPT = "ROW_AD_CLICK_INTERRUPT";
	public static final String ROW_AD_LANDING_PAGE = "ROW_AD_LANDING_PAGE";
	public static final String AD_BEAN = "adBean";

	/**
	 * Returns true only when the bean is non-null, names a local file, and that file exists on
	 * disk; if either null check fails it returns false without touching the file system.
	 */
	public static boolean webResourceWasPrefetched(WebResourceBean resourceBean, Context context, String logTag)
	{
		File fileToOpen = null;
		if (resourceBean != null && resourceBean.getLocalFileName() != null)
		{
			String fileLocation = getFileLocation(resourceBean, context, logTag);
			ClientLog.d(logTag, "fileLocation=" + fileLocation);
			fileToOpen = new File(fileLocation);
		}
		return fileToOpen != null && fileToOpen.exists();
	}

	/**
	 * Builds dataDir + "/files/" + local name, so dataDir /data/data/x and name promo.htm give
	 * /data/data/x/files/promo.htm. Returns null when the bean has no local file name; the bean
	 * itself must be non-null.
	 */
	public static String getFileLocation(WebResourceBean resourceBean, Context context, String logTag)
	{
		String fileLocation = null;
		if (resourceBean.getLocalFileName() != null)
		{
			String link = resourceBean.getLocalFileName();
			ClientLog.d(logTag, "Opening with link = " + link);

			fileLocation = context.getApplicationInfo().dataDir + "/files/" + link;
		}
		return fileLocation;
	}

	public static boolean populateWebViewWithBeanFromPrefetchedData(WebView webView, WebResourceBean resourceBean, Context context, String logTag, boolean isTemplate, MarketingDataBean marketingData)
	{
		String fileLocation = MarketingDataUtils.getFileLocation(resourceBean, context, logTag);
		String fileLocationUrl = "file://" + fileLocation;
		ClientLog.d(logTag, "found " + fileLocation);

		// Non-template files load straight from their file URL; templates are read into memory
		// first so their placeholders can be replaced.
		if (!isTemplate)
			webView.loadUrl(fileLocationUrl);
		else
		{
			String data = readFileAsString(fileLocation);
			if (data == null)
				return false;

			if (marketingData != null)
				data = marketingData.replaceTemplatePlaceholders(data);

			// The file URL serves as the base, so relative links and assets in the template
			// resolve against the file's own folder.
			webView.loadDataWithBaseURL(fileLocationUrl, data.toString(), null, "utf-8", null);
		}
		return true;

	}

	/**
	 * Sizes the buffer from the file length, fills it with a single read call and decodes it with
	 * the platform default charset. Returns null when opening or reading throws; errors on close
	 * are ignored.
	 */
	private static String readFileAsString(String filePath)
	{
		File fileObj = new File(filePath);
		byte[] buffer = new byte[(int) fileObj.length()];
		BufferedInputStream streamReader = null;
		try
		{
			streamReader = new BufferedInputStream(new FileInputStream(filePath));
			streamReader.read(buffer);
		}
		catch (IOException ex)
		{
			return null;
		}
		finally
		{
			if (streamReader != null)
				try
				{
					streamReader.close();
				}
				catch (IOException ex)
				{
				}
		}
		return new String(buffer);
	}

	public static boolean populateWebViewWithBean(WebView webView, WebResourceBean resourceBean, AbstractActivity activity, String logTag, MarketingDataBean marketingInfo)
	{
		// Sources are tried in this order: the prefetched local file, then the bean's remote URL,
		// then a URL found by name in the marketing data. Returns false when none of them yields a
		// page, and the activity in this package then finishes.
		if (resourceBean.getLocalFileName() != null)
		{
			String fileLocation = getFileLocation(resourceBean, activity, logTag);
			ClientLog.d(logTag, "fileLocation=" + fileLocation);
			File fileToOpen = new File(fileLocation);
			if (!fileToOpen.exists())
			{
				ClientLog.d(logTag, "Error file doesnt exists - " + fileLocation);

				String remoteUrlFromMarketing = resourceBean.getUrl();
				ClientLog.d(logTag, "remoteUrlFromMarketing=" + remoteUrlFromMarketing);
				if (TextUtils.isEmpty(remoteUrlFromMarketing))
				{
					ClientLog.d(logTag, "url is empty from interupt, looking in marketing xml");
					remoteUrlFromMarketing = tryToGetUrlFromMarketingXML(resourceBean.getName(), activity, logTag, marketingInfo);
				}

				if (TextUtils.isEmpty(remoteUrlFromMarketing))
					ClientLog.d(logTag, "page url not found, finishing");
				else
				{
					ClientLog.d(logTag, "found remoteUrlFromMarketing=" + remoteUrlFromMarketing);
					webView.loadUrl(remoteUrlFromMarketing);
					return true;
				}
			}
			else
			{
				// An existing file is always loaded as a non-template here, so marketingInfo is
				// passed along but no placeholders are replaced.
				return populateWebViewWithBeanFromPrefetchedData(webView, resourceBean, activity, logTag, false, marketingInfo);
			}
		}
		else if (resourceBean.getUrl() != null)
		{
			ClientLog.d(logTag, "activity going to internet with " + resourceBean.getUrl());
			String url = resourceBean.getUrl();
			webView.loadUrl(url);
			return true;
		}
		return false;
	}

	/**
	 * The interstitial wins when its name equals pageName exactly; only otherwise is a landing
	 * page looked up by that name. Returns null when marketingInfo is null or nothing matches.
	 */
	private static String tryToGetUrlFromMarketingXML(String pageName, AbstractActivity activity, String logTag, MarketingDataBean marketingInfo)
	{
		ClientLog.d(logTag, "tryToGetUrlFromMarketingXML with pageName=" + pageName);

		ResourceBean pageFound = null;

		WebResourceBean interstitialBean = marketingInfo == null ? null : marketingInfo.getInterstitialBean();
		if (interstitialBean != null && !TextUtils.isEmpty(interstitialBean.getName()) && interstitialBean.getName().equals(pageName))
		{
			ClientLog.d(logTag, "found interstitial with that name=" + pageName);
			pageFound = interstitialBean;
		}
		else
		{
			WebResourceBean landingPageBean = marketingInfo == null ? null : marketingInfo.getLandingPageBean(pageName);
			if (landingPageBean != null)
			{
				ClientLog.d(logTag, "found landing page with that name=" + pageName);
				pageFound = landingPageBean;
			}
		}

		String remoteUrlFromMarketing = null;
		if (pageFound != null)
			remoteUrlFromMarketing = ((WebResourceBean) pageFound).getUrl();

		return remoteUrlFromMarketing;
	}

}
