/*
 * Base class for the app's screens. It routes sub-activity results by result code, and most
 * handlers set the same code and finish, so a code travels back through every screen started for
 * result. Each pause stores a timestamp, and each resume asks for the passcode if the app reports
 * that enough time has elapsed. It also sends analytics page views and events, handles the shared
 * menu and home button, and provides navigation and intent helpers.
 */
package com.elrezo.check.activities;

import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.billpay.PIABillsPaymentSummaryActivity;
import com.elrezo.check.billpay.method.PIAConfigurePaymentMethodActivity;
import com.elrezo.check.data.accounts.AccountCredentialsActivity;
import com.elrezo.check.data.accounts.AccountsListActivity;
import com.elrezo.check.overview.OverviewActivity;
import com.elrezo.check.passcode.PasscodeActivity;
import com.elrezo.check.passcode.VerifyPasscodeActivity;
import com.elrezo.check.reports.PIAReportsMainBillpay;
import com.elrezo.check.security.SecurityWizardStep4Activity;

import java.util.Map;
import java.util.Set;

public abstract class PIAAbstractActivity extends AbstractActivity {
	
	public static final String LOG_TAG = "PIAAbstractActivity";
	
	public static final int SUB_ACTIVITY_APP = 6367;
	public static final int ADD_ACCOUNT_RESULT = 83;

	@Override
	protected Intent getAccountCredentialsCreationIntent(int institutionId,
			String institutionName) {
		return null;
	}
	
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		
		ClientLog.d(LOG_TAG, "doOnActivityResult " + getClass().getSimpleName() + " with resultCode=" + resultCode);
		// Dispatch looks only at resultCode, and the first match wins. Each default handler
		// re-sets the same code and finishes, so the previous screen dispatches it again. The
		// stack unwinds until a subclass overrides the handler.
		if (resultCode == SecurityWizardStep4Activity.WIZARD_COMPLETE)
			doWizardComplete(resultCode);
		else if (resultCode == PIABillsPaymentSummaryActivity.PAYMENT_COMPLETED)
			doPaymentCompleted(resultCode);
		else if (resultCode == PIAConfigurePaymentMethodActivity.PAYMENT_METHOD_EDITED)
			doPaymentMethodEdited(resultCode, data);
		else if (resultCode == AccountCredentialsActivity.RESULT_ACCOUNT_ADDED)
			doAccountAdded(resultCode, data);
		else if (resultCode == RESULT_COLLAPSE_TO_DASHBOARD)
			doCollapseToDashBoard(resultCode);			
		else
			super.doOnActivityResult(requestCode, resultCode, data);
	}
	
	protected void doPaymentBillerEdited(int resultCode, Intent data) {
		
		setResult(resultCode);
		finish();
	}

	protected void doAccountAdded(int resultCode, Intent data) {
		
		setResult(resultCode);
		finish();
	}

	protected void doPaymentMethodEdited(int resultCode, Intent data) {
		
		setResult(resultCode);
		finish();
	}

	protected void doPaymentCompleted(int resultCode) {
		
		setResult(resultCode);
		finish();
	}

	protected void doCollapseToDashBoard(int resultCode) {
		
		// OverviewActivity is where a collapse stops. Every other screen passes the code up and
		// closes.
		if (!(this instanceof OverviewActivity)) {
			setResult(resultCode);
			finish();
		}
	}

	protected void doBillVerify(int resultCode) {
		
		setResult(resultCode);
		finish();
	}

	protected void doWizardComplete(int resultCode) {
		
		setResult(resultCode);
		finish();
	}
	
	/**
	 * Each dimension is written onto the tracker before trackView, so the view hit carries those
	 * values. If pageId is empty, the dimensions are still set but no view is sent. Any exception
	 * is logged and swallowed, so analytics errors never break the screen.
	 */
	protected final void reportPageviewGoogle(Map<String, String> dimensions, String pageId) {
		
		try {
			Tracker easyTracker = EasyTracker.getTracker();
			if(dimensions != null){
				Set<String> keys = dimensions.keySet();
				for (String key : keys) {
					String value = dimensions.get(key);
					easyTracker.set(key, value);
				}
			}
			if(!TextUtils.isEmpty(pageId)){
				easyTracker.trackView(pageId);
			}else{
				ClientLog.w(LOG_TAG, "getScreenId() returned empty for class " + getClass().getSimpleName());
			}
		} catch (Exception e) {
			ClientLog.w(LOG_TAG, "Error!", e);
		}
	}
	
	@Override
	public final void reportPageviewGoogle(Map<String, String> dimensions){
		// This method is final, so subclasses choose the page id only through getScreenId.
		String pageId = getScreenId();
		reportPageviewGoogle(dimensions, pageId);
	}
	
	protected void doReportAddAccount() {
	}
	
	@Override
	protected int getPromotionViewIndex() {
		
		return 1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ClientLog.d(LOG_TAG, "onResume called for " + getClass().getSimpleName());
		// The timestamp refreshed in onPause feeds isTimeElapsed. After a long enough pause, any
		// screen resumed with a passcode set opens verification with request code 100.
		if ((getMyApplication().isTimeElapsed() && (PasscodeActivity.hasPasscode(this)))) {
			Intent intent = VerifyPasscodeActivity.getCreationIntent(PIAAbstractActivity.this, "Enter Passcode", true);
			startActivityForResult(intent, 100);
		}
	}
	
	@Override
	protected void doWhenNotConnected() {
		ClientLog.e(LOG_TAG, "doWhenNotAuthenticated called for " + getClass().getSimpleName());
		resumeApp(null);
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		ClientLog.d(LOG_TAG, " onPausedCalled called for" + getClass().getSimpleName());
		// Stamps every pause, including moves between the app's own screens. The elapsed-time
		// check therefore measures from the most recent pause.
		getMyApplication().setTimeStamp();
	}
	
	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}
	
	@Override
	protected CharSequence getAppName() {
		
		return "Check"+" Personal Finance";
	}
	
	/** 
	 * @return a concrete interupt or null for default interrupter
	 * see class Interupter.
	 */
	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}
	
	@Override
	protected boolean isScreenSupportPromotions() {
		
		return true;
	}
	
	@Override
	public boolean doOnCreateOptionsMenu(Menu menu) {
		
        ClientLog.d(LOG_TAG, "doOnCreateOptionsMenu started");
        try {
        	// An inflation failure is only logged. The method still returns true, so the menu is
        	// shown, possibly empty.
        	getSupportMenuInflater().inflate(R.menu.overview, menu);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {
		boolean done = true;
		// The action bar home item acts like Back. Every other id goes to the superclass, and its
		// return value is passed through.
		switch (item.getItemId()) {
		case android.R.id.home:
            onBackPressed();
            break;
			
		default:
			done = super.onOptionsItemSelected(item);
			break;
		}
		return done;
	}
	
	protected void showSettingsActivity() {
		try {
			ClientLog.d(LOG_TAG, "settings menu clicked");
			reportEventGoogle(getScreenId(),"Menu_Settings", "Menu", 0);
			Intent intent = PIASettingsActivity.getCreationIntent(this);
			startActivity(intent);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	protected void showAccountListActivity() {
		try {
			reportEventGoogle(getScreenId(), "Title-ThreeLines", "", 0);
			Intent intent = AccountsListActivity.getCreationIntent(PIAAbstractActivity.this,
					   "");
			startActivity(intent);
			// Must follow startActivity directly to replace the default transition with a fade.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}


	protected void showReportsMainBillpay(){
		try {
			reportEventGoogle(getScreenId(), "Title-PieChart", "", 0);
			LimitationsManager.getScreenStatus("billPay");
			
			Intent intent = PIAReportsMainBillpay.getCreationIntent(this);
			// Uses request code 0, so the result comes back through doOnActivityResult and its
			// result-code dispatch.
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	@Override
	public PIAApplication getMyApplication() {
		// Assumes the application class is PIAApplication. Any other class makes this cast throw
		// ClassCastException.
		return (PIAApplication)getApplication();
	}
	
	protected void createAdditionalMenuItems(Menu menu) {
	}
	
	/**
	 * Opens an url address in default browser
	 * 
	 * @param context
	 *            - any activity
	 * @param address
	 */
	public static void openWebPageInBrowser(AbstractActivity context,
			String address) {
		ClientLog.d(LOG_TAG, "Opening address " + address);
		// Uri.parse does no validation. If no app handles the URI, startActivity throws
		// ActivityNotFoundException to the caller.
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
		context.startActivity(webIntent);
	}

	/**
	 * Opens a call in the system telephone dialer
	 * 
	 * @param context
	 *            - any activity
	 * @param phoneNumber
	 */
	public static void startPhoneCall(AbstractActivity context,
			String phoneNumber) {
		ClientLog.d(LOG_TAG, "Starting phone call " + phoneNumber);
		// Keypad letters become digits, so "1-800-FLOWERS" becomes "tel:1-800-3569377".
		// ACTION_DIAL only prefills the dialer and does not place the call.
		String fullPhoneNumber = "tel:" + PhoneNumberUtils.convertKeypadLettersToDigits(phoneNumber);
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(fullPhoneNumber));
		context.startActivity(callIntent);
	}
	
	protected void initTextField(int viewId, String text){
		TextView view = (TextView) findViewById(viewId);
		if (view != null) {
			// Null or empty text leaves the view's current text unchanged and only logs a warning.
			if (!TextUtils.isEmpty(text))
				view.setText(text);
			else
			ClientLog.w(LOG_TAG, "initTextField called for empty text");
		} else {
		ClientLog.e(LOG_TAG, "initTextField called for null view");
		}
	}

}
