/*
 * Abstract base for the credit score screens. Subclasses supply a tracking ID, a reporting name
 * and the validate-and-continue step. The base class reports "PV-" plus the reporting name on
 * resume and "PE-" plus it on pause through CreditScoreUtils.report. It runs the validation step
 * when Enter is released in a field, keeps the soft keyboard hidden, turns off promotions, and
 * reads cached marketing data to pick the free or paid title.
 */
package com.elrezo.check.creditscore;

import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.marketing.MarketingDataBean;

public abstract class CreditScoreAbstractActivity extends PIAAbstractActivity
		implements View.OnKeyListener {
	
	public static final String TITLE_TEXT = "Credit Guard";
	public static final String CREDIT_GUARD_MONTHLY_FEE = "credit_guard_monthly_fee";
	
	private static final String LOG_TAG = CreditScoreAbstractActivity.class
			.getSimpleName();
	private static final String FREE_TITLE_TEXT = "Free Credit Score";

	/**
	 * isFreeTest is normally the result of isFreeCreditGuardTest.
	 */
	protected String getTitleText(boolean isFreeTest) {
		return isFreeTest ? FREE_TITLE_TEXT  : TITLE_TEXT;
	}
	
	protected abstract String getTrackingID();

	protected abstract void validateAndStartNextActivity();
	
	protected abstract String getReportingName();
	
	

	/**
	 * Only the release of Enter runs validation and returns true; every other key event, including
	 * the press of Enter, returns false and is not consumed.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean doneAction = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// The keyboard is hidden before validation, so it is already gone when validation
			// shows an error or opens the next screen.
			ViewUtil.hideKeyboard(this, v);
			validateAndStartNextActivity();
			doneAction = true;
		}
		return doneAction;
	}

	/**
	 * viewID must refer to a TextView or the cast fails; the view is made visible and then given
	 * the message.
	 */
	protected void showError(int viewID, String message) {

		((TextView) findViewById(viewID)).setVisibility(View.VISIBLE);
		((TextView) findViewById(viewID)).setText(message);
	}

	/**
	 * Every event from these screens carries the subclass's tracking ID.
	 */
	protected void report(String eventName) {
		CreditScoreUtils.report(eventName, getTrackingID(), this);
	}

	/**
	 * True only when the limitations status of "shortIDIQActivation" equals STATUS_ACTIVE; the
	 * result is logged on each call.
	 */
	protected boolean isShortFlowEnabled() {
		boolean res = LimitationsManager
				.getScreenStatus("shortIDIQActivation") == LimitationsManager.STATUS_ACTIVE;
		ClientLog.d(LOG_TAG, "isShortFlowEnabled = " + String.valueOf(res));
		return res;
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * The page-view event is sent before super.onResume, and soft input is forced hidden on every
	 * resume; for example, reporting name "S514" sends "PV-S514".
	 */
	@Override
	protected void onResume() {
		report("PV-" + getReportingName());
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}

	@Override
	protected void onPause() {
		report("PE-" + getReportingName());
		super.onPause();
	}

	/**
	 * Uses the marketing bean cached under Urls.MARKETING_DATA, and a null bean counts as not a
	 * free test.
	 */
	protected boolean isFreeCreditGuardTest() {
		final MarketingDataBean marketingDataBean = (MarketingDataBean) DataProvider.getInstance(this).getCachedData(
				Urls.MARKETING_DATA);
		return marketingDataBean != null && marketingDataBean.isFreeCreditGuard();
	}

}
