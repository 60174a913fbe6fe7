package com.elrezo.check.provider;

import java.util.LinkedHashMap;

/**
 * Gets a collection of key-values and builds a string out of it for reporting
 * 
 *
 */
public abstract class ReportParserAbstract {

    /**
     * Map order is preserved, so pairs come out in insertion order.
     */
    public abstract String ParseReport(LinkedHashMap<String, String> reportData);

}
