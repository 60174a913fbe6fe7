/*
 * Base for the data layers. It holds a Context, exposes it as the PIAApplication, and leaves
 * getData abstract; there a layer answers a request for one or more Uris through a ServiceCaller.
 * Shared helpers deliver success or failure to the caller, either posted to a Handler or inline.
 * Other helpers send same-data and parse-failure events to the Reporter.
 */
package com.elrezo.android.data.cache.layers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Failure;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.Events;

public abstract class Layer {
	
	private final static String LOG_TAG = Layer.class.getSimpleName();
	
	private Context _context;
	
	public Layer(Context context){
		setContext(context);
	}
	
	protected Context getContext() {
		return _context;
	}
	
	protected void setContext(Context context) {
		this._context = context;
	}
	
	/**
	 * Casts getApplicationContext, so the context's application must be a PIAApplication or this
	 * throws ClassCastException.
	 */
	protected PIAApplication getApplication(){
		return (PIAApplication) getContext().getApplicationContext();
	}

	public abstract <Data> boolean getData(ServiceCaller<Data> caller,Handler handler,boolean foreground,Uri ... urls);
	
	/**
	 * With a handler, the caller runs later on that handler's thread; without one, it runs before
	 * this returns. A null caller is skipped.
	 */
	public <Data> void callSuccess(final ServiceCaller<Data> caller, final Data data,final Handler handler, final Uri url) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (caller != null) {
					caller.success(data);
				}
			}
		};
		
		if(handler != null){
			handler.post(r);
		}
		else{
			r.run();
		}
	}

	/**
	 * The failure is logged at once on the calling thread. The caller then receives the Failure
	 * value plus one fixed user-facing message, whatever the reason.
	 */
	public <Data> void callFailure(final ServiceCaller<Data> caller,final Handler handler,
			final Failure failure, final Uri url) {

		ClientLog.e(LOG_TAG, "Error on getting: " + url + ", reason: "
				+ failure);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (caller != null) {
					caller.failure(failure,
							ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER
									.getText());
				}
			}
		};
		
		if(handler != null){
			handler.post(r);
		}
		else{
			r.run();
		}

	}
	
	protected void reportSameDataFetch(Uri url,int byteSize){
		Event event = new Event("A-SameDataFetched").addSubEventParam("byteSize", " "+byteSize).addSubEventParam("url", url.getEncodedAuthority()+url.getEncodedPath());
		Reporter.getInstance(getContext()).reportEvent(event);
	}
	
	/**
	 * Nothing is reported when no Reporter exists. xml must not be null. Logged-out and maintenance
	 * pages are kept out of the Crashlytics log.
	 */
	public static void reportParseFailure(String url, String xml, Exception e) {
		Reporter reporter = Reporter.getInstance(null);
		if(reporter != null){
			boolean containsLoggedOut = xml.contains("logged you out after your application was idle");
			boolean containsServerError = xml.contains("We apologize for the inconvenience, but we are unable to process your request at this time.");
			boolean containsMaintenance = xml.contains("Pageonce Maintenance");
			
			Event event = new Event(Events.PARSE_ERROR).addSubEventParam("url", url);
			event.addSubEventParam("containsLoggedOut", containsLoggedOut);
			event.addSubEventParam("containsServerError", containsServerError);
			event.addSubEventParam("containsMaintenance", containsMaintenance);
			event.addSubEventParam("Type", e != null ?e.getClass():"Null");
			event.addSubEventParam("message", e != null ? e.getMessage():"Null");
			// Only the top stack frame is attached.
			if(e != null && e.getStackTrace() != null && e.getStackTrace().length > 0){
				event.addSubEventParam("stackTrace", e != null ? e.getStackTrace()[0].toString():"Null");
			}
			reporter.reportEvent(event);
			
			// Server-error pages still reach Crashlytics, with a sample taken by
			// PlainXmlParser.getXmlSample.
			if(!containsLoggedOut && !containsMaintenance){
				Crashlytics.log("XML sample: " + PlainXmlParser.getXmlSample(xml,e));		
				Crashlytics.logException(e);
			}
		}
	}

}
