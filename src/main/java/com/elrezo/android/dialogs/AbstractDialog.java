package com.elrezo.android.dialogs;

import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.util.Stopper;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

/**
 * Base dialog that reports page visit and exit events and measures how long
 * it was shown.
 * 
 */
public abstract class AbstractDialog extends Dialog {

	private static final String LOG_TAG = "AbstractDialog";

	/**
	 * The abstract activity that represent the dialog - is it the parent
	 * activity
	 */
	private AbstractActivity _abstractActivity = null;
	private Stopper _stopper;

	/**
	 * A constructor of the abstract dialog.
	 * 
	 * @param abstractActivity
	 *            the abstract activity that represent the dialog - is it the
	 *            parent activity
	 */
	public AbstractDialog(AbstractActivity abstractActivity) {
		super(abstractActivity);
		setAbstractActivity(abstractActivity);
	}

	/**
	 * A constructor of the abstract dialog.
	 * 
	 * @param abstractActivity
	 *            the abstract activity that represent the dialog - is it the
	 *            parent activity
	 * @param theme
	 *            the theme we want the dialog to get
	 */
	public AbstractDialog(AbstractActivity abstractActivity, int theme) {
		super(abstractActivity, theme);
		setAbstractActivity(abstractActivity);
	}

	@Override
	public void dismiss() {
		// The exit event is sent before super.dismiss(), so it goes out even if dismissing throws,
		// and also when dismiss() is called without a prior show().
		reportEvent("PE-");
		try {
			super.dismiss();
			// _stopper is only created in show(). Dismissing a dialog that was never shown skips
			// the timing log.
			if (_stopper != null) {
				ClientLog.w(LOG_TAG, " " + ((_stopper != null) ? _stopper.elapsedTime() : "null stopper") + " ms");
				// Example of the key: "Dialog-" plus the activity's simple name, "-", then this
				// class's simple name, such as "Dialog-SomeActivity-FileCabinetEnabledDialog".
				final String key = "Dialog-" + getAbstractActivity().getClass().getSimpleName() + "-"
						+ this.getClass().getSimpleName();
				ClientLog.perf(key, _stopper.elapsedTime(), key, false);
			}
		} catch (Exception e) {
			// Failures while dismissing or logging are logged and swallowed, so callers of
			// dismiss() never see an exception.
			ClientLog.e(LOG_TAG, "Error in dismiss", e);
		}
	}

	@Override
	public void show() {
		// The visit event is reported and the stopper started before super.show(). A show that
		// throws still counts as a visit.
		reportEvent("PV-");
		_stopper = new Stopper().start();
		ClientLog.i(LOG_TAG, "show called for " + this.getClass().getSimpleName());
		try {
			super.show();

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error in show", e);
		}
	}

	/**
	 * Only subclasses that implement Reportable report anything. Nothing is sent when
	 * shouldReportPageStates() is false or no activity is set. The event value is the prefix plus
	 * the screen name, e.g. "PV-S138". Sub events and the tracking id are added only when
	 * non-empty. LinkedHashMap keeps the keys in insertion order.
	 */
	protected void reportEvent(String eventPrefix) {

		if (this instanceof Reportable) {

			final Reportable reportable = (Reportable) this;

			final LinkedHashMap<String, String> reportables = new LinkedHashMap<String, String>();

			AbstractActivity activity = getAbstractActivity();

			if (reportable.shouldReportPageStates() && activity != null) {

				reportables.put("event", eventPrefix + reportable.getBatchReportScreenName());

				reportables.put("timestamp", BillPayFragment.getNow());

				SubEvent subEvents = reportable.getBatchReportSubEvents();

				if (subEvents != null && !subEvents.isEmpty()) {
					reportables.put(Events.SUBEVENT, subEvents.toString());
				}

				final String trackingId = reportable.getBatchReportTrackingId();

				if (!TextUtils.isEmpty(trackingId)) {
					reportables.put(Events.TRACKING_ID, trackingId);
				}

				activity.reportBillsPay(reportables);
			}
		}
	}

	/**
	 * A missing id is silently ignored. GONE also frees the view's layout space.
	 */
	protected void hideView(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	protected void showView(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * INVISIBLE hides the view but keeps its layout space, unlike hideView.
	 */
	protected void transparentView(int id) {
		View v = findViewById(id);
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Convenience function to set the dialog's text of a given TextView. This
	 * Method converts an html string to its corresponding spanned object. If
	 * the conversion fails the text is set to an empty string.
	 * 
	 * @param textViewId
	 *            the relevant textView id
	 * @param text
	 *            the given serialized text
	 * @see Html
	 * @see TextView
	 */
	protected void setText(int textViewId, String text) {

		final TextView tv = (TextView) findViewById(textViewId);
		if (tv == null) {
			ClientLog.e(LOG_TAG, "error! findViewById returned null for given textViewId in "
					+ this.getClass().getSimpleName());
		} else {
			try {
				tv.setText(Html.fromHtml(text));
			} catch (Exception ex) {
				tv.setText("");
				ClientLog.e(LOG_TAG, "error!", ex);
			}
		}

	}

	/**
	 * Convenience function to set the onclick event for a view
	 * 
	 * @param viewId
	 * @param onClick
	 */
	protected void setOnClick(int viewId, android.view.View.OnClickListener onClick) {
		// A missing view only logs an error; no listener is set and no exception is raised.
		View v = findViewById(viewId);
		if (v != null) {
			v.setOnClickListener(onClick);
		} else {
			ClientLog.e(LOG_TAG, "error! findViewById returned null for given textViewId");
		}
	}

	/**
	 * activity setter. Use this method to set the current dialog's abstract
	 * activity
	 * 
	 * @param abstractActivity
	 *            the abstract activity that represent the dialog - is it the
	 *            parent activity
	 * @see AbstractActivity
	 */
	public void setAbstractActivity(AbstractActivity abstractActivity) {
		this._abstractActivity = abstractActivity;
	}

	/**
	 * activity getter. Use this method to get the current dialog's abstract
	 * activity
	 * 
	 * @return the abstract activity that represent the dialog
	 * @see AbstractActivity
	 */
	public AbstractActivity getAbstractActivity() {
		return _abstractActivity;
	}

}
