/*
 * Provides static helpers that pull "name=value" pieces out of interrupt url strings by plain text
 * search, without url decoding. Missing names give "" from the parameter extractors and null from
 * extractUrl.
 */
package com.elrezo.android.interrupt;

import android.text.TextUtils;

public class InterruptUtils {
	
	/**
	 * Tries each name in order and returns the first non-empty value. A null array gives null. If
	 * every name is missing, the "" from the last attempt is returned.
	 */
	public static String extractParameter(String url, String[] params){
		
		String ret = null;
		
		if(params != null){
			
			for(String param : params){
				ret = extractParameter(url, param);
				
				if(!TextUtils.isEmpty(ret)){
					break;
				}
			}
		}
		
		return ret;		
	}

	/**
	 * <pre>
	 * extract parameter up to the first ampersand {@code &}  
	 * </pre>
	 */
	@Deprecated
	public static String extractParameter(String data, String paramName) {
		String ret = "";
		
		if (!TextUtils.isEmpty(data)) { 
			
			String tmp = paramName + "=";
			
			// Uses the first occurrence of "name=" anywhere in the string. For example,
			// "x?accountID=42&y=1" with accountID yields "42".
			int start = data.indexOf(tmp);
			
			if(start != -1){
				start = start + tmp.length();
				int end = data.indexOf("&", start);
				
				if(end == -1){
					end = data.length();
				}
				
				ret = data.substring(start, end);
			}
		}
		
		return ret;
	}
	
	/**
	 * extract last parameter, till end.
	 */
	public static String extractLastParameter(String data, String paramName) {
		String ret = "";
		
		if (!TextUtils.isEmpty(data)) { 
			
			String tmp = paramName + "=";
			
			int start = data.indexOf(tmp);
			

			if (start != -1) {

				start = start + tmp.length();

				ret = data.substring(start);
			}
		}
		
		return ret;
	}
	
	/**
	 * Unlike the extractors above, this returns null when the parameter is absent. A null
	 * interrupt throws, because it is not checked.
	 */
	public static String extractUrl(String interrupt, String param) {
		
		String url;
		
		String tmp = param +"=";
		
		int start = interrupt.indexOf(tmp);
		
		if(start < 0) {
			url = null;
		} else {
			
			start = start + tmp.length();
			
			int end = interrupt.length();
			
			url = interrupt.substring(start, end);
		}
		
		return url;
	}

}
