/*
 * Names a file after a URL's last path segment, with sid and a dash in front when sid is given.
 */
package com.elrezo.check;

public class WebReourcesUtil {
	public static String createFileName(String sid, String url) {
		if (url == null)
			return null;
		// For example, "a/b/c.png?x=1" with sid "s" gives "s-c.png".
		int endIndex = url.indexOf("?") >= 0 ? url.indexOf("?") : url.length();
		// last path segment before the query string
		String trimUrl = url.substring(url.lastIndexOf("/", endIndex) + 1, endIndex);
		return (sid == null)?trimUrl:(sid + "-" + trimUrl);
	}
}
