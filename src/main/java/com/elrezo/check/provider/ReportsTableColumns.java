package com.elrezo.check.provider;

import android.provider.BaseColumns;

/**
 * the columns for the reports table in the sqlite db
 * 
 *
 */
public class ReportsTableColumns implements BaseColumns {

    // The report encrypted
    public static final String REPORT = "Report";

    // The time along with date the report created
    public static final String REPORT_TIME = "ReportTime";

}
