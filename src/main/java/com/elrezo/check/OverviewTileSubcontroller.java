/*
 * Base class for a tile on an overview screen. It holds the activity it draws into and the
 * tracking ID of the last click. tileClicked reports the click through the activity's
 * reportBillsPay and then hands the view to the subclass's onClick; the other abstract methods
 * give the subclass's name, layout, tile filling and pause/resume handling.
 */
package com.elrezo.check;

import android.view.View;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;

import java.util.LinkedHashMap;

public abstract class OverviewTileSubcontroller {

	private String _trackingID;

	private AbstractActivity _context;

	public OverviewTileSubcontroller(AbstractActivity context) {
		// getClass() returns the runtime subclass, so the log names the concrete tile.
		ClientLog.d("OverviewTileSubcontroller", "OverviewTileSubcontroller ctor called for " + getClass().getSimpleName());
		setContext(context);
	}

	public abstract String getConrollerName();

	public abstract int getTileLayoutId();

	public abstract void onClick(View v);

	public abstract void populateTile(int rowNum);

	public abstract void doOnPause();

	public abstract void doOnResume();

	public AbstractActivity getContext() {
		return _context;
	}

	public void setContext(AbstractActivity context) {
		_context = context;
	}

	/**
	 * The ID is stored before reporting, so getReportProperties and onClick can read it.
	 */
	public void tileClicked(View view, String trackingID) {
		setTrackingID(trackingID);

		final LinkedHashMap<String, String> properties = getReportProperties();
		final String reportingName = getReportingName();
		// For a reporting name "Bills" the event is "A-Bills-Tile". Both puts come after
		// getReportProperties, so they replace any "event" or "trackingID" keys a subclass
		// supplied.
		properties.put("event", "A-" + reportingName + "-Tile");
		properties.put("trackingID", trackingID);
		getContext().reportBillsPay(properties);
		onClick(view);
	}

	public abstract String getReportingName();

	/**
	 * Returns a new empty map on each call. Subclasses can override it to add keys, which
	 * tileClicked then extends.
	 */
	public LinkedHashMap<String, String> getReportProperties() {
		final LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
		return properties;
	}

	public String getTrackingID() {
		return _trackingID;
	}

	public void setTrackingID(String trackingID) {
		_trackingID = trackingID;
	}

}
