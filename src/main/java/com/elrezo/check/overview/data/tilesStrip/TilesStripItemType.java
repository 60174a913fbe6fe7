/*
 * Enumerates six tile kinds; each serves as a TilesStrip lookup key.
 */
package com.elrezo.check.overview.data.tilesStrip;

public enum TilesStripItemType {
	
	creditCards,
	segmentedOffers,
	creditGuard1,
	creditGuard2,
	creditGuard3,
	cashRewards

}
