/*
 * Immutable data for a bills tile dial: its cells, a count string and two styled text lines. The
 * parser builds it when a dial element ends. Equality and hash code cover all four fields,
 * including the cells list by content.
 */
package com.elrezo.check.overview.data.billsTile;

import com.elrezo.check.overview.data.Text;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Dial implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> _cells;
	private String _count;
	private Text _firstLine;
	private Text _secondLine;

	/**
	 * Stores the arguments as given, with no copying or null checks, so the caller's cells list is
	 * shared.
	 */
	public Dial(List<String> cells, String count, Text firstLine,
			Text secondLine) {
		_cells = cells;
		_count = count;
		_firstLine = firstLine;
		_secondLine = secondLine;
	}

	public String getCount() {
		return _count;
	}

	public Text getFirstLine() {
		return _firstLine;
	}

	public Text getSecondLine() {
		return _secondLine;
	}
	
	/**
	 * Read-only view over the stored list; Collections.unmodifiableList throws on null, so this
	 * needs cells to be set.
	 */
	public List<String> getCells() {
		return Collections.unmodifiableList(_cells);
	}
	
	/**
	 * Mixes cells, count and the two lines in that order with factor 31; a null field adds 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_cells == null) ? 0 : _cells.hashCode());
		result = prime * result + ((_count == null) ? 0 : _count.hashCode());
		result = prime * result
				+ ((_firstLine == null) ? 0 : _firstLine.hashCode());
		result = prime * result
				+ ((_secondLine == null) ? 0 : _secondLine.hashCode());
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
		Dial other = (Dial) obj;
		if (_cells == null) {
			if (other._cells != null)
				return false;
		} else if (!_cells.equals(other._cells))
			return false;
		if (_count == null) {
			if (other._count != null)
				return false;
		} else if (!_count.equals(other._count))
			return false;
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
