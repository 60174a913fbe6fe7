package com.elrezo.check.provider;

import android.provider.BaseColumns;

/**
 * the columns for the xmls table in the sqlite db
 * 
 */
public class PIAXMLTableColumns implements BaseColumns {
  
  public static final String ELEMENT_XML = "xml";
  public static final String ELEMENT_URL = "url";
  public static final String DEFAULT_SORT_ORDER = "modified DESC";
  /**
   * Positions follow the xmls table's create order.
   */
  public static final int COLUMN_XML_INDEX = 2;
  public static final int COLUMN_URL_INDEX = 1;

}
