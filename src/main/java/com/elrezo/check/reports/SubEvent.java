/*
 * Holds an ordered list of SubEventParam key/value entries for a report, plus the string constants
 * used as their keys. Entries are added one at a time with addSubEvent or copied from another
 * SubEvent with addSubEvents, and toString joins them into one string.
 */
package com.elrezo.check.reports;

import java.util.LinkedList;
import java.util.List;

public class SubEvent {
	public static final String TIMING = "timing";
	public static final String EVENT_TRIGGER = "eventTrigger";
	public static final String FLOW = "flow";
	public static final String EVENT_SOURCE = "eventSource";
	public static final String SEARCH_TERM = "searchTerm";
	public static final String PROVIDER_SOURCE = "providerSource";
	public static final String PROVIDER_ID = "providerID";
	public static final String TYPE = "type";
	public static final String INDEX = "index";
	public static final String ERROR_CODE = "errorCode";
	public static final String TIMING_NUMBER_OF_LATE_MESSAGE = "timingNumberOfLateMessage";
	public static final String TIMING_NUMBER_OF_GOOD_FUNDS_MESSAGE = "timingNumberOfGoodFundsMessage";
	public static final String TIMING_NUMBER_OF_SEND_NOW_MESSAGE = "timingNumberOfSendNowMessage";
	public static final String CONFIRMATION_NUMBER_OF_LATE_MESSAGE = "confirmationNumberOfLateMessage";
	public static final String CONFIRMATION_NUMBER_OF_GOOD_FUNDS_MESSAGE = "confirmationNumberOfGoodFundsMessage";
	public static final String NUMBER_OF_SEND_NOW_DATE_TYPE = "numberOfSendNowDateType";
	public static final String NUMBER_OF_RUSH_DATE_TYPE = "numberOfRushDateType";
	public static final String NUMBER_OF_SCHEDULE_DATE_TYPE = "numberOfScheduleDateType";
	public static final String NUMBER_OF_ADD_ANONYMOUS_CARD = "numberOfAddAnonymousCard";
	public static final String NUMBER_OF_ADD_ANONYMOUS_CC = "numberOfAddAnonymousCc";
	public static final String NUMBER_OF_ADD_ANONYMOUS_ACH = "numberOfAddAnonymousAch";
	public static final String NUMBER_OF_ADD_ANONYMOUS_DC = "numberOfAddAnonymousDc";
	public static final String TEST_NAME = "testName";
	public static final String TRIGER_INTERRUPT = "triggerInterrupt";
	public static final String CONFIG = "config";
	public static final String NUMBER_OF_CC = "numberOfCc";
	public static final String NUMBER_OF_ACH = "numberOfAch";
	public static final String NUMBER_OF_DC = "numberOfDc";
	public static final String NUMBER_OF_CC_TYPE = "numberOfCcType";
	public static final String NUMBER_OF_DC_TYPE = "numberOfDcType";
	public static final String NUMBER_OF_ACH_TYPE = "numberOfAchType";
	public static final String NUMBER_OF_ANONYMOUS_CC = "numberOfAnonymousCc";
	public static final String NUMBER_OF_ANONYMOUS_DC = "numberOfAnonymousDc";
	public static final String NUMBER_OF_ANONYMOUS_ACH = "numberOfAnonymousAch";
	public static final String NUMBER_OF_EXPEDITE_TODAY_DATE_TYPE = "numberOfExpediteTodayDateType";
	public static final String NUMBER_OF_EXPEDITE_TOMORROW_DATE_TYPE = "numberOfExpediteTomorrowDateType";
	public static final String LANDING_PAGE = "landingPage";

	/**
	 * Starts as an empty LinkedList. setSubEvents can replace it with any list, including null.
	 * isEmpty treats null as empty, but toString, addSubEvent and addSubEvents use the list
	 * directly.
	 */
	private List<SubEventParam> _subEvents;

	public SubEvent() {
		this._subEvents = new LinkedList<SubEventParam>();
	}

	/**
	 * Returns the stored list itself, so changes made by callers change this SubEvent too.
	 */
	public List<SubEventParam> getSubEvents() {
		return _subEvents;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here.
	 */
	public void setSubEvents(List<SubEventParam> subEvents) {
		this._subEvents = subEvents;
	}

	@Override
	public String toString() {
		String subEventsStr = "";

		for (SubEventParam subEventParam : this.getSubEvents()) {
			subEventsStr = subEventsStr + subEventParam.toString() + "|";
		}

		return subEventsStr;
	}

	public boolean isEmpty() {
		return this.getSubEvents() == null || this.getSubEvents().isEmpty();
	}

	/**
	 * Always appends, so the same key can appear more than once; earlier entries are never
	 * replaced.
	 */
	public void addSubEvent(String keyName, String keyValue) {
		this.getSubEvents().add(new SubEventParam(keyName, keyValue));
	}

	/**
	 * Appends the other SubEvent's entries in their order after the existing ones, keeping any
	 * duplicate keys.
	 */
	public void addSubEvents(SubEvent subEvents) {
		this.getSubEvents().addAll(subEvents.getSubEvents());
	}
}
