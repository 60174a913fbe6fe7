/*
 * Queues analytics reports for storage. AddReport wraps the work in a job handed to
 * JobRunnerService, then shortens the reporting service interval if the configured one is smaller.
 * The job checks the CheckReportsBatch limit and lets Sniffers adjust the data. It then adds a
 * timestamp, formats the map with the given parser, encrypts the line and inserts it with a
 * formatted time into the reports content provider.
 */
package com.elrezo.check.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.crypto.Crypto;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.receiver.ServicesStarterIntentReceiver;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.billpay.BillPayFragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Adds reports to reports database
 * 
 *
 */
public class ReportWriter {

    private static final String LOG_TAG = ReportWriter.class.getSimpleName();
    /**
     * Created once when the class loads and reused by every report job.
     */
    private static final Sniffers _sniffers = new Sniffers();

    /**
     * Adds a report to report collection
     *
     * @param context
     * @param reportData    - Collection of the data to be added
     * @param reportTime    - Time of report
     * @param reportParser  - Parsing of report data
     */
    public synchronized static void AddReport(final Context context, final LinkedHashMap<String, String> reportData, final Date reportTime, final ReportParserAbstract reportParser) {
        // The map is read and changed only when the job runs, so a caller that changes reportData
        // after this call can affect what is reported. The sniffers and the timestamp step also
        // write into it.
        Runnable jobRunner = new Runnable() {

            @Override
            public void run() {

                // A status of 0 drops the report silently, before any step changes the map.
                int status = LimitationsManager.getScreenStatus("CheckReportsBatch");
                if (status == 0) {
                    ClientLog.d(LOG_TAG, "Attempted to add report when CheckReportsBatch = 0", false);
                    return;
                }

                if (_sniffers != null) {
                    _sniffers.run(context, reportData);
                } else {
                    ClientLog.e(LOG_TAG, "AddReport sniffer == null");
                }

               // The timestamp is added after the sniffers, so no sniffer sees it, and before
               // parsing, so it appears in the line; an existing timestamp key is kept.
               ReportWriter.validateTimeStamp(reportData);
               String reportLine = reportParser.ParseReport(reportData);
                ClientLog.v(LOG_TAG, reportLine);

                String report = null;
                // Empty parser output or an encryption error leaves report null, and then nothing
                // is inserted.
                try {
                    if ((reportLine != null) && (reportLine.length() > 0)) {
                        Crypto crypto = Crypto.getInstance(context);
                        report = crypto.encrypt(reportLine);
                    }
                } catch (Exception e) {
                    ClientLog.e(LOG_TAG, "Error!", e, false);
                }

                if (!TextUtils.isEmpty(report)) {

                    try {

                        ContentValues contentValues = new ContentValues();

                        // The time is stored as text in the default locale's date-time format, not
                        // as epoch milliseconds.
                        String formattedReportTime = DateFormat.getDateTimeInstance().format(reportTime);

                        contentValues.put(ReportsTableColumns.REPORT, report);
                        contentValues.put(ReportsTableColumns.REPORT_TIME, formattedReportTime);

                        ContentResolver contentResolver = context.getContentResolver();
                        contentResolver.insert(ReportsContentProvider.REPORTS_CONTENT_URI, contentValues);
                    } catch (Exception e) {
                        ClientLog.e(LOG_TAG, "Error!", e, false);
                    }
                }
            }
        };
        JobRunnerService.getInstance(context).handleReportJob(jobRunner);

        // Settings hold seconds and the service uses milliseconds. A setting of 60 becomes 60000,
        // and a current interval of 300000 is replaced by 60000; a longer configured interval
        // never lengthens the current one.
        int newReportsInterval = PIASettingsManager.getReportsInterval(context) * 1000;
        int currReportsInterval = ServicesStarterIntentReceiver.getCurrentReportsInterval(context);

        if (currReportsInterval > newReportsInterval) {
            ServicesStarterIntentReceiver.startReportingService(context, newReportsInterval);
        }
    }

    /**
     * Only a missing timestamp key is filled in, and a null map is left alone.
     */
    private static void validateTimeStamp(LinkedHashMap<String, String> reportData) {

        if (reportData != null) {

            Set<String> keySet = reportData.keySet();

            if (keySet != null && !keySet.contains("timestamp")) {
                reportData.put("timestamp", BillPayFragment.getNow());
            }
        }
    }

}
