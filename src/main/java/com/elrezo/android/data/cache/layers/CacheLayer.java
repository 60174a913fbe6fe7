/*
 * A Layer that also stores data under a Uri, reporting a boolean result, and clears one Uri or
 * everything.
 */
package com.elrezo.android.data.cache.layers;

import android.content.Context;
import android.net.Uri;

public abstract class CacheLayer extends Layer{
	
	public CacheLayer(Context context) {
		super(context);
	}
	
	public abstract <Data> boolean setData(Uri url,Data data);
	
	public abstract void clear(Uri url);
	
	public abstract void clear();
	
}
