/*
 * Holds the display modes of one tile in insertion order and finds a mode by matching an enum
 * constant's name against each mode's type string. Callers fill it through add, and the parser
 * does this once for each completed mode.
 */
package com.elrezo.check.overview.data;

import com.elrezo.check.overview.data.billsTile.BillsTileType;
import com.elrezo.check.overview.data.moneyTile.MoneyTileType;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A static tile can be shown in different modes.
 *
 */
public class MultiModeTile implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<TileMode> _modes = new LinkedList<TileMode>();

	public void add(TileMode mode) {
		_modes.add(mode);
	}

	public List<TileMode> getModes() {
		// Returns the live list itself, so changes made through it change this tile and its
		// equality.
		return _modes;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_modes == null) ? 0 : _modes.hashCode());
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
		MultiModeTile other = (MultiModeTile) obj;
		if (_modes == null) {
			if (other._modes != null)
				return false;
		} else if (!_modes.equals(other._modes))
			return false;
		return true;
	}

	/**
	 * Linear scan that returns the first mode whose type equals the constant's name, for example
	 * "week" for week, or null when none match.
	 */
	public TileMode getMode(MoneyTileType tileType) {
		for (TileMode tileMode : _modes) {
			if (tileType.name().equals(tileMode.getType())) {
				return tileMode;
			}
		}

		return null;
	}

	/**
	 * Same first-match lookup as the money overload, keyed by bills tile constants; both overloads
	 * search the same list.
	 */
	public TileMode getMode(BillsTileType tileType) {
		for (TileMode tileMode : _modes) {
			if (tileType.name().equals(tileMode.getType())) {
				return tileMode;
			}
		}

		return null;
	}
}
