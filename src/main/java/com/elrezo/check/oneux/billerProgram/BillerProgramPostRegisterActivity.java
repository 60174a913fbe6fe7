/*
 * Shows a waiting screen after registration in the biller program flow: the provider name, a
 * configuring label and a spinner. Once the user is logged in, it loads bills, then payment
 * methods, then marketing data, with each success starting the next load, and finally hands off to
 * a bill-pay interrupt and finishes. Three content observers run alongside: a registration failure
 * or login failure finishes the screen with a collapse result, and a login success retries the
 * load. Any load failure is reported, and it switches to the OneUX zip interrupt only while the
 * screen is in the foreground, which _showing tracks through onResume and onPause.
 */
package com.elrezo.check.oneux.billerProgram;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.CheckApplication;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.interrupt.builder.BillPayInterruptBuilder;
import com.elrezo.android.interrupt.builder.OneUXZipInterruptBuilder;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.data.payments.BillBean;
import com.elrezo.check.data.payments.PaymentMethodsBean;
import com.elrezo.check.marketing.MarketingDataBean;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.SubEvent;

import java.util.Arrays;
import java.util.List;

public class BillerProgramPostRegisterActivity extends PIAAbstractActivity implements Reportable {
	/**
	 * NAME also serves as the screen id and forms the failure event name,
	 * "A-SBillerProgramPostRegisterActivity-fail".
	 */
	private static final String NAME = "SBillerProgramPostRegisterActivity";

	private static final String CATEGORY = NAME;

	/**
	 * These extra keys must match between getCreationIntent and the getters that read the intent.
	 */
	private static final String PROVIDER_NAME = "PROVIDER_NAME";
	private static final String PROVIDER_ID = "PROVIDER_ID";
	/**
	 * True only between onResume and onPause, and it gates the fallback in showOneUXZip.
	 */
	private boolean _showing;
	private ContentObserver _loginFailObserver;
	private ContentObserver _loginObserver;
	private ContentObserver _registerFailureObserver;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The observers are registered before waitForProvider runs, so if the user is not yet
		// logged in, a later login success still starts the load.
		initRegisterFailObserver();
		initLoginFailObserver();
		initLoginObserver();

		setContentView(R.layout.bill_pay_new_s80_layout);
		TextView billerName = (TextView) findViewById(R.id.billpay_header_billerName);
		billerName.setText(getProviderName());
		
		BillsPayUtils.setAndAnimateGreenLabel(this, ReplacableText.BILLER_PROGRAM_CONFIGURING_YOUR_ACCOUNT.getText(), false, null);
		
		RelativeLayout view = (RelativeLayout) findViewById(R.id.billpay_header_fragmentItem);
		view.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(this);
		view.addView(progressBar);

		ClientLog.i("PIAAbstractActivity", "doOnCreate");
		waitForProvider();
	}

	private void initRegisterFailObserver() {
		_registerFailureObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				ClientLog.w("PIAAbstractActivity", "_registerFailureObserver called");
				// The caller receives RESULT_COLLAPSE_TO_REGISTER as this screen's result when a
				// registration failure is signalled.
				setResult(RESULT_COLLAPSE_TO_REGISTER);
				finish();
			}
		};
		getContentResolver().registerContentObserver(getMyApplication().getAddUserFailureUri(this), false, _registerFailureObserver);
	}

	private void initLoginFailObserver() {
		_loginFailObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				ClientLog.w("PIAAbstractActivity", "_loginFailObserver called");
				setResult(RESULT_COLLAPSE_TO_LOGIN);
				finish();
			}
		};
		getContentResolver().registerContentObserver(getMyApplication().getLoginFailureUri(this), false, _loginFailObserver);
	}

	private void initLoginObserver() {
		_loginObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				// Unregistering here makes the observer fire at most once before it retries the
				// load.
				getContentResolver().unregisterContentObserver(this);
				waitForProvider();
			}
		};
		getContentResolver().registerContentObserver(CheckApplication.getLoginSuccessUri(this), false, _loginObserver);
	}

	// Once logged in, loads bills, then payment methods, then marketing data before opening bill pay
	private void waitForProvider() {
		// When the user is not logged in this does nothing, and the login observer calls it again
		// on success.
		if (getLoginManagerInstance().isLoggedIn()) {
			// The login observer is dropped so a later login notification cannot start a second
			// load chain.
			getContentResolver().unregisterContentObserver(_loginObserver);
			// The activity is captured because inside the anonymous callers `this` refers to the
			// caller, not the activity.
			final BillerProgramPostRegisterActivity activity = this;
			
			// The callers are declared in reverse of the order they run: bills, then payment
			// methods, then marketing data. This is because each success handler refers to the
			// next caller.
			ServiceCaller<MarketingDataBean>  marketingCaller = new ServiceCaller<MarketingDataBean>() {

				@Override
				public void success(MarketingDataBean result) {
					String trackingID = getTrackingId();
					String providerId = getProviderId();
					
					// The bill-pay action is both stored under ON_OPEN_INTERRUPT and run
					// immediately.
					String action = new BillPayInterruptBuilder(trackingID,providerId,false).build();
					PIASettingsManager.setString(activity,"ON_OPEN_INTERRUPT" , action);
		        	new WebViewInteruptClient(activity).doInterupt(null, action);
		        	
		        	finish();
					// The slide-left animation is applied to the finish that comes just before it.
					overridePendingTransition(R.anim.push_left_in_activity, R.anim.push_left_out_activity);
				}

				@Override
				public void failure(Object data, String description) {
					showOneUXZip(description);
				}
			};
			
			
			
			ServiceCaller<PaymentMethodsBean>  paymentMethosCaller = new ServiceCaller<PaymentMethodsBean>() {

				@Override
				public void success(PaymentMethodsBean result) {
					DataProvider.getInstance(activity).getData(Urls.MARKETING_DATA, marketingCaller, true);
				}

				@Override
				public void failure(Object data, String description) {
					showOneUXZip(description);
				}
			};
			
			
			ServiceCaller<BillsBean>  serviceCaller = new ServiceCaller<BillsBean>() {

				@Override
				public void success(BillsBean result) {
					String id = getProviderId();
					// The chain continues only if the loaded bills contain an entry for this
					// provider id; otherwise it goes through this caller's own failure with "no
					// bean", reaching the same fallback.
					BillBean bean = result.getBean(id);
					if (bean != null){
						DataProvider.getInstance(activity).getData(Urls.PAYMENT_METHODS, paymentMethosCaller, true);
					}else{
						failure(null, "no bean");
					}
					
				}

				@Override
				public void failure(Object data, String description) {
					showOneUXZip(description);
				}
			};
			
			DataProvider.getInstance(this).getData(Urls.BILLS, serviceCaller, true);
		}
	}

	private void showOneUXZip(String description) {
		Event event = new Event("A-" + getBatchReportScreenName() + "-fail");
        event.addSubEventParam("description", description);
        Reporter.getInstance(this).reportEvent(event);
		// While paused, the failure is only reported: the screen stays open and no interrupt runs.
		if (_showing) {
			
			String trackingID = getTrackingId();
			String action = new OneUXZipInterruptBuilder(trackingID, true, true).build();
			// The zip action is stored under the same ON_OPEN_INTERRUPT key as the success path,
			// replacing any earlier value.
			PIASettingsManager.setString(this,"ON_OPEN_INTERRUPT" , action);
	    	new WebViewInteruptClient(this).doInterupt(null, action);
			finish();
		}
	}

	@Override
	protected void onPause() {
		_showing = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		_showing = true;
		super.onResume();
	}

	/**
	 * This intent carries the tracking id, provider name and provider id; the getters return null
	 * for any extra that was not put.
	 */
	public static Intent getCreationIntent(Context context, String trackingId, String providerName, String providerId) {
		Intent intent = new Intent(context, BillerProgramPostRegisterActivity.class);
		intent.putExtra("trackingID", trackingId);
		intent.putExtra(PROVIDER_NAME, providerName);
		intent.putExtra(PROVIDER_ID, providerId);
		return intent;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		// _loginObserver also unregisters itself in onChange and in waitForProvider; it is listed
		// so it is released if the screen ends before a login success arrives.
		return Arrays.asList(_registerFailureObserver, _loginFailObserver, _loginObserver);
	}

	@Override
	public void onBackPressed() {
		// Clears any action stored under ON_OPEN_INTERRUPT before leaving through back.
		PIASettingsManager.setString(this, "ON_OPEN_INTERRUPT", null);
		super.onBackPressed();
	}

	@Override
	public boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	private String getProviderId(){
		String providerId = getIntent().getStringExtra(PROVIDER_ID);
		return providerId;
	}

	private String getProviderName(){
		String providerName = getIntent().getStringExtra(PROVIDER_NAME);
		return providerName;
	}

	/**
	 * The "trackingID" key is written literally here and in getCreationIntent, so both must change
	 * together.
	 */
	private String getTrackingId() {
		String trackingID = getIntent().getStringExtra("trackingID");
		return trackingID;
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
		return "biller program";
	}
}
