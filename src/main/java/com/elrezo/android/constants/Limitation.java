/*
 * Declares two named limitation flags, HideGoodFundsPopup and refreshAll.
 */
package com.elrezo.android.constants;

public enum Limitation {
	HideGoodFundsPopup, refreshAll
}
