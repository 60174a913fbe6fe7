package com.elrezo.check.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elrezo.android.CheckApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractNotAuthenticatedActivity;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.user.Credentials;
import com.elrezo.android.interrupt.builder.BillerProgramPostRegisterInterruptBuilder;
import com.elrezo.android.interrupt.builder.OneUXZipInterruptBuilder;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.PIAReferrerReciever;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.WebViewInteruptClient;
import com.elrezo.check.oneux.OneUXVariant;
import com.elrezo.check.overview.OverviewActivity;

/**
 * The launcher and the bottom of every task. It shows nothing itself: saved credentials log in and
 * open the overview, otherwise sign-in opens, and sign-in and sign-up finish back here with their
 * choice. A sign-up that leaves a one-UX interrupt goes to that welcome first. The result codes
 * that collapse the app to login, sign-up or a fresh start end here.
 */
public class PIAFirstActivity extends PIAAbstractActivity {

	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_REGISTER = 3;
	private static final int REQUEST_OVERVIEW = 4;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		if (PIASettingsManager.isFirstAppOpen(this)) {
			SettingsManager.setLong(this, "FIRST_PIA_FIRST_OPEN_TIME", System.currentTimeMillis());
			PIASettingsManager.setFirstAppOpen(this, false);
		}
		PIAReferrerReciever.initAppsFlyer(this);
		if (savedInstanceState == null) {
			start(null);
		}
	}

	/**
	 * Credentials handed over by a switch of user replace the saved ones.
	 */
	private void start(Credentials credentials) {
		getLoginManagerInstance().saveCredentials(this, credentials);
		String[] savedCredentials = getLoginManagerInstance().loadCredentials(this, false);
		if (savedCredentials == null) {
			showLogin(null, null);
		} else {
			login(savedCredentials[0], savedCredentials[1]);
		}
	}

	private void login(final String username, String password) {
		showWaitDialog("Logging into your account");
		PIALoginActivity.doLogin(this, new ServiceCaller<String>() {

			@Override
			public void success(String data) {
				hideWaitDialog();
				getContentResolver().notifyChange(CheckApplication.getLoginSuccessUri(PIAFirstActivity.this), null);
				showOverview(false, true);
			}

			@Override
			public void failure(Object data, String description) {
				hideWaitDialog();
				if (isNeedToClearCredentials(data)) {
					getLoginManagerInstance().clearCredentials(PIAFirstActivity.this);
				}
				showLogin(description, username);
			}
		}, username, password, getVersionNumber(), getUserAgent(), SettingsManager.CONSTANTS.APP_ID);
	}

	private void showLogin(String errDescription, String userName) {
		startActivityForResult(PIALoginActivity.getCreationIntent(this, errDescription, userName, false, true), REQUEST_LOGIN);
	}

	private void showRegister() {
		startActivityForResult(PIARegistrationActivity.getCreationIntent(this, false, false, false, null, false, true), REQUEST_REGISTER);
	}

	private void showOverview(boolean isAfterRegister, boolean isAutoLogin) {
		startActivityForResult(OverviewActivity.getCreationIntent(this, isAfterRegister, null, null, false, false, isAutoLogin),
				REQUEST_OVERVIEW);
	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		String selection = data == null ? null : data.getStringExtra("PARAMETER_SELECTION");
		String onOpenInterrupt = PIASettingsManager.getOnOpenInterrupt(this);
		// Leaving the overview or backing out of sign-in or sign-up leaves the app.
		if (resultCode != RESULT_OK || requestCode == REQUEST_OVERVIEW) {
			finish();
		} else if ("register".equals(selection)) {
			showRegister();
		} else if (AbstractNotAuthenticatedActivity.SELECTION_LOGIN.equals(selection)) {
			showLogin(data.getStringExtra(AbstractNotAuthenticatedActivity.LOGIN_DESCRIPTION),
					data.getStringExtra(AbstractNotAuthenticatedActivity.LOGIN_USER_NAME));
		} else if (requestCode == REQUEST_REGISTER && !TextUtils.isEmpty(onOpenInterrupt)) {
			new WebViewInteruptClient(this).doInterupt(null, onOpenInterrupt);
		} else {
			showOverview(requestCode == REQUEST_REGISTER, false);
		}
	}

	/**
	 * A one-UX flow started here ends by closing all screens down to this one.
	 */
	@Override
	protected void doOnCloseAllActivities(int requestCode) {
		showOverview(false, false);
	}

	@Override
	protected void doCollapseToLogin() {
		showLogin(null, null);
	}

	@Override
	protected void doCollapseToRegister() {
		showRegister();
	}

	@Override
	protected void doOnResumeApp(Intent data) {
		start(data == null ? null : (Credentials) data.getSerializableExtra("CREDENTIALS_EXTRA"));
	}

	/**
	 * Stores the variant the server gave at sign-up, with the interrupt that opens its welcome:
	 * the biller program's screen, or else the ZIP welcome.
	 */
	public static void updateOneUxVariant(Activity activity, String variant, String trackingId) {
		PIASettingsManager.setOneUxVariables(activity, variant, trackingId);
		BillerProgramBean billerProgram = PIASettingsManager.getBillerProgramData(activity);
		String interrupt;
		if (OneUXVariant.VARIANT_BILLER_PROGRAM.equals(OneUXVariant.getByName(variant)) && billerProgram != null) {
			interrupt = new BillerProgramPostRegisterInterruptBuilder(trackingId, billerProgram.getProviderName(),
					billerProgram.getProviderId()).build();
		} else {
			interrupt = new OneUXZipInterruptBuilder(trackingId, true, true).build();
		}
		PIASettingsManager.setString(activity, PIASettingsManager.ON_OPEN_INTERRUPT, interrupt);
	}

	/**
	 * Only a login the server answered and refused clears the saved credentials. A failed
	 * connection (no reply) or a maintenance page keeps them.
	 */
	public static boolean isNeedToClearCredentials(Object failureData) {
		return failureData instanceof String && PlainXmlParser.getElementValue((String) failureData, "status") != null;
	}

	@Override
	public String getScreenId() {
		return "/Welcome";
	}
}
