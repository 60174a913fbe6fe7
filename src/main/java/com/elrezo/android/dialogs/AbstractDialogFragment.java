/*
 * Base dialog fragment that reports page-visit ("PV-") and page-exit ("PE-") events to its
 * AbstractActivity and hands the main lifecycle steps to subclasses. onCreate and onStart are
 * final: each runs the superclass step, logs, then calls the matching abstract doOn hook.
 * onCreateView is also final and simply delegates to doOnCreateView. Both show overloads report a
 * visit before showing, and both dismiss variants report an exit before dismissing. An event is
 * only sent when the subclass implements Reportable, opts in, and setAbstractActivity has been
 * given a non-null activity. The view helpers search under a root view that the caller passes in.
 */
package com.elrezo.android.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.reports.Events;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

/**
 * This is the standard dialog fragment for pia!
 * 
 */
public abstract class AbstractDialogFragment extends SherlockDialogFragment {
    private static final String LOG_TAG = "AbstractDialogFragment";

    /**
     * The abstract activity that represent the dialog - is it the parent
     * activity
     */
    private AbstractActivity _abstractActivity = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientLog.d(LOG_TAG, "onCreate started " + this.getClass().getSimpleName());
		// The subclass hook runs after super.onCreate, so the fragment's own restore work is
		// already done when subclass setup starts.
		doOnCreate(savedInstanceState);
    }

    protected abstract void doOnCreate(Bundle savedInstanceState);

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
	// super.onCreateView is never called, so whatever the subclass returns becomes the fragment's
	// view.
	return doOnCreateView(inflater, container, savedInstanceState);
	
    }

    protected abstract View doOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public final void onStart() {
	super.onStart();
	ClientLog.d(LOG_TAG, "onStart started " + this.getClass().getSimpleName());
	doOnStart();
    }

    protected abstract void doOnStart();

    @Override
    public void dismiss() {
	// The exit event is sent before the dismissal itself, while the fragment and its activity
	// reference are still in place.
	reportEvent("PE-");
	super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
	reportEvent("PE-");
	super.dismissAllowingStateLoss();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
	reportEvent("PV-");
	ClientLog.i(LOG_TAG, "show called for " + this.getClass().getSimpleName());
	// Unlike the FragmentManager overload, any exception here reaches the caller; the return value
	// is the id from committing the transaction.
	return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
	reportEvent("PV-");
	ClientLog.i(LOG_TAG, "show called for " + this.getClass().getSimpleName());
	// Any exception from showing is logged and swallowed, and the visit event has already been
	// sent by then.
	try {
	super.show(manager, tag);

	} catch (Exception e) {
	    ClientLog.e(LOG_TAG, "Error!", e);
	}
    }

    /**
     * Builds an insertion-ordered map: "event" is the prefix plus the screen name (for example
     * "PV-" with "S138" gives "PV-S138"), then "timestamp", then optional sub-events and tracking
     * id. It returns without reporting when the class is not Reportable, when
     * shouldReportPageStates is false, or when no activity has been set.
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

		// TextUtils.isEmpty is true for both null and "", so neither adds a tracking id entry.
		if (!TextUtils.isEmpty(trackingId)) {
		    reportables.put(Events.TRACKING_ID, trackingId);
		}

		activity.reportBillsPay(reportables);
	    }
	}
    }

    /**
     * v is the root to search, usually the view built in doOnCreateView; an id that is not found
     * is ignored. GONE also frees the view's layout space.
     */
    protected void hideView(View v, int id) {
	View view = v.findViewById(id);
	if (view != null) {
	    view.setVisibility(View.GONE);
	}
    }

    protected void showView(View v, int id) {
	View view = v.findViewById(id);
	if (view != null) {
	    view.setVisibility(View.VISIBLE);
	}
    }

    /**
     * INVISIBLE hides the view but keeps its space in the layout, unlike hideView.
     */
    protected void transparentView(View v, int id) {
	View view = v.findViewById(id);
	if (view != null) {
	    view.setVisibility(View.INVISIBLE);
	}
    }

    /**
     * The string is parsed as HTML; if parsing or setting throws, the view is cleared to "" rather
     * than left with stale text.
     */
    protected void setText(View v, int textViewId, String text) {

	final TextView tv = (TextView) v.findViewById(textViewId);
	if (tv == null) {
	    ClientLog.e(LOG_TAG, "error! findViewById returned null for given textViewId");
	} else {
	    try {
		tv.setText(Html.fromHtml(text));
	    } catch (Exception ex) {
		tv.setText("");
		ClientLog.e(LOG_TAG, "error!", ex);
	    }
	}

    }

    protected void setOnClick(View v, int viewId, android.view.View.OnClickListener onClick) {
	View view = v.findViewById(viewId);
	if (view != null) {
	    view.setOnClickListener(onClick);
	} else {
	    ClientLog.e(LOG_TAG, "error! findViewById returned null for given textViewId");
	}
    }

    /**
     * 
     * @return fragment subclass
     */
    public Fragment getFragment() {
	return this;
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
	// reportEvent does nothing while this is null, so it must be set before show or dismiss for
	// events to be sent.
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
