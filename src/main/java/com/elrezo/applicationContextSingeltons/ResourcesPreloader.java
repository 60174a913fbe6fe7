/*
 * Caches fetched HTML per resource in one shared table so a page can be requested early and read
 * later. preLoadResource adds a PENDING entry, and startLoading marks it LOADING and hands a fetch
 * job to the activity's background job runner. The job's callback either stores the HTML, marks
 * the entry LOADED and writes the page to the content provider, or drops the entry.
 * getResourceResponse polls the same table until the entry is LOADED or gone. Callers reach it
 * through getInstance; removeAllResources replaces the table outright, so callbacks still in
 * flight then hold entries that are no longer in it.
 */
package com.elrezo.applicationContextSingeltons;

import android.content.ContentValues;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.network.CheckResource;
import com.elrezo.android.network.PreloadFetchJob;
import com.elrezo.check.PIAApplication;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public class ResourcesPreloader{	
	
	/**
	 * Status values kept in ResourceContext: an entry is PENDING when added, LOADING once
	 * startLoading runs, and LOADED after a non-null fetch result.
	 */
	public static final int STATUS_LOADING = 1;
	public static final int STATUS_LOADED = 2;
	public static final int STATUS_PENDING = 3;
	private static final String LOG_TAG = "ResourcesPreloader";
	
	/**
	 * volatile so that a thread seeing a non-null reference in getInstance's unlocked first check
	 * also sees the fully built object.
	 */
	private static volatile ResourcesPreloader _instance = null;
	/**
	 * Keyed by CheckResource, so lookups depend on its equals and hashCode; the presence of a key,
	 * whatever its status, counts as preloaded.
	 */
	private Hashtable<CheckResource, ResourceContext> _resourcesLoadingTable;
	
	/**
	 * Load state for one resource; its fields are volatile because the fetch callback writes them
	 * while other threads poll them in getResourceResponse.
	 */
	class ResourceContext{
		private volatile int _status;
		private volatile String _html;
		
		ResourceContext( int status, String html ) {
			setStatus(status);
			setHtml( html );
		}

		public int getStatus() {
			return _status;
		}

		public void setStatus(int status) {
			this._status = status;
		}

		public String getHtml() {
			return _html;
		}

		public void setHtml(String html) {
			this._html = html;
		}

	}
	
	private ResourcesPreloader(){
		ClientLog.d(LOG_TAG, "new ResourcesPreloader called");
		setResourcesLoadingTable(new Hashtable<CheckResource, ResourceContext>());		
	}
	
	public void preLoadResource( AbstractActivity context, CheckResource resource ) {
		ClientLog.d( LOG_TAG, "preLoadResource started " + resource.getHttpGet().getRequestLine() + " from context " + context);
		// Any existing entry, even one still pending or loading, blocks a second fetch;
		// reloadResource removes the entry first to force one.
		if ( !isPreloaded( resource ) ) {
			ClientLog.d( LOG_TAG, "!isPreloaded(resource) " + resource.getHttpGet().getRequestLine());

			// The entry must be in the table before startLoading, which reads it back and
			// dereferences it.
			getResourcesLoadingTable().put( resource, new ResourceContext( STATUS_PENDING, null ) );
			startLoading( context, resource );
		} else {
			ClientLog.d( LOG_TAG, "Resource " + resource.getHttpGet().getRequestLine() + " is preloaded" );
		}
	}
	
	public void removeLoadedResource( CheckResource resource ) {
		ClientLog.d( LOG_TAG, "removeLoadedResource " + resource.getHttpGet().getRequestLine() );
		getResourcesLoadingTable().remove( resource );
		ClientLog.d( LOG_TAG, "number of resources in table: " + getResourcesLoadingTable().size() );
	}
	
	/**
	 * Removes the entry only if it is still the exact object the callback captured, so a failing
	 * older fetch cannot delete a newer entry made by reloadResource; the table's lock makes the
	 * compare and the remove one step.
	 */
	private void removeIfCurrent( CheckResource resource, ResourceContext resourceContext ) {
		final Hashtable<CheckResource, ResourceContext> table = getResourcesLoadingTable();
		synchronized ( table ) {
			if ( table.get( resource ) == resourceContext ) {
				table.remove( resource );
			}
		}
	}

	public void removeAllResources() {
		ClientLog.d( LOG_TAG, "remove all resources called" );
		// Callbacks still running keep their captured ResourceContext, and removeIfCurrent finds
		// no matching entry in the new table, so they change nothing here.
		setResourcesLoadingTable(new Hashtable<CheckResource, ResourceContext>());
	}
	
	/**
	 * Removing first makes isPreloaded false, so preLoadResource always starts a fresh fetch.
	 */
	public void reloadResource( AbstractActivity context, CheckResource resource ) {
		removeLoadedResource( resource );
		preLoadResource( context, resource );
	}

	private boolean isPreloaded( CheckResource resource ) {
		final boolean isPreLoaded = getResourcesLoadingTable().containsKey( resource );
		return isPreLoaded;
	}
	
	public boolean isAlreadyLoading( CheckResource resource ) {
		ResourceContext context = getResourcesLoadingTable().get( resource );
		if ( context == null ) {
			return false;
		}
		// PENDING counts as not loading; preLoadResource sets LOADING right after the put on the
		// same thread, so PENDING is visible only briefly.
		return ( context.getStatus() == STATUS_LOADED || context.getStatus() == STATUS_LOADING );  
	}
	
	/**
	 * Blocks the calling thread and polls every 200 ms until the entry is LOADED or removed, or the thread is interrupted.
	 * Returns null when there is no entry, the fetch failed or returned null, or the thread was interrupted.
	 */
	public String getResourceResponse( CheckResource resource ) {
		ResourceContext context = getResourcesLoadingTable().get( resource );
		// Re-reading the table on each pass lets a removal by a failed fetch, reloadResource or
		// removeAllResources end the wait.
		while ( context != null && context.getStatus() != STATUS_LOADED ) {
			
			sleep( 200 );
			// sleep restores any interrupt it catches, so an interrupted caller returns null
			// within one 200 ms poll.
			if ( Thread.currentThread().isInterrupted() ) {
				return null;
			}
			context = getResourcesLoadingTable().get( resource );
		}
		return context != null ? context.getHtml() : null;
            }

	private void sleep( long sleepTimeMilli ) {
            try {
			TimeUnit.MILLISECONDS.sleep( sleepTimeMilli );
            } catch ( InterruptedException exc ) {
				// Catching InterruptedException clears the flag; setting it again is what lets
				// getResourceResponse notice the interrupt.
				Thread.currentThread().interrupt();
            }
	}

	private void startLoading ( final AbstractActivity context, final CheckResource resource ) {
		ClientLog.d( LOG_TAG, "startLoading " + resource.getHttpGet().getURI() +  " from context " + context);
		// Both callbacks use this captured object, not a fresh lookup, so they update the entry
		// that existed when the fetch started.
		final ResourceContext resourceContext = getResourcesLoadingTable().get( resource );
		resourceContext.setStatus( ResourcesPreloader.STATUS_LOADING );
		
		ServiceCaller serviceCaller = new ServiceCaller(){
			@Override
			public void success(Object data) {
			    String html = (String)data;
			    if( html != null ){
			    	ClientLog.d(LOG_TAG, "for resource " + resource.getHttpGet().getRequestLine() );
						// The HTML is written before the status, so a poller that sees LOADED also
						// sees the stored page, by the ordering of the two volatile writes.
						resourceContext.setHtml(html);
						resourceContext.setStatus(STATUS_LOADED);
			        saveToDb(context, resource, html);
	            	ClientLog.d(LOG_TAG, "resource (" + resource.getHttpGet().getRequestLine() + ") is preloaded");
				}else{
			    	// A null result leaves nothing to serve, so the entry is dropped and waiting
			    	// pollers return null.
			    	removeIfCurrent(resource, resourceContext);
				}
			}

			public void failure(Object data, String description ) {
				removeIfCurrent(resource, resourceContext);
			}
    	};

    	final PreloadFetchJob fetchJob = new PreloadFetchJob( PIAApplication.getHandler(), context, resource.getHttpGet(), serviceCaller, resource.isAuthenticatedAnonymously() );
		context.getJobRunnerService().handleBackgroundJob( fetchJob );
	}

	private void saveToDb(final AbstractActivity context, final CheckResource resource, String html ) {
		final String url = resource.getHttpGet().getURI().toString();
		// html is non-null here because success filters out null; the in-memory entry already
		// holds the page whatever this check decides.
		if ( ! isInvalid( html ) ) {
			final ContentValues contentValues = new ContentValues();
	        contentValues.put("html_name", HTMLsProvider.encodeUrl( url ) );
	        contentValues.put("html_data", html);
	        context.getContentResolver().insert(HTMLsProvider.CONTENT_HTML, contentValues);
		} else {
			ClientLog.d( LOG_TAG, "html is not valid - " + html );
		}
	}
	
	private boolean isInvalid( String html ) {
		// A page matching the logged-out phrase is kept out of the database but stays in the
		// table.
		return html.indexOf( "logged you out" ) > 0;
	}
	
	private Hashtable<CheckResource, ResourceContext> getResourcesLoadingTable() {
		return _resourcesLoadingTable;
	}

	private void setResourcesLoadingTable(
			Hashtable<CheckResource, ResourceContext> _resourcesLoadingTable) {
		this._resourcesLoadingTable = _resourcesLoadingTable;
	}

	/**
	 * Lazy double-checked creation: the second null check inside the lock stops two racing threads
	 * from each building an instance.
	 */
	public static ResourcesPreloader getInstance() {
		if(_instance == null){
		   synchronized (DataProvider.class){
		     if (_instance == null) // double-check
		    	 _instance = new ResourcesPreloader();
		   }
		}
		return _instance;
	}
}
