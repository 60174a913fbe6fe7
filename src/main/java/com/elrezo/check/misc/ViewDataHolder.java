package com.elrezo.check.misc;

/**
 * Pairs a label for a spinner with any value; toString returns the label, so adapters display it.
 */
public class ViewDataHolder {
	String spinnerText;
	Object value;

	public ViewDataHolder(String spinnerText, Object value) {
		this.spinnerText = spinnerText;
		this.value = value;
	}

	public String getSpinnerText() {
		return spinnerText;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return spinnerText;
	}

}
