/*
 * Serializable base for the when options: it carries two display lines, a late message, the option
 * type and optional force-card data, and ExpediteOption, Schedule and SendNow each add one field.
 */
package com.elrezo.check.billpay.when;

import java.io.Serializable;

public class WhenOption implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String _firstLine;

	protected String _secondLine;

	protected String _lateMessage;

	/**
	 * Every field type must be serializable for the object to serialize; WhenOptionType is an enum
	 * and ForceCardData implements Serializable.
	 */
	private WhenOptionType _type;

	private ForceCardData _forceCardData;

	public String getFirstLine() {
		return _firstLine;
	}

	public void setFirstLine(String line) {
		this._firstLine = line;
	}

	public String getSecondLine() {
		return _secondLine;
	}

	public void setSecondLine(String line) {
		this._secondLine = line;
	}

	public String getLateMessage() {
		return _lateMessage;
	}

	public void setLateMessage(String lateMessage) {
		this._lateMessage = lateMessage;
	}

	public WhenOptionType getType() {
		return _type;
	}

	public void setType(WhenOptionType whenOptionType) {
		this._type = whenOptionType;
	}

	public ForceCardData getForceCardData() {
		return _forceCardData;
	}

	public void setForceCardData(ForceCardData forceCardData) {
		this._forceCardData = forceCardData;
	}
}
