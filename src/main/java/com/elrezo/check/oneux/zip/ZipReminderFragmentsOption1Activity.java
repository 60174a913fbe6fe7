/*
 * Walks the user through the cached bills one at a time. For each bill that is a payee or scanned
 * and has no due date, it shows a link-or-reminder fragment. The bills are sorted by first line,
 * and _currentBillNumber indexes that sorted list; it moves past each bill handled, so the next
 * search resumes after it. The flow starts at the welcome fragment when the intent carries no bill
 * number, or goes straight to a given index. Each finished fragment triggers the next search, and
 * when none is left the whole funnel closes, clearing the on-open interrupt that each step stored
 * in settings.
 */
package com.elrezo.check.oneux.zip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.android.interrupt.builder.OneUXZipRemindersInterruptBuilder;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.billers.LinkBillerOrSetReminderFragment;
import com.elrezo.check.billpay.billers.VerifyBillerClassificationFragment;
import com.elrezo.check.billpay.billers.VerifyBillerSecurityQuestionFragment;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.reports.SubEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ZipReminderFragmentsOption1Activity extends PIAAbstractActivity implements Reportable{

	private static final String LOG_TAG = ZipReminderFragmentsOption1Activity.class.getSimpleName();

	/**
	 * Index into the sorted bill list of the next bill to examine; after a fragment is shown it
	 * points one past that fragment's bill. It holds -1 while the welcome screen is up.
	 */
	private int _currentBillNumber;
	public static String CURRENT_BILL_NUMBER = "CURRENT_BILL_NUMBER";
	private static final String NAME = "S391ZipReminders";
	private static final String CATEGORY = "S391ZipReminders";
	private static final String SET_RESTORE_POINT_ENABLED_EXTRA = "SET_RESTORE_POINT_ENABLED_EXTRA";

	/**
	 * A negative currentBillNumber opens the welcome screen; zero or more resumes the walk from
	 * that sorted index.
	 */
	public static Intent getCreationIntent(Context context, String trackingID, int currentBillNumber){
		Intent intent = new Intent(context, ZipReminderFragmentsOption1Activity.class);
		intent.putExtra("trackingID", trackingID);
		intent.putExtra(CURRENT_BILL_NUMBER, currentBillNumber);
		return intent;
	}
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.one_ux_wizard_zip_reminder_fragments_layout);
		ClientLog.i(LOG_TAG, "doOnCreate");

		// getCurrentBillNumber yields -1 when the extra is absent, which selects the welcome
		// branch.
		_currentBillNumber = getCurrentBillNumber();
		if (_currentBillNumber < 0){ // no bill number given: start with the welcome screen
			AbstractFragment fragment = new ZipReminderWelcomeFragment();
			fragment.setArguments(ZipReminderWelcomeFragment.getCreationIntent(this, getTrackingId()));
			addFirstFragment(fragment);
		} else{
			LinkBillerOrSetReminderFragment fragment = getNextFragment();
			if (fragment != null){
				addFirstFragment(fragment);
				// Incremented after the fragment is added so the next getNextFragment call starts
				// after the bill just shown instead of returning it again.
				_currentBillNumber ++;
			} else{
				// No eligible bill remains from the given index, so the funnel closes without
				// showing anything.
				goToOverview();
			}
		}

		super.doOnCreate(savedInstanceState);
	}
	
	@Override
	protected int getFragmentId() {
		return R.id.one_ux_wizard_zip_reminder_fragments_container;
	}
	
	@Override
	public void finishFragment(AbstractFragment currFragment) {
		// The welcome path leaves the index at -1. Resetting it to 0 starts the walk at the first
		// sorted bill; otherwise getNextFragment would call billBeans.get(-1), which throws.
		if (getCurrentFragment() instanceof ZipReminderWelcomeFragment ){
			_currentBillNumber = 0;
		}
		LinkBillerOrSetReminderFragment fragment = getNextFragment();
		if (fragment != null){
			startFragment(fragment);
			// Built before the increment, so the stored interrupt carries the index of the bill
			// now on screen.
			String onOpenInterrupt =new OneUXZipRemindersInterruptBuilder(getTrackingId(), _currentBillNumber, true).build();
			PIASettingsManager.setString(this, "ON_OPEN_INTERRUPT", onOpenInterrupt);
			_currentBillNumber ++;
		} else{
			goToOverview();
		}
	}
	
	/**
	 * Clears the stored interrupt and the funnel flag, then closes every activity with
	 * RESULT_CLOSE_ALL_ACTIVITIES.
	 */
	public void goToOverview(){
		PIASettingsManager.setString(this,
				"ON_OPEN_INTERRUPT", null);
		PIASettingsManager.setInOneUXFunnel(this, false);
		setResult(RESULT_CLOSE_ALL_ACTIVITIES);
		doOnCloseAllActivities(-1);
	}

	/**
	 * Returns a fragment for the first eligible bill at or after _currentBillNumber and leaves the
	 * field on that bill's index. It returns null when no bills are cached or the list runs out,
	 * with the field then at the list size.
	 */
	public LinkBillerOrSetReminderFragment getNextFragment(){
		BillsBean billsBean = ((BillsBean) DataProvider.getInstance(this).getCachedData(Urls.BILLS));
		if (billsBean != null){
			// Copies the cached list so sorting does not reorder the cached bean's own list.
			List<BillBean> billBeans = new ArrayList<BillBean>(billsBean.getBillsList());
			Comparator<BillBean> comp = new Comparator<BillBean>() {

				@Override
				public int compare(BillBean billBean1, BillBean billBean2) {
					// The index is reused across calls, so every call must sort the same way.
					// Example: "Gas", "Water", "Electric" sort to Electric, Gas, Water, and index
					// 1 then means Gas.
					return billBean1.getFirstLine().compareTo(billBean2.getFirstLine());
				}
			};
			Collections.sort(billBeans, comp);
			if (_currentBillNumber < billBeans.size()){
				while (_currentBillNumber < billBeans.size()){
					BillBean billBean = billBeans.get(_currentBillNumber);
					// Trace starting at 1 over [A payee no date, B neither payee nor scanned, C
					// scanned with date, D payee no date]: B is skipped here, C is skipped below
					// for its date, and D is returned at index 3. The caller then moves the index
					// to 4.
					if (!billBean.isPayee() && !billBean.isScanned()){
						_currentBillNumber ++; //move to the next one
						continue;
					}
					if (billBean.getDueDateAsDate() == null){
						Bundle intent = LinkBillerOrSetReminderFragment.getCreationIntent(this, billBean, true, _currentBillNumber, true);
						LinkBillerOrSetReminderFragment fragment = new LinkBillerOrSetReminderFragment();
						fragment.setArguments(intent);
						return fragment;
					}
					_currentBillNumber ++; //move to the next one
				}
			}
		}
		return null;
	}
	
	private String getTrackingId(){
		String trackingID = getIntent().getStringExtra("trackingID");
		return trackingID;
	}
	
	private int getCurrentBillNumber(){
		int currentBillNumber = getIntent().getIntExtra(CURRENT_BILL_NUMBER, -1);
		return currentBillNumber;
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
        // From a verification fragment, back steps one fragment back; anywhere else it exits the
        // application.
        if (fragment instanceof VerifyBillerClassificationFragment || fragment instanceof VerifyBillerSecurityQuestionFragment){
        	popFragment(1, false);
        } else{
        	closeApplication();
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
	public String getMixPanelSource() {
		return "onboarding";
	}

	@Override
	public boolean isShownOnLandMine() {
		return false;
	}
}
