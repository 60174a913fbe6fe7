/*
 * A serializable pair of text lines, each null until its setter is called; WhenOption holds it as
 * a field, so it has to stay Serializable.
 */
package com.elrezo.check.billpay.when;

import java.io.Serializable;

public class ForceCardData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _firstLine;
	private String _secondLine;

	public String getFirstLine() {
		return _firstLine;
	}

	public void setFirstLine(String firstLine) {
		this._firstLine = firstLine;
	}

	public String getSecondLine() {
		return _secondLine;
	}

	public void setSecondLine(String secondLine) {
		this._secondLine = secondLine;
	}

}
