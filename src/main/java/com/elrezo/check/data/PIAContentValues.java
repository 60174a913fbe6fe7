/*
 * Wraps an Android ContentValues so that only String values are stored, either as given or after
 * passing through HTMLsProvider.encript. Callers fill it with put or putEncripted and then read
 * the wrapped object through getContentValues.
 */
package com.elrezo.check.data;

import android.content.ContentValues;
import android.content.Context;

import com.elrezo.android.ClientLog;
import com.elrezo.android.data.HTMLsProvider;

import java.util.Map;

/** Container for key value pairs
 **/

public class PIAContentValues {
	
	private static String LOG_TAG = "PIAContentValues";
	private ContentValues _contentValues = new ContentValues();
	
	public void put(String key,Object val){
				
		if(val instanceof String){			
			try{
				_contentValues.put(key, (String) val);
			} catch (Exception e) {
				ClientLog.e(LOG_TAG,"Error!", e);
			}
		}
		else
		{
			// A non-String value, including null, is logged and not stored.
			ClientLog.d(LOG_TAG,"Error! , can't insert " + key + " not a String, it's " + val);
		}
	}
	
	public void putEncripted(Context context, String key,Object val){
		
		// Unlike put, a non-String value is skipped here without any log line.
		if(val instanceof String){			
			try{
				_contentValues.put(key, HTMLsProvider.encript(context, (String) val));
			} catch (Exception e) {
				ClientLog.e(LOG_TAG,"Error!", e);
			}
		}		
	}	
	
	@Override
	public String toString() {
		// Each pair is written as " key: <k> value: <v>", so {a=b} gives " key: a value: b".
		StringBuffer result = new StringBuffer();
		for(Map.Entry<String, Object> pair : _contentValues.valueSet()){
			result.append(" key: " + pair.getKey() + " value: " + pair.getValue());
		}
		return result.toString();
	}

	public ContentValues getContentValues() {
		// The internal instance is returned, so later puts are visible through it.
		return _contentValues;
	}
}
