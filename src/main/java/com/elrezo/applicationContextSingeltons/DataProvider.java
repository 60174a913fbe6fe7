/*
 * Lazily created process-wide singleton that answers data requests for a Uri by checking cache
 * layers in order: the Volatile layer first, then the Persistent layer, and the web layers (Web,
 * ForcedWeb) last or when fresh data is forced. Results and errors go back through ServiceCaller
 * callbacks. When a request starts on the UI thread, a main-looper Handler is passed down so
 * callbacks return there. Off the UI thread the handler is null. Clearing a single entry removes
 * it from both stored layers and then notifies content observers on the Uri and on a related
 * account Uri.
 */
package com.elrezo.applicationContextSingeltons;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.data.Condition;
import com.elrezo.android.data.cache.layers.ForcedWeb;
import com.elrezo.android.data.cache.layers.Persistent;
import com.elrezo.android.data.cache.layers.Volatile;
import com.elrezo.android.data.cache.layers.Web;
import com.elrezo.android.util.ConcurrencyUtil;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.check.data.accounts.manual.PIAManualBillDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * returns cached data.
 * if not existing or expired performs call to web for fresh data
 *
 */
public class DataProvider {
	private static final String LOG_TAG = "CacheManager";
	/**
	 * The field is volatile so the double-checked locking in getInstance never publishes a
	 * half-built instance to another thread.
	 */
	private static volatile DataProvider _instance = null;
	
	private Context _context;
	
	public Context getContext() {
		return _context;
	}

	public void setContext(Context context) {
		_context = context;
	}

	private DataProvider(Context context) {
		setContext(context);
	}
	
	/**
	 * Only the first caller's context is used, reduced to the application context. Contexts passed
	 * on later calls are ignored.
	 */
	public static DataProvider getInstance(Context context) {
		if (_instance == null) {			
 			synchronized(DataProvider.class){
 				if (_instance == null) {
 					_instance = new DataProvider(context.getApplicationContext());
 				}
 			}
		}
		
		return _instance;
	}
	
	/**
	 * clear all the data
	 */
	public void clear() {		
		// Unlike clear(Uri), this sends no change notifications.
		Volatile.getInstance(getContext()).clear();
		Persistent.getInstance(getContext()).clear();
	}
		
	/**
	 * performs a get Data call on the cache or the web if necessary.
	 * if result is already available calls caller straight a way.
	 * otherwise uses the handler for the callback
	 * @param url
	 * @param caller
	 * @param foreGround
	 * @return
	 */
	public <Data> boolean getData(
			Uri url, 
			ServiceCaller<Data> caller,			
			boolean foreGround){
	
		ClientLog.v(LOG_TAG, "getData for: " + url);
		//for best parallelizing if no data is available.
		//we get the data on a separate thread then the ui one 
		//and send the client a call back on the ui thread for quick reaction and usability
		//if data is available callback is executed on calling thread.
		Handler handler = getHandlerForUiThread();		
		return Volatile.getInstance(getContext()).getData(caller, handler, foreGround, url);
	}
	
	/**
	 * getData in the background, as most callers ask for it.
	 */
	public <Data> boolean getData(Uri url, ServiceCaller<Data> caller) {
		return getData(url, caller, false);
	}
		
	public <Data> void getDataFromWeb(
			final Uri url, 
			final ServiceCaller<Data> caller){
	
		ClientLog.v(LOG_TAG, "getDataFromWeb for: " + url);
		
		// A null url does nothing, and the caller is never called back.
		if (url != null) {
			Data data = Volatile.getInstance(getContext()).getData(url);
			if (data != null) {
				// A Volatile hit calls back synchronously on the calling thread.
				caller.success(data);
			} else {
				final Handler handler = getHandlerForUiThread();
				ServiceCaller<Data> innerCaller = new ServiceCaller<Data>() {							
					@Override
					public void success(Data data) {
						caller.success(data);							
					}
					
					@Override
					public void failure(Object data, String description) {
						ClientLog.w(LOG_TAG, "Web get data for: " + url);
						// Falls back to Web with the original caller. Neither this result nor a
						// Persistent hit is written into Volatile here.
						Web.getInstance(getContext()).getDataForeGround(url, caller, handler);						
					}
				};
				Persistent.getInstance(getContext()).getDataForeGround(url, innerCaller, handler);
			}
		}		
	}
	
	
	public <Data> void getCachedData(
			final Uri url,
			Handler handler,
			final ServiceCaller<Data> caller){
	
		ClientLog.v(LOG_TAG, "getDataFromWeb for: " + url);
		
		if (url != null) {
			Data data = Volatile.getInstance(getContext()).getData(url);
			if (data != null) {
				caller.success(data);
			} else {				
				ServiceCaller<Data> innerCaller = new ServiceCaller<Data>() {							
					@Override
					public void success(Data data) {
						// A Persistent hit is copied into Volatile, so the next lookup for this
						// url is answered synchronously.
						Volatile.getInstance(getContext()).setData(url, data);
						caller.success(data);							
					}
					
					@Override
					public void failure(Object data, String description) {
						caller.failure(data, description);
					}
				};
				// The caller-supplied handler and a true foreground flag are used here, not
				// getHandlerForUiThread.
				Persistent.getInstance(getContext()).getData(innerCaller, handler, true, url);
			}
		}		
	}
	
	
	public <Data> Data getCachedData(Uri url) {		
		ClientLog.v(LOG_TAG, "getCachedData for: " + url);
		Data res = Volatile.getInstance(getContext()).getData(url);
		if (res == null) {
			//try to load the data to memory but don't wait for it to return
			Volatile.getInstance(getContext()).loadFromDB(url);
		}		
		return res;
	}

	public <Data> void refreshData(Uri...uris) {
		
		final ServiceCaller<Data> caller = new ServiceCaller<Data>() {			
			@Override
			public void success(Data data) {
				ClientLog.v(LOG_TAG, "refresh success for " + Arrays.toString(uris));				
			}
			
			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "refresh failure for " + Arrays.toString(uris) + " reason " + data);
			}
		};
		
		boolean isLowMemory = isLowMemory();
		
		// Under low memory, more than 10 uris are fetched in two sequential batches. For example,
		// 25 uris give a first batch of 12 (indices 0 to 11), then 13 (12 to 24). If the first
		// batch fails, the second is never requested.
		if (isLowMemory && uris != null && uris.length > 10) {
			int len = uris.length;
			int half = len/2;
			final Uri[] uris1 = new Uri[half];
			
			System.arraycopy(uris, 0, uris1, 0, half);
		
			final Uri[] uris2 = new Uri[len - half];			

			ServiceCaller<Object> waitingCaller = new ServiceCaller<Object>() {
				@Override
				public void success(Object data) {
					// The second half is copied only when the first batch succeeds, and it reads
					// the uris array as it is at that moment.
					System.arraycopy(uris, half, uris2, 0, len - half);	
					ForcedWeb.getInstance(getContext()).getData(caller, null, false, uris2);
				}
				
				@Override
				public void failure(Object data, String description) {
					caller.failure(data, description);
				}
			};
			ForcedWeb.getInstance(getContext()).getData( waitingCaller, null, false, uris1);

		} else {
			ForcedWeb.getInstance(getContext()).getData( caller, null, false, uris);
		}
	}

	public boolean isLowMemory() {
		ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass; 
		// Above API 10 the large heap limit is used. The memory class is in megabytes, so a 48 MB
		// class counts as low memory and 64 MB does not.
		if (Build.VERSION.SDK_INT >	Build.VERSION_CODES.GINGERBREAD_MR1) { 
			memoryClass = am.getLargeMemoryClass(); 
		} else {
			memoryClass = am.getMemoryClass();						 
		}
		return memoryClass <= 50;
	}

	public <Data> void getFreshData(final Uri uri, final ServiceCaller<Data> caller) {
			
		final Handler handler = getHandlerForUiThread();		
		ForcedWeb.getInstance(getContext()).getDataForeGround(uri, caller, handler);		
	}

	public <Data> void getFreshData(final Uri url, 
									final ServiceCaller<Data> caller,
									final Condition<Data> cacheCondition) {
			
		final Handler handler = getHandlerForUiThread();
		ServiceCaller<Data> cacheCaller = new ServiceCaller<Data>() {			
			@Override
			public void success(Data data) {				
				// A cached value that meets the condition is returned without network. Otherwise,
				// or on a cache miss, ForcedWeb fetches it.
				if (cacheCondition.satisfied(data)) {
					caller.success(data);
				} else {
					ForcedWeb.getInstance(getContext()).getDataForeGround(url, caller, handler);
				}
			}
			
			@Override
			public void failure(Object data, String description) {
				ForcedWeb.getInstance(getContext()).getDataForeGround(url, caller, handler);
			}
		};
		this.getData(url, cacheCaller , false);
	}

	/**
	 * checks if data is in cache as of the current cache strategy
	 * @param url
	 * @return
	 */
	public boolean isCached(Uri url) {		
		
		// A miss also starts a background load into Volatile, so a later call can return true
		// without any change to the data.
		Object data = getCachedData(url);
		return data != null;
	}

	/**
	 * deletes the result in this uri
	 * @param url
	 */
	public void clear(Uri url) {
		// Both layers are cleared before notifying, so observers that re-query don't get the
		// removed entry back.
		Persistent.getInstance(getContext()).clear(url);
		Volatile.getInstance(getContext()).clear(url);
		notifyChange(url);
	}


	public void notifyChange(Uri url) {
		// url must be non-null, because getPath is called on it.
		String path = url.getPath();
		ClientLog.v(LOG_TAG, "url.getPath: " + path);
		
		getContext().getContentResolver().notifyChange(url, null);
		
		Uri account_uri;
		
		// Account-detail paths are mapped through their accountID query parameter. Other paths are
		// looked up in url_to_uri_map. With no mapping, only url itself is notified.
		if (Urls.ACCOUNT_DETAILS.getPath().equals(url.getPath())) {
			account_uri = PIAAccountDetailsActivity.getUri(url.getQueryParameter("accountID"), PIASettingsManager.getInstance(), getContext());
		} else if (Urls.MANUAL_ACCOUNT_DETAILS.getPath().equals(url.getPath())) {
			account_uri = PIAManualBillDetailsActivity.getUri(url.getQueryParameter("accountID"));
		} else {
			account_uri = PIASettingsManager.url_to_uri_map.get(path);
		} 
		if (account_uri != null) {
			ClientLog.v(LOG_TAG, "notifying change on " + account_uri);
			getContext().getContentResolver().notifyChange(account_uri, null);
		}
	}

	
	/**
	 * load the data of all known urls to memory from DB
	 */
	public void loadFromDB() {
		
		// This url gets an empty list in Volatile directly, before the per-url DB loads below.
		Volatile.getInstance(getContext()).setData(Urls.LAND_MINES_ONLY_FROM_WEB, new LinkedList<>());
		ArrayList<Uri> urls = Urls.getAll();
		
		for (Uri uri : urls) {
			Volatile.getInstance(getContext()).loadFromDB(uri);
		}		
	}
	
	public static Handler getHandlerForUiThread() {
		// A new Handler is built on each call. Off the UI thread the result is null, and the
		// layers receive it that way.
		boolean uiThread = ConcurrencyUtil.isUIThread();
		Handler handler = uiThread ? new Handler(Looper.getMainLooper()): null;
		return handler;
	}

	public void getByteArray(final Uri url, boolean authenticatedAnonymously, final ServiceCaller<byte[]> caller) {
		
			final Handler handler = getHandlerForUiThread();
			
			Persistent.getInstance(getContext()).getByteArray(url, handler, authenticatedAnonymously, caller);
		
	}

}
