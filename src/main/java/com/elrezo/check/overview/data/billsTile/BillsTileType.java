/*
 * Bills tile mode names; getByName returns the matching constant, or null instead of throwing.
 */
package com.elrezo.check.overview.data.billsTile;

/**
 * Indication of tile type.
 * 
 */
public enum BillsTileType {
	empty, all, week;

	public static BillsTileType getByName(String name) {
		for (BillsTileType billsTileType : BillsTileType.values()) {
			if (billsTileType.name().equals(name))
				return billsTileType;
		}

		return null;
	}
}
