/*
 * Runs a selection-driven reminder flow. A selection fragment lists the bills, and choosing one
 * pushes a link-or-reminder fragment for that bill; finishing that fragment pops back to the list.
 * When the selection fragment finishes with no bill chosen (the next button, or a failed bill
 * fetch), all funnel activities close. No bill index is tracked here, so -1 is passed where the
 * fragment expects one. Fragments this activity does not expect, in finish or back, are logged and
 * reported as errors and cause no navigation.
 */
package com.elrezo.check.oneux.zip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.billers.LinkBillerOrSetReminderFragment;
import com.elrezo.check.billpay.billers.VerifyBillerClassificationFragment;
import com.elrezo.check.billpay.billers.VerifyBillerSecurityQuestionFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.SubEvent;

public class ZipReminderFragmentsOption2Activity extends
		PIAAbstractActivity implements Reportable{

	private static final String LOG_TAG = ZipReminderFragmentsOption2Activity.class.getSimpleName();

	public static String CURRENT_BILL_NUMBER = "CURRENT_BILL_NUMBER";
	private static final String NAME = "S391ZipReminders";
	private static final String CATEGORY = "S391ZipReminders";
	private static final String SET_RESTORE_POINT_ENABLED_EXTRA = "SET_RESTORE_POINT_ENABLED_EXTRA";

	public static Intent getCreationIntent(Context context, String trackingID, int currentBillNumber){
		Intent intent = new Intent(context, ZipReminderFragmentsOption2Activity.class);
		intent.putExtra("trackingID", trackingID);
		intent.putExtra(CURRENT_BILL_NUMBER, currentBillNumber);
		return intent;
	}
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.one_ux_wizard_zip_reminder_fragments_layout);

		// The flow always opens on the selection list.
		AbstractFragment fragment = new ZipReminderSelectionFragment();
		fragment.setArguments(ZipReminderSelectionFragment.getCreationIntent(this, getTrackingId()));
		addFirstFragment(fragment);
		
		super.doOnCreate(savedInstanceState);
	}
	
	@Override
	protected int getFragmentId() {
		return R.id.one_ux_wizard_zip_reminder_fragments_container;
	}
	
	@Override
	public void finishFragment(AbstractFragment currFragment) {
		if (currFragment instanceof ZipReminderSelectionFragment){
			// Null when the user pressed next or the bills fetch failed; either way the user
			// leaves the funnel.
			BillBean billBean = ((ZipReminderSelectionFragment) currFragment).getSelectedBillBean();
			if (billBean != null){
				// -1 as the index because bills here are chosen directly, not walked by position.
				Bundle intent = LinkBillerOrSetReminderFragment.getCreationIntent(this, billBean, true, -1, true);
				LinkBillerOrSetReminderFragment fragment = new LinkBillerOrSetReminderFragment();
				fragment.setArguments(intent);
				startFragment(fragment);
			} else{
				goToBillsList();
			}
		} else if (currFragment instanceof LinkBillerOrSetReminderFragment){
			// Finishing the linking step returns to the selection list.
			popFragment(1, false);
		} else{
			// Reported twice: as a named event carrying the fragment's simple name, and as an
			// analytics event under NAME.
			ClientLog
					.e(LOG_TAG,	"fragment unhandled");
			Reporter
					.getInstance(this)
					.reportEvent(
							new Event(
									"A-S391ZipReminders-finish-UnhandledFragmentError")
									.addSubEventParam(
											"currentFragment",
											currFragment
													.getSimpleName()));
			Reporter
					.getInstance(this)
					.reportEvent(
							(new AnalyticsEvent(NAME,
									"UnhandledFragmentError")));
			
		}
		
		
	}
	
	/**
	 * Clears the funnel flag and closes all activities. Unlike goToOverview in the option 1
	 * activity, it leaves ON_OPEN_INTERRUPT as it is.
	 */
	public void goToBillsList(){
		PIASettingsManager.setInOneUXFunnel(this, false);
		setResult(RESULT_CLOSE_ALL_ACTIVITIES);
		doOnCloseAllActivities(-1);
	}
	
	private String getTrackingId(){
		String trackingID = getIntent().getStringExtra("trackingID");
		return trackingID;
	}
	
    protected boolean isSetRestorePointEnabled() {
        boolean isSetRestorePointEnabled = getIntent().getBooleanExtra(SET_RESTORE_POINT_ENABLED_EXTRA, true);
        return isSetRestorePointEnabled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {

        AbstractFragment fragment = getCurrentFragment();
        // Back on the list exits the app; on the linking or verification fragments it pops one
        // level; any other fragment is only logged and reported.
        if (fragment instanceof ZipReminderSelectionFragment){
        	closeApplication();
        } else if (fragment instanceof LinkBillerOrSetReminderFragment || fragment instanceof VerifyBillerClassificationFragment 
        		|| fragment instanceof VerifyBillerSecurityQuestionFragment){
        	popFragment(1, false);
        } else{
			ClientLog
					.e(LOG_TAG,	"fragment un handled");
			Reporter
					.getInstance(this)
					.reportEvent(
							new Event(
									"A-S391ZipReminders-onBack-UnhandledFragmentError")
									.addSubEventParam(
											"currentFragment",
											fragment
													.getSimpleName()));
			Reporter
					.getInstance(this)
					.reportEvent(
							(new AnalyticsEvent(NAME,
									"UnhandledFragmentError")));
        }
    }
    
    @Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}
    
    @Override
    protected boolean isHomeButtonEnabled() {
        return false;
    }

	@Override
	public String getBatchReportScreenName() {
		return NAME;
	}

	@Override
	public boolean shouldReportPageStates() {
		return true;
	}

	@Override
	public String getBatchReportTrackingId() {
		return getTrackingId();
	}

	@Override
	public SubEvent getBatchReportSubEvents() {
		return null;
	}

	@Override
	public String getScreenId() {
		return CATEGORY;
	}

	@Override
	public boolean isShownOnLandMine() {
		return false;
	}
}
