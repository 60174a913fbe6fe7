/*
 * Adds gzip support to Apache HttpClient calls: one method asks the server for gzip on an outgoing
 * request, and the other unwraps the matching response body.
 */
package com.elrezo.android.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * The Class NetworkUtil.
 * 
 */
public class NetworkUtil {
	
	public static InputStream getInputStreamWithHTTPCompressionSupport(HttpResponse response) throws IOException, IllegalStateException
	{
		HttpEntity entity = response.getEntity();
	    InputStream is = entity.getContent();
	    
	    Header headerContentEncoding = response.getFirstHeader("Content-Encoding");
	    // Only the first Content-Encoding header is checked, case-insensitively, and any other
	    // encoding returns the raw stream; GZIPInputStream reads the gzip header when constructed,
	    // so a mislabelled body throws IOException here.
	    if (headerContentEncoding != null)
	    {
	    	String contentEncoding = headerContentEncoding.getValue();
			if (!TextUtils.isEmpty(contentEncoding) && contentEncoding.equalsIgnoreCase("gzip"))
			{
				is = new GZIPInputStream(is);
			}
	    }
		return is;
	}
	
	public static void setInputStreamWithHTTPCompressionSupport(HttpRequestBase httpRequest)
	{
		 Header headerContentEncoding = httpRequest.getFirstHeader("Accept-Encoding");
		 // An Accept-Encoding header the caller already set is kept as is.
		 if (headerContentEncoding == null)
		 {
			 httpRequest.addHeader("Accept-Encoding", "gzip");
		 }
	}
}
