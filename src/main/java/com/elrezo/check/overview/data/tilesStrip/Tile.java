/*
 * Holds the display data for one tile in a strip: its type, variant, background, two text lines
 * that each have a no-data alternative, and an action string. Every field is set through a setter
 * after construction, so any of them may be null. configured() decides whether the tile has real
 * text in both primary lines. equals and hashCode compare every field, and the type doubles as the
 * key under which TilesStrip indexes the tile.
 */
package com.elrezo.check.overview.data.tilesStrip;

import android.text.TextUtils;

import com.elrezo.check.overview.data.Text;

import java.io.Serializable;

public class Tile  implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * TilesStrip reads this when the tile is added. Changing it afterwards leaves the strip's map
	 * entry under the old type.
	 */
	private TilesStripItemType _type;
	private String _variant;
	private String _background;
	private Text _firstLine;
	/**
	 * configured() ignores both no-data lines, so filling only these never makes a tile count as
	 * configured.
	 */
	private Text _firstLineNoData;
	private Text _secondLine;
	private Text _secondLineNoData;
	private String _action;
	
	public TilesStripItemType getType() {
		return _type;
	}
	public void setType(TilesStripItemType type) {
		_type = type;
	}
	public String getVariant() {
		return _variant;
	}
	public void setVariant(String variant) {
		_variant = variant;
	}
	public String getBackground() {
		return _background;
	}
	public void setBackground(String background) {
		_background = background;
	}
	public Text getFirstLine() {
		return _firstLine;
	}
	public void setFirstLine(Text firstLine) {
		_firstLine = firstLine;
	}
	public Text getFirstLineNoData() {
		return _firstLineNoData;
	}
	public void setFirstLineNoData(Text firstLineNoData) {
		_firstLineNoData = firstLineNoData;
	}
	public Text getSecondLine() {
		return _secondLine;
	}
	public void setSecondLine(Text secondLine) {
		_secondLine = secondLine;
	}
	public Text getSecondLineNoData() {
		return _secondLineNoData;
	}
	public void setSecondLineNoData(Text secondLineNoData) {
		_secondLineNoData = secondLineNoData;
	}
	public String getAction() {
		return _action;
	}
	public void setAction(String action) {
		_action = action;
	}
	
	/**
	 * True only when both primary lines exist and their text is non-empty. For example, first text
	 * "x" with a null second line gives false. Type, variant, background, action and the no-data
	 * lines play no part.
	 */
	public boolean configured() {
		return _firstLine != null && !TextUtils.isEmpty(_firstLine.getText()) &&
				_secondLine != null && !TextUtils.isEmpty(_secondLine.getText());
	}

	/**
	 * Mixes all eight instance fields in a fixed order with multiplier 31, counting null as 0, so
	 * it agrees with equals. Because every field has a setter, changing one alters the hash of a
	 * tile already held in a hashed collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_action == null) ? 0 : _action.hashCode());
		result = prime * result
				+ ((_background == null) ? 0 : _background.hashCode());
		result = prime * result
				+ ((_firstLine == null) ? 0 : _firstLine.hashCode());
		result = prime * result
				+ ((_firstLineNoData == null) ? 0 : _firstLineNoData.hashCode());
		result = prime * result + ((_type == null) ? 0 : _type.hashCode());
		result = prime * result
				+ ((_secondLine == null) ? 0 : _secondLine.hashCode());
		result = prime * result
				+ ((_secondLineNoData == null) ? 0 : _secondLineNoData.hashCode());
		result = prime * result
				+ ((_variant == null) ? 0 : _variant.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison keeps a base Tile from ever equalling a CreditGuard3Tile with the
		// same base fields, which keeps equality symmetric with the subclass.
		if (getClass() != obj.getClass())
			return false;
		Tile other = (Tile) obj;
		if (_action == null) {
			if (other._action != null)
				return false;
		} else if (!_action.equals(other._action))
			return false;
		if (_background == null) {
			if (other._background != null)
				return false;
		} else if (!_background.equals(other._background))
			return false;
		if (_firstLine == null) {
			if (other._firstLine != null)
				return false;
		} else if (!_firstLine.equals(other._firstLine))
			return false;
		if (_firstLineNoData == null) {
			if (other._firstLineNoData != null)
				return false;
		} else if (!_firstLineNoData.equals(other._firstLineNoData))
			return false;
		if (_type == null) {
			if (other._type != null)
				return false;
		} else if (!_type.equals(other._type))
			return false;
		if (_secondLine == null) {
			if (other._secondLine != null)
				return false;
		} else if (!_secondLine.equals(other._secondLine))
			return false;
		if (_secondLineNoData == null) {
			if (other._secondLineNoData != null)
				return false;
		} else if (!_secondLineNoData.equals(other._secondLineNoData))
			return false;
		if (_variant == null) {
			if (other._variant != null)
				return false;
		} else if (!_variant.equals(other._variant))
			return false;
		return true;
	}
}
