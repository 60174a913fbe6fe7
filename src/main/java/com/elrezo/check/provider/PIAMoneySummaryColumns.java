package com.elrezo.check.provider;

import android.provider.BaseColumns;

/**
 * the columns for the money summary table in the sqlite db
 * 
 */
public class PIAMoneySummaryColumns implements BaseColumns {

}
