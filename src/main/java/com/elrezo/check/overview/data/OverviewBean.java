/*
 * Root object that the overview XML parser fills. It holds the interrupt text, a money tile, a
 * bills tile and the tiles strip. The three containers are created eagerly and have no setters, so
 * code fills them through their getters. Equality and hash code cover all four fields.
 */
package com.elrezo.check.overview.data;

import com.elrezo.check.overview.data.tilesStrip.TilesStrip;

import java.io.Serializable;

/**
 * Main XML bean.
 * 
 */
public class OverviewBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _interrupt;

	/**
	 * Never replaced after construction, so every getMoneyTile call hands out this same instance.
	 */
	private MultiModeTile _moneyTile = new MultiModeTile();
	private MultiModeTile _billsTile = new MultiModeTile();
	private TilesStrip _tilesStrip = new TilesStrip();

	/**
	 * Null until an interrupt element has been parsed.
	 */
	public String getInterrupt() {
		return _interrupt;
	}

	public void setInterrupt(String interrupt) {
		_interrupt = interrupt;
	}

	public MultiModeTile getMoneyTile() {
		return _moneyTile;
	}

	public MultiModeTile getBillsTile() {
		return _billsTile;
	}

	public TilesStrip getTilesStrip() {
		return _tilesStrip;
	}

	/**
	 * Mixes the four fields in a fixed order with factor 31; a null field contributes 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((_billsTile == null) ? 0 : _billsTile.hashCode());
		result = prime * result
				+ ((_interrupt == null) ? 0 : _interrupt.hashCode());
		result = prime * result
				+ ((_moneyTile == null) ? 0 : _moneyTile.hashCode());
		result = prime * result
				+ ((_tilesStrip == null) ? 0 : _tilesStrip.hashCode());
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
		OverviewBean other = (OverviewBean) obj;
		if (_billsTile == null) {
			if (other._billsTile != null)
				return false;
		} else if (!_billsTile.equals(other._billsTile))
			return false;
		if (_interrupt == null) {
			if (other._interrupt != null)
				return false;
		} else if (!_interrupt.equals(other._interrupt))
			return false;
		if (_moneyTile == null) {
			if (other._moneyTile != null)
				return false;
		} else if (!_moneyTile.equals(other._moneyTile))
			return false;
		if (_tilesStrip == null) {
			if (other._tilesStrip != null)
				return false;
		} else if (!_tilesStrip.equals(other._tilesStrip))
			return false;
		return true;
	}
}
