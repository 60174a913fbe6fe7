package com.elrezo.check.provider;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gets a collection of key-values and builds a delimited string out of it for reporting
 * Note: for each pair concatenates the key and the url-encoded value
 * 
 *
 */
public class ReportParser extends ReportParserAbstract {

    private static String pairDelimiter = "=";
    private static String beetwenPairDelimiter = ";";

    /* (non-Javadoc)
     * @see com.elrezo.check.provider.ReportParserAbstract#ParseReport(java.util.LinkedHashMap)
     */
    @Override
    public String ParseReport(LinkedHashMap<String, String> reportData) {

        // Produces key=value pairs joined by ";", with only values URL-encoded. For example {a:"x
        // y", b:"1"} gives "a=x+y;b=1", and an empty map gives "".
        StringBuilder parsedReport = new StringBuilder();

        Boolean firstRun = true;
        String key;
        String value;
        String encodedValue;
        for (Map.Entry<String, String> report : reportData.entrySet()) {

            if (!firstRun) {
                parsedReport.append(beetwenPairDelimiter);
            }

            key = report.getKey();
            parsedReport.append(key);
            parsedReport.append(pairDelimiter);

            value = report.getValue();
            encodedValue = "";

            // A null value makes encode throw, so it is written as an empty string while its key
            // stays.
            try {
                encodedValue = URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {
                //nothing to be done
            }

            parsedReport.append(encodedValue);

            if (firstRun) {
                firstRun = false;
            }
        }

        return parsedReport.toString();

    }

}
