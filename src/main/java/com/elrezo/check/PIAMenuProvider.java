/*
 * Holds a log tag and the integer IDs of the settings, refresh and about menu items.
 */
package com.elrezo.check;

public class PIAMenuProvider {
	
	public static final String LOG_TAG = "TTMenuProvider";
	
	public static final int MENU_ITEM_SETTINGS = 11;
	public static final int MENU_ITEM_REFRESH = 66;
	public static final int MENU_ITEM_ABOUT = 77;

}
