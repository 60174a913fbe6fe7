/*
 * Shows the first screen of the onboarding wizard, choosing its layout, theme and texts from the
 * OneUX variant that PIASettingsManager reports. Variant A also gets a login link, and any variant
 * B refreshes marketing data when the screen is created. On create, the screen fetches the bills
 * list; if it is empty and restore points are enabled, it stores an anonymous biller search as the
 * interrupt to run on the next app open (variant A only). The Next button routes to a provider,
 * payee or credit card screen by variant. Login (request 1) and registration (request 3) results
 * can hand the user back and forth between those two screens.
 */
package com.elrezo.check.oneux.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Reportable;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.constants.Urls;
import com.elrezo.android.interrupt.builder.OneUXWizardInterruptBuilder;
import com.elrezo.android.interrupt.builder.StartAnonymousBillerSearchInterruptBuilder;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.DataProvider;
import com.elrezo.applicationContextSingeltons.Reporter;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.activities.PIAAbstractActivity;
import com.elrezo.check.activities.PIALoginActivity;
import com.elrezo.check.activities.PIARegistrationActivity;
import com.elrezo.check.billpay.BillsBean;
import com.elrezo.check.billpay.payee.PayeeCategory;
import com.elrezo.check.data.accounts.PayeeSearchActivity;
import com.elrezo.check.oneux.Flow;
import com.elrezo.check.oneux.OneUXVariant;
import com.elrezo.check.reports.AnalyticsEvent;
import com.elrezo.check.reports.Event;
import com.elrezo.check.reports.SubEvent;

import java.util.LinkedHashMap;

/**
 * The Reportable overrides below tie analytics to the "/1ux/Welcome" category, the "S390" batch
 * name and the tracking id from the launching intent.
 */
public class WelcomeActivity extends PIAAbstractActivity implements Reportable {
	/**
	 * Extra key read by isSetRestorePointEnabled; getCreationIntent sets it.
	 */
	public static final String SET_RESTORE_POINT_ENABLED_EXTRA = "SET_RESTORE_POINT_ENABLED_EXTRA";
	private static final String LOG_TAG = WelcomeActivity.class.getSimpleName(); 
	private static final String CATEGORY = "/1ux/Welcome";
	private static final String NAME = "S390";
	
	/**
	 * Android applies a theme only to views inflated after setTheme, so the no-title theme for B6
	 * has to be set before setContentView runs.
	 */
	@Override
	protected void doBeforeOnCreate(Bundle savedInstanceState) {
		if (OneUXVariant.VARIANT_B6.equals(PIASettingsManager.getOneUXVariant(this))) {
			setTheme(R.style.AppThemeNoTitle);
		}
	}
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		if(OneUXVariant.VARIANT_A.equals(PIASettingsManager.getOneUXVariant(this))){
			setContentView(R.layout.one_ux_pay_before_registration_welcome_layout);
			initLoginLink();
		}else if(OneUXVariant.VARIANT_B6.equals(PIASettingsManager.getOneUXVariant(this))){
			setContentView(R.layout.one_ux_free_credit_card_welcome_layout);
		}else{
			setContentView(R.layout.one_ux_wizard_welcome_layout);
		}
		
		// Only B variants refresh the marketing data URI here, so it is fresh for the screens they
		// open next.
		if(PIASettingsManager.getOneUXVariant(this).isOfVariantB()) {
			DataProvider.getInstance(this).refreshData(PIASettingsManager.XML_URIs.MARKETING_DATA_URI);			
		}
		
		// The non-B6 branch looks up the one_ux_wizard_welcome_* ids, so the variant A layout must
		// contain them as well as its login link views.
		if(OneUXVariant.VARIANT_B6.equals(PIASettingsManager.getOneUXVariant(this))){
			((TextView)findViewById(R.id.one_ux_free_cc_welcome_message_text)).setText(ReplacableText.FREE_CC_MESSAGE.getText());
			((TextView)findViewById(R.id.one_ux_free_cc_welcome_middle_text)).setText(ReplacableText.FREE_CC_FREE_ANNOUNCEMENT.getText());
			((TextView)findViewById(R.id.one_ux_free_cc_welcome_tip_text)).setText(ReplacableText.FREE_CC_TIP.getText());
			((TextView)findViewById(R.id.one_ux_free_cc_welcome_next_button)).setText(ReplacableText.NEXT.getText());
			((TextView)findViewById(R.id.one_ux_free_cc_welcome_disclaimer_text)).setText(ReplacableText.FREE_CC_DISCLAIMER.getText());
		}else{
			setTitle(ReplacableText.WELCOME.getText());
			((TextView)findViewById(R.id.one_ux_wizard_welcome_first_text)).setText(ReplacableText.GET_REMINDERS_WHEN_BILLS_ARE_DUE.getText());
			((TextView)findViewById(R.id.one_ux_wizard_welcome_second_text)).setText(ReplacableText.CHECK_DOES_THE_WORK_FOR_YOU.getText());
			((TextView)findViewById(R.id.one_ux_wizard_welcome_next_button)).setText(ReplacableText.NEXT.getText());
		}
		
		// Runs asynchronously; the restore point is written only when the call succeeds with an
		// empty bill list, and a failure is just logged.
		DataProvider.getInstance(this).getData(Urls.BILLS,  new ServiceCaller<BillsBean>() {
			public void success(final BillsBean billsBean) {
				if (billsBean.isEmpty()) {
					final String interrupt = new StartAnonymousBillerSearchInterruptBuilder(null, true, PayeeCategory.ALL.name(), false).build();
					// setRestorePointForOneUXVariantA also checks the variant, so for non-A users
					// nothing is stored even when this flag is true.
					if (isSetRestorePointEnabled()) {
						setRestorePointForOneUXVariantA(interrupt);
					}
				}
			}
			public void failure(Object errObject, String errDescription) {
				ClientLog.e(LOG_TAG, "could not get bills list");
			}
		});
		
		super.doOnCreate(savedInstanceState);
	}
	
	
	/**
	 * Reached only for variant A, whose layout holds the back-to-login views.
	 */
	protected void initLoginLink() {
		findViewById(R.id.one_ux_wizard_welcome_back_to_login_layout).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Reporter.getInstance(WelcomeActivity.this).reportEvent(new Event("A-S390-LoginLink", getTrackingId()));
				Reporter.getInstance(WelcomeActivity.this).reportEvent(new AnalyticsEvent(CATEGORY, "LoginLink"));
				// The wizard interrupt is stored before login opens, so a user who leaves during
				// login resumes in the wizard on the next app open.
				setRestorePointForOneUXVariantA(new OneUXWizardInterruptBuilder(getBatchReportTrackingId(), true, true).build());
				showLoginScreen(null, null, Flow.TRACK_MY_MONEY_AND_BILLS);
			}
		});
		((TextView)findViewById(R.id.one_ux_wizard_welcome_back_to_login_left_text)).setText(ReplacableText.ALREADY_HAVE_AN_ACCOUNT.getText());
		((TextView)findViewById(R.id.one_ux_wizard_welcome_back_to_login_right_text)).setText(ReplacableText.LOG_IN.getText());
	}

	/**
	 * Routing is checked in order: any B variant first, then A, then E; any other variant gets an
	 * error toast and no navigation.
	 */
	public void nextButtonOnClick(View v) {
		Intent intent;
		final String trackingId = getTrackingId();
		final OneUXVariant variant = PIASettingsManager.getOneUXVariant(this);
		if (variant.isOfVariantB()) {
			intent = ChooseProviderActivity.getCreationIntent(this, trackingId, false);
			startActivityForResult(intent, 0);			
		} else if (OneUXVariant.VARIANT_A.equals(variant)) {
			intent = PayeeSearchActivity.getCreationIntent(this, trackingId, PayeeCategory.ALL, false);
			startActivityForResult(intent, 0);
		} else if (OneUXVariant.VARIANT_E.equals(variant)) {
			intent = ChooseCreditCardActivity.getCreationIntent(this, trackingId, false);
			startActivityForResult(intent, 0);
		} else {
			ClientLog.e(LOG_TAG, "Unexpected 1ux variant");
			Toast.makeText(this, ReplacableText.WE_ARE_CURRENTLY_EXPERIENCING_SOME_DIFFICULTIES_WITH_COMPLETING_THIS_ACTION_PLEASE_TRY_AGAIN_LATER.getText(), Toast.LENGTH_SHORT).show();
		}
		// These events are reported on every click, including the unexpected-variant case.
		Reporter.getInstance(this).reportEvent(new Event("A-S390-Next", getTrackingId()));
		Reporter.getInstance(this).reportEvent(new AnalyticsEvent(CATEGORY, "Next"));
	}

	/**
	 * Returns null when the activity was started without the "trackingID" extra.
	 */
	private String getTrackingId() {
		final String trackingId = getIntent().getStringExtra("trackingID");
		return trackingId;
	}
	
	/**
	 * Sets the three extras read by getTrackingId, onBackPressed and isSetRestorePointEnabled.
	 */
	public static Intent getCreationIntent(Context context, String trackingId, boolean closeAppOnBack, boolean setRestorePointEnabled) {
		Intent intent;
		intent = new Intent(context, WelcomeActivity.class);
		intent.putExtra("trackingID", trackingId);
		intent.putExtra("CLOSE_APP_ON_BACK_PARAM", closeAppOnBack);
		intent.putExtra(SET_RESTORE_POINT_ENABLED_EXTRA, setRestorePointEnabled);
		return intent;
	}
	
	/**
	 * Stores the interrupt that runs on the next app open, for users of variant A only.
	 */
	protected void setRestorePointForOneUXVariantA(String interrupt) {
		if (OneUXVariant.VARIANT_A.equals(PIASettingsManager.getOneUXVariant(this))) {
			PIASettingsManager.setString(this, PIASettingsManager.ON_OPEN_INTERRUPT, interrupt);
		}
	}

	/**
	 * Defaults to true, so an intent without this extra still allows restore points.
	 */
	protected boolean isSetRestorePointEnabled() {
		return getIntent().getBooleanExtra(SET_RESTORE_POINT_ENABLED_EXTRA, true);
	}
	
	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * A login result with selection "register" opens registration, and a registration result with
	 * selection "login" reopens login with the description and user name it returned.
	 * Non-cancelled results are required in both cases.
	 */
	@Override
	public void doOnActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// request code 1 is the login screen, 3 is the registration screen
		if ((resultCode != RESULT_CANCELED) && (requestCode == 1) && ("register".equals(getSelectionFromIntent(data)))) {
			showRegister();
		} else if ((resultCode != RESULT_CANCELED) && (requestCode == 3) && ("login".equals(getSelectionFromIntent(data)))) {
			ClientLog.d(LOG_TAG, "user clicked login from signup screen");
			// data is non-null here: getSelectionFromIntent returns "" for a null intent, and that
			// cannot equal "login".
			final String loginDesc = data.getStringExtra("loginDesc");
			final String loginUserName = data.getStringExtra("LOGIN_USER_NAME");
			showLoginScreen(loginDesc, loginUserName, Flow.TRACK_MY_MONEY_AND_BILLS);
		}
		
		// The base class handles every result, including the two cases handled above.
		super.doOnActivityResult(requestCode, resultCode, data);
	}
	
	protected void showRegister() {
		final Intent intent = PIARegistrationActivity.getCreationIntent(this, false, false, false, getBatchReportTrackingId(), true, false);
		startActivityForResult(intent, 3);		
	}
	
	protected void showLoginScreen(final String errDescription, final String loginUserName, final Flow flow) {
		final Intent intent = PIALoginActivity.getCreationIntent(this, errDescription, loginUserName, true, false);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Never returns null; a null intent or a missing "PARAMETER_SELECTION" extra gives "", so
	 * equals checks on the result need no null guard.
	 */
	private String getSelectionFromIntent(final Intent data) {
		String selection = null;
		if (data != null) {
			selection = data.getStringExtra("PARAMETER_SELECTION");
		}
		
		if (selection == null) {
			selection = "";
		}
		return selection;
	}

	/**
	 * When the launcher asked for it through CLOSE_APP_ON_BACK_PARAM, back closes the whole
	 * application instead of just this screen.
	 */
	@Override
	public void onBackPressed() {
		final Boolean closeAppOnBack = getIntent().getBooleanExtra("CLOSE_APP_ON_BACK_PARAM", false);
		if ((closeAppOnBack != null) && closeAppOnBack) {
			closeApplication();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public String getScreenId() {
		return CATEGORY;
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
	public LinkedHashMap<String, String> getExtraProperties() {
		return null;
	}
	
	
}
