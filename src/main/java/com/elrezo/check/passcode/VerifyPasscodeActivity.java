/*
 * Shows a four-digit passcode entry screen and checks the typed code against a reference passcode.
 * The reference comes from the "KEY_PASSCODE" extra put by the first getCreationIntent overload.
 * When that extra is absent, as with the second overload, it is the encrypted value saved in
 * settings, decrypted with HTMLsProvider. On a match the activity returns result code 1 with the
 * entered passcode under "KEY_PASSCODE" and finishes; otherwise it shows the error view and stays
 * open. passCodeWorks is a static self-test of the encrypt, store, read-back and decrypt chain.
 */
package com.elrezo.check.passcode;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.PIASettingsManager;

/**
 *
 * Activity in charge of checking the verifying you (as a user) entered the passcode you wanted.
 * You should send the passcode in the intent to that activity.
 *
 */
public class VerifyPasscodeActivity extends PasscodeActivity {
	
	private static final String LOG_TAG = "VerifyPasscodeActivity";
	/**
	 * Intent extra keys: getCreationIntent writes them and showUI, getCustomTitleFromIntent and
	 * shouldCloseOnBack read them, so both sides must use these same constants.
	 */
	private static final String KEY_PASSCODE_TITLE = "KEY_PASSCODE_TITLE";
	private static final String KEY_PASSCODE_CUSTOM_TITLE = "KEY_PASSCODE_CUSTOM_TITLE";
	private static final String SHOULD_CLOSE_APP_ON_BACK = "shouldCloseOnBack";
	
	@Override
	protected int getContentView(){
		return R.layout.passcode_verify;
	}
	
	/**
	 * The layout must be set before any findViewById call. Each of the four digit fields gets its
	 * own listener and watcher from the base class's getOnKeyListener and getTextWatcher. The
	 * passcode_title view keeps its layout text unless a KEY_PASSCODE_TITLE extra was passed.
	 */
	@Override
	protected void showUI() {
		ClientLog.d(LOG_TAG, "showUI started");
		setContentView(getContentView());
		
		// get the passcode customized title from the intent
		setTitle(getCustomTitleFromIntent());
		
		_digit1 = (EditText) findViewById(R.id.verifyDigit1);
		_digit2 = (EditText) findViewById(R.id.verifyDigit2);
		_digit3 = (EditText) findViewById(R.id.verifyDigit3);
		_digit4 = (EditText) findViewById(R.id.verifyDigit4);
		
		_digit1.setOnKeyListener(getOnKeyListener());
		_digit2.setOnKeyListener(getOnKeyListener());
		_digit3.setOnKeyListener(getOnKeyListener());
		_digit4.setOnKeyListener(getOnKeyListener());
		
		_digit1.addTextChangedListener(getTextWatcher());
		_digit2.addTextChangedListener(getTextWatcher());
		_digit3.addTextChangedListener(getTextWatcher());
		_digit4.addTextChangedListener(getTextWatcher());
		
		ViewUtil.showKeyboard2(this);
		
		String title = getIntent().getExtras().getString(KEY_PASSCODE_TITLE);
		if(title != null){
			TextView titleView = (TextView)findViewById(R.id.passcode_title);
			titleView.setText(title);
		}
	}
	
	@Override
	public boolean isShownOnLandMine() {
		return false;
	}

	/**
	 * Returns true after asking the activity to finish with the result, and false after revealing
	 * the error view. Focus moves to the boxes layout before the keyboard is hidden from the first
	 * digit field.
	 */
	@Override
	protected boolean onUserFilledPasscode(String passcode) 
	{
		boolean isFilledPasscodeRight = false;
		
		String toComparePasscode = getToComparePasscode();
		
		if(passcode.equals(toComparePasscode) || (toComparePasscode == null)){
			ClientLog.d(LOG_TAG, "user passcode checks out");
			findViewById(R.id.boxesLayout).requestFocus();
			ViewUtil.hideKeyboard(this, _digit1);
			Intent intent = new Intent();
			intent.putExtra("KEY_PASSCODE", passcode);
			setResult(1,intent);
			finish();
			
			isFilledPasscodeRight = true;
			
		}
		else{
			ClientLog.e(LOG_TAG, "user passcode is wrong");
			View errorView = findViewById(R.id.error);
			errorView.setVisibility(View.VISIBLE);			
		}
		
		return isFilledPasscodeRight;
	}
	
	/**
	 * A missing extra reads as false, so back then only closes this screen.
	 */
	private Boolean shouldCloseOnBack(){
		return getIntent().getBooleanExtra(SHOULD_CLOSE_APP_ON_BACK, false);
	}
	
	/**
	 * When the creation intent asked for it, observers of the close-app URI are notified before
	 * the normal back handling runs.
	 */
	@Override 
	public void onBackPressed(){		
		if(shouldCloseOnBack()){
			getContentResolver().notifyChange(PIASettingsManager.XML_URIs.CLOSE_APP_URI, null);
		}
		super.onBackPressed();
	}	
	
	/**
	 * The intent extra takes priority; otherwise the value saved in settings under the same key
	 * name is decrypted. If decryption throws, the exception is swallowed and null is returned.
	 */
	private String getToComparePasscode(){
		String toComparePasscode = getIntent().getExtras().getString("KEY_PASSCODE");
		
		if(toComparePasscode == null){
			//We did not get passcode from the intent so we use the one we saved for this app in settings
			String toCompareEncriptedPasscode = SettingsManager.getString(this, "KEY_PASSCODE");
			
			String possibleToCompareDecriptedPasscode = null;
			
			try {
				possibleToCompareDecriptedPasscode = HTMLsProvider.decript(this, toCompareEncriptedPasscode);
			} catch (Exception e) {
				// no need to do anything
				//If we are here somthing went wrong and the user will need to reset his passcode
			}
			
			toComparePasscode = possibleToCompareDecriptedPasscode;
		}
		
		return toComparePasscode;
	}
	
	/**
	 * Builds an intent for checking a known passcode, for example one just chosen. title replaces
	 * the passcode_title text and customTitle becomes the window title.
	 */
	public static Intent getCreationIntent(Context context, String passcodeToVerify, 
			String title, String customTitle) 
	{
		ClientLog.d(LOG_TAG, "getCreationIntent from " + context);
		Intent intent = new Intent(context, VerifyPasscodeActivity.class);
		intent.putExtra("KEY_PASSCODE", passcodeToVerify);
		intent.putExtra(KEY_PASSCODE_TITLE, title);
		intent.putExtra(KEY_PASSCODE_CUSTOM_TITLE, customTitle);
		
		return intent;
	}
	
	/**
	 * Builds an intent with no KEY_PASSCODE extra, so the check runs against the passcode saved in
	 * settings.
	 */
	public static Intent getCreationIntent(Context context, 
			String customTitle, Boolean shouldCloseOnBack){
		ClientLog.d(LOG_TAG, "getCreationIntent from " + context);
		Intent intent = new Intent(context, VerifyPasscodeActivity.class);
		intent.putExtra(KEY_PASSCODE_CUSTOM_TITLE, customTitle);
		intent.putExtra(SHOULD_CLOSE_APP_ON_BACK, shouldCloseOnBack);
		
		return intent;
	}
	
	/**
	 * Falls back to "Set Passcode" when no custom title was passed, for example when the second
	 * creation intent is given null.
	 */
	private String getCustomTitleFromIntent(){
		String result = getIntent().getStringExtra(KEY_PASSCODE_CUSTOM_TITLE);
		if(null == result){
			result = "Set Passcode";
		}
		
		return result;
	}
	
	/**
	 * This screen offers no settings, account or web-view navigation, so these hooks return null.
	 */
	@Override
	protected Intent getSettingsIntent(){
		return null;
	}
	
	/**
	 * Encrypts a fixed sample, stores it under a test settings key, reads it back and decrypts it.
	 * Any exception leaves the returned string null, so the method returns false instead of
	 * throwing. It returns true only when the round trip gives back the exact sample.
	 */
	public static boolean passCodeWorks(AbstractActivity context){
		String stringToTest = "123abc!@#";
		String stringToTestEncripted = null;
		String stringToTestEncriptedReturned = null;
		String stringToTestReturned = null;
		
		try {
			stringToTestEncripted = HTMLsProvider.encript(context, stringToTest);
			SettingsManager.setString(context, "TEST_ENCRIPTION_AND_SETTINGS", stringToTestEncripted);
			stringToTestEncriptedReturned = SettingsManager.getString(
					context, "TEST_ENCRIPTION_AND_SETTINGS");
			stringToTestReturned = HTMLsProvider.decript(
					context, stringToTestEncriptedReturned);
		} catch (Exception e) {
			// no need to do anything
			//If we are here somthing went wrong and the user will need to reset his passcode
		}
		
		return stringToTest.equals(stringToTestReturned);
	}
	
	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID,
			String providerName) {
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}
	
	@Override
	public String getScreenId() {
		return "/VerifyPasscodeActivity";
	}
}
