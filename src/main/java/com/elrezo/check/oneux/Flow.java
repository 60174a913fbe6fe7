package com.elrezo.check.oneux;

/**
 * Values identifying the different flow types supported by the application
 * e.g. Pay a bill, Track my money and bills
 * 
 *
 */
public enum Flow {

	/**
	 * Constant order fixes ordinal(); reordering changes any stored ordinal values.
	 */
	PAY_A_BILL, TRACK_MY_MONEY_AND_BILLS;
}
