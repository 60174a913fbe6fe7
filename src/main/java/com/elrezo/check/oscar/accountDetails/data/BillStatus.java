/*
 * Pairs the first and second status lines of a bill, each a Text built from a value and a color,
 * and compares two statuses field by field, with two nulls counted as equal. The package-private
 * setters leave filling to code in this package.
 */
package com.elrezo.check.oscar.accountDetails.data;

import com.elrezo.check.overview.data.Text;

import java.io.Serializable;

public class BillStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	private Text _firstLine;
	private Text _secondLine;

	public Text getFirstLine() {
		return _firstLine;
	}

	void setFirstLine(Text firstLine) {
		_firstLine = firstLine;
	}

	public Text getSecondLine() {
		return _secondLine;
	}

	void setSecondLine(Text secondLine) {
		_secondLine = secondLine;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the same two fields that equals compares, with base 31, so equal statuses hash
		// equally; a null line contributes 0.
		result = prime * result + ((_firstLine == null) ? 0 : _firstLine.hashCode());
		result = prime * result + ((_secondLine == null) ? 0 : _secondLine.hashCode());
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
		BillStatus other = (BillStatus) obj;
		if (_firstLine == null) {
			if (other._firstLine != null)
				return false;
		} else if (!_firstLine.equals(other._firstLine))
			return false;
		if (_secondLine == null) {
			if (other._secondLine != null)
				return false;
		} else if (!_secondLine.equals(other._secondLine))
			return false;
		return true;
	}
}
