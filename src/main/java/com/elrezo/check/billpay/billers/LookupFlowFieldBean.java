/*
 * Holds the description of one entry field as a serializable value object: name, display name,
 * length bounds, mask, instructions and example text. Equality and hashing both cover all seven
 * fields. Two instances built with the same setter values therefore compare equal and behave the
 * same as map keys or list elements.
 */
package com.elrezo.check.billpay.billers;

import java.io.Serializable;

public class LookupFlowFieldBean implements Serializable {
	/**
	 * A fixed serial version keeps the runtime from computing one from the class shape, so
	 * unrelated edits to the class do not change it.
	 */
	private final static long serialVersionUID = 1053731104747091019L;

	private String _fieldName;
	/**
	 * Plain ints default to 0 when never set, and nothing here ties min to max, so callers have to
	 * keep min <= max themselves.
	 */
	private int _minFieldLength;
	private int _maxFieldLEngth;
 	private String _fieldMask;
	private String _fieldEntryInstructions;
	private String _fieldEntryExample;
	private String _displayFieldName;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((_displayFieldName == null) ? 0 : _displayFieldName
						.hashCode());
		result = prime
				* result
				+ ((_fieldEntryExample == null) ? 0 : _fieldEntryExample
						.hashCode());
		result = prime
				* result
				+ ((_fieldEntryInstructions == null) ? 0
						: _fieldEntryInstructions.hashCode());
		result = prime * result
				+ ((_fieldMask == null) ? 0 : _fieldMask.hashCode());
		result = prime * result
				+ ((_fieldName == null) ? 0 : _fieldName.hashCode());
		result = prime * result + _maxFieldLEngth;
		result = prime * result + _minFieldLength;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LookupFlowFieldBean other = (LookupFlowFieldBean) obj;
		if (_displayFieldName == null) {
			if (other._displayFieldName != null)
				return false;
		} else if (!_displayFieldName.equals(other._displayFieldName))
			return false;
		if (_fieldEntryExample == null) {
			if (other._fieldEntryExample != null)
				return false;
		} else if (!_fieldEntryExample.equals(other._fieldEntryExample))
			return false;
		if (_fieldEntryInstructions == null) {
			if (other._fieldEntryInstructions != null)
				return false;
		} else if (!_fieldEntryInstructions.equals(other._fieldEntryInstructions))
			return false;
		if (_fieldMask == null) {
			if (other._fieldMask != null)
				return false;
		} else if (!_fieldMask.equals(other._fieldMask))
			return false;
		if (_fieldName == null) {
			if (other._fieldName != null)
				return false;
		} else if (!_fieldName.equals(other._fieldName))
			return false;
		if (_maxFieldLEngth != other._maxFieldLEngth)
			return false;
		if (_minFieldLength != other._minFieldLength)
			return false;
		return true;
	}
	public void setFieldName(String fieldName) {
		this._fieldName = fieldName;
	}
	public String getFieldName() {
		return _fieldName;
	}
	public void setMinFieldLength(int minFieldLength) {
		this._minFieldLength = minFieldLength;
	}
	public int getMinFieldLength() {
		return _minFieldLength;
	}
	public void setMaxFieldLEngth(int maxFieldLEngth) {
		this._maxFieldLEngth = maxFieldLEngth;
	}
	public int getMaxFieldLEngth() {
		return _maxFieldLEngth;
	}
	/**
	 * Stores the mask as given; null is accepted and is treated by equals and hashCode as its own
	 * value.
	 */
	public void setFieldMask(String fieldMax) {
		this._fieldMask = fieldMax;
	}
	public String getFieldMask() {
		return _fieldMask;
	}
	public void setFieldEntryInstructions(String fieldEntryInstructions) {
		this._fieldEntryInstructions = fieldEntryInstructions;
	}
	public String getFieldEntryInstructions() {
		return _fieldEntryInstructions;
	}
	public void setFieldEntryExample(String fieldEntryExample) {
		this._fieldEntryExample = fieldEntryExample;
	}
	public String getFieldEntryExample() {
		return _fieldEntryExample;
	}
	public void setDisplayFieldName(String displayFieldName) {
		this._displayFieldName = displayFieldName;
	}
	public String getDisplayFieldName() {
		return _displayFieldName;
	}
	
}
