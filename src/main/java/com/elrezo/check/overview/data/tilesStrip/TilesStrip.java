/*
 * Keeps tiles in an ordered list alongside an EnumMap that indexes them by type, plus a swipe
 * flag. addTile writes to both structures and clear empties both, so they stay in step. Iteration,
 * size and getTiles follow insertion order, while getTile and hasTile go through the map.
 * configured() judges the strip as a whole.
 */
package com.elrezo.check.overview.data.tilesStrip;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TilesStrip implements Iterable<Tile>, Serializable{

	private static final long serialVersionUID = 2L;
	private List<Tile> _tiles;
	private EnumMap<TilesStripItemType, Tile> _tilesMap;
	private boolean _swipeEnabled;

	public TilesStrip() {
		_tiles = new LinkedList<Tile>();
		_tilesMap = new EnumMap<TilesStripItemType, Tile>(TilesStripItemType.class);
	}

	public boolean isSwipeEnabled() {
		return _swipeEnabled;
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		_swipeEnabled = swipeEnabled;
	}

	/**
	 * The tile must be non-null and have a non-null type, because EnumMap rejects null keys. A
	 * second tile of the same type is appended to the list but replaces the map entry, so
	 * iteration shows both while getTile returns the later one.
	 */
	public void addTile(Tile tile) {
		_tiles.add(tile);
		_tilesMap.put(tile.getType(), tile);
	}

	/**
	 * Returns the backing list itself. Adding or removing through it leaves the type map
	 * unchanged.
	 */
	public List<Tile> getTiles() {
		return _tiles;
	}

	@Override
	public Iterator<Tile> iterator() {
		return _tiles.iterator();
	}

	public Tile getTile(TilesStripItemType type) {
		return _tilesMap.get(type);
	}

	public int size() {
		return _tiles.size();
	}

	/**
	 * Needs at least two tiles, and every one of them must be configured. An empty strip or one
	 * holding a single configured tile gives false, and one unconfigured tile among five also
	 * gives false.
	 */
	public boolean configured() {
		boolean configured = size() >= 2;
		for (Tile tile: _tiles) {
			configured &= tile.configured();
		}
		return configured;
	}

	public boolean hasTile(TilesStripItemType type) {
		return _tilesMap.containsKey(type);
	}
	
	public void clear() {
		_tiles.clear();
		_tilesMap.clear();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the hash values Boolean uses for true and false.
		result = prime * result + (_swipeEnabled ? 1231 : 1237);
		result = prime * result + ((_tiles == null) ? 0 : _tiles.hashCode());
		result = prime * result
				+ ((_tilesMap == null) ? 0 : _tilesMap.hashCode());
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
		TilesStrip other = (TilesStrip) obj;
		if (_swipeEnabled != other._swipeEnabled)
			return false;
		if (_tiles == null) {
			if (other._tiles != null)
				return false;
		} else if (!_tiles.equals(other._tiles))
			return false;
		if (_tilesMap == null) {
			if (other._tilesMap != null)
				return false;
		} else if (!_tilesMap.equals(other._tilesMap))
			return false;
		return true;
	}
}
