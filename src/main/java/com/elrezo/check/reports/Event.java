/*
 * Models an analytics event as a name, an optional tracking ID and a SubEvent of extra key/value
 * parameters, and flattens them into an insertion-ordered string map. Subclasses extend
 * toProperties by adding entries to the base map. The static helpers read or overwrite entries in
 * a map that has already been built.
 */
package com.elrezo.check.reports;

import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.check.billpay.BillPayFragment;

import java.util.LinkedHashMap;

public class Event {
	private static final String LOG_TAG = "Event";
	private String _event;
	/**
	 * Created with the event, so the add methods and toProperties never need a null check.
	 */
	private SubEvent _subEvent = new SubEvent();
	private String _trackingID;

	public Event(String event) {
		setEvent(event);

	}

	public Event(String event, String trackingID) {
		this(event);
		setTrackingID(trackingID);
	}

	public String getEvent() {
		return _event;
	}

	public void setEvent(String event) {
		this._event = event;
	}

	public SubEvent getSubEvent() {

		return _subEvent;
	}

	public String getTrackingID() {
		return _trackingID;
	}

	public void setTrackingID(String trackingID) {
		this._trackingID = trackingID;
	}

	public LinkedHashMap<String, String> toProperties() {

		LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
		properties.put(Events.EVENT, getEvent());
		// The time is read on each toProperties call, not when the event is constructed, so two
		// calls can give different values.
		properties.put(Events.TIMESTAMP, BillPayFragment.getNow());
		SubEvent subEvent = getSubEvent();

		// The subevent entry is added only when at least one parameter is present.
		if (!subEvent.isEmpty()) {
			properties.put(Events.SUBEVENT, subEvent.toString());
		}

		String trackingID = getTrackingID();
		if (!TextUtils.isEmpty(trackingID)) {
			properties.put(Events.TRACKING_ID, trackingID);
		}

		return properties;
	}

	public void addSubEventParams(SubEvent subEvent) {
		getSubEvent().addSubEvents(subEvent);
	}

	/**
	 * A null value is logged and dropped instead of stored. The method returns this so calls can
	 * be chained.
	 */
	public Event addSubEventParam(String key, Object value) {
		if (value != null) {
			getSubEvent().addSubEvent(key, value.toString());
		} else {
			ClientLog.i(LOG_TAG, "addSubEventParam recieved value null for key "
					+ key);
		}
		return this;
	}

	public static void replaceTrackingId(
			LinkedHashMap<String, String> properties, String newTrackingId) {
		// An existing key keeps its position in the LinkedHashMap. A missing key is appended at
		// the end.
		properties.put(Events.TRACKING_ID, newTrackingId);
	}

	public static String getEventName(LinkedHashMap<String, String> properties) {
		return properties.get(Events.EVENT);
	}

	public static String getTrackingId(LinkedHashMap<String, String> properties) {
		return properties.get(Events.TRACKING_ID);
	}

	@Override
	public String toString() {
		return "Event [_event=" + _event + ", _subEvent=" + _subEvent
				+ ", _trackingID=" + _trackingID + "]";
	}

}
