package com.elrezo.check.reports;

/**
 * One Google Analytics event: category, action, label and value, as passed to
 * Tracker.trackEvent by Reporter.reportEvent(AnalyticsEvent). Parts not given are null.
 */
public class AnalyticsEvent {
	private String _category;
	private String _action;
	private String _label;
	private Long _value;

	public AnalyticsEvent(String category) {
		_category = category;
	}

	public AnalyticsEvent(String category, String action) {
		this(category);
		_action = action;
	}

	public AnalyticsEvent(String category, String action, String label, long value) {
		this(category, action);
		_label = label;
		_value = value;
	}

	public String getCategory() {
		return _category;
	}

	public String getAction() {
		return _action;
	}

	public String getLabel() {
		return _label;
	}

	public Long getValue() {
		return _value;
	}

}
