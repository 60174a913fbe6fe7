/*
 * Runs a fixed chain of hooks over each report's key-value map before it is written, adjusting the
 * tracking id and the stored ONE_UX_TRACKING setting. The constructor fixes the order. The
 * replacer runs first, so a report whose event clears the setting still gets the stored id, and
 * the clearing sniffer then affects only later reports.
 */
package com.elrezo.check.provider;

import android.content.Context;
import android.text.TextUtils;

import com.elrezo.android.ClientLog;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.reports.Event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Container for data sniffers
 * 
 */
public class Sniffers {

    interface Sniffer {
        void run(Context context, LinkedHashMap<String, String> reportData);
    }

    private ArrayList<Sniffer> _sniffers = null;
    private static final String LOG_TAG = "Sniffers";

    /**
     * Ctor
     */
    public Sniffers() {
        _sniffers = new ArrayList<Sniffer>();
        _sniffers.add(new ReplaceTrackingInEventSniffer());
        _sniffers.add(new ManageTrackingStateSniffer());
    }

    public void run(Context context, LinkedHashMap<String, String> reportData) {
        // Each sniffer's exception is caught and logged, so the remaining sniffers still run.
        for (Sniffer sniffer : _sniffers) {
            try {
                sniffer.run(context, reportData);
            } catch (Exception e) {
                String snifferDescription = "sniffer == null";
                if (sniffer != null) {
                    snifferDescription = "Error in " + sniffer.getClass().getSimpleName();
                }
                ClientLog.e(LOG_TAG, snifferDescription, e);
            }
        }
    }

    /**
     * True only when a stored id exists and the current id does not begin with push- or glx- in
     * any letter case. With stored "abc", a current "PUSH-7" gives false, while "web-7" or null
     * gives true.
     */
    public static boolean shouldReplaceTracking(String currTrackingId, String oneUxtrackingId) {
        boolean deployTracking = false;
        if(!TextUtils.isEmpty(oneUxtrackingId)) {

            boolean isPushTracking = currTrackingId != null && currTrackingId.toLowerCase(Locale.US).startsWith("push-");
            boolean isGLXTracking = currTrackingId != null && currTrackingId.toLowerCase(Locale.US).startsWith("glx-");
            if (!isPushTracking && !isGLXTracking) {
                deployTracking = true;
            }
        }
        return deployTracking;
    }

    private static class ManageTrackingStateSniffer implements Sniffer {
        @Override
        public void run(Context context, LinkedHashMap<String, String> reportData) {
            String event = Event.getEventName(reportData);
            // These three events clear the stored id, so later reports keep their own tracking id
            // until the setting is written again.
            if ("PV-S90".equals(event) ||
                    "PV-S94".equals(event) ||
                    "PV-S91".equals(event)) {
                PIASettingsManager.setString(context, "ONE_UX_TRACKING", null);
            }
        }
    }

    private static class ReplaceTrackingInEventSniffer implements Sniffer {
        @Override
        public void run(Context context, LinkedHashMap<String, String> reportData) {
            String oneUxtrackingId = PIASettingsManager.getString(context, "ONE_UX_TRACKING");
            String currTrackingId = Event.getTrackingId(reportData);

            boolean shouldReplaceTracking = shouldReplaceTracking(currTrackingId, oneUxtrackingId);

            // Ids that start with i-, in any letter case, also keep their own value, on top of the
            // push- and glx- exclusions.
            boolean isITracking = currTrackingId != null && currTrackingId.toLowerCase(Locale.US).startsWith("i-");
            if(shouldReplaceTracking & !isITracking) {
                Event.replaceTrackingId(reportData, oneUxtrackingId);
            }
        }
    }
}
