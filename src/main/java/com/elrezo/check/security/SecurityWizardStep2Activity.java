/*
 * Runs the passcode step of a security setup wizard, which either creates a four-digit passcode or
 * removes an existing one. The "screenMode" extra selects the mode: wizard mode, or settings mode
 * outside the wizard. doOnCreate sets the screen id and calls showUI. onUserFilledPasscode then
 * receives each full entry. A new passcode takes two entries: the first is kept in
 * _toComparePasscode, doReEnterPasscode sets _reEnter, and submitPasscode checks the second, then
 * saves and moves on through getNextIntent or finishes. In settings mode with a stored passcode, a
 * matching entry clears it instead.
 */
package com.elrezo.check.security;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.check.PIASettingsManager;
import com.elrezo.check.passcode.PasscodeActivity;

public class SecurityWizardStep2Activity extends PasscodeActivity {
	
	/**
	 * Intent extra that submitPasscode sets before relaunching after a mismatch, so that showUI
	 * makes the error view visible.
	 */
	private static final String SHOW_ERROR = "SHOW_ERROR";
	private static final String LOG_TAG = "SecurityWizardStep2Activity";

	/**
	 * False means the next entry is the first entry of a new passcode; true means it is the
	 * confirmation entry. doOnCreate resets it.
	 */
	private boolean _reEnter;
	private String _screenId;
	/**
	 * Holds the first entry so the confirmation entry can be compared against it.
	 */
	private String _toComparePasscode;
	
	@Override
	protected int getContentView() {
		return R.layout.security_wizard_step_2;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// With a subSceenId extra of "SecuritySetup", the id becomes
		// "/Security/SecuritySetup/EnterPasscode", or ".../TurnOffPasscode" when a passcode is
		// already stored.
		if (PasscodeActivity.hasPasscode(this)) {
			setScreenId("/Security/" + getSubScreenId() + "/TurnOffPasscode");
		} else {
			setScreenId("/Security/" + getSubScreenId() + "/EnterPasscode");
		}
		setBackEnabled(!wizardMode());
		super.doOnCreate(savedInstanceState);
		_reEnter = false;
		showUI();
	}
	
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		ClientLog.d(LOG_TAG, "doOnActivityResult " + this + " with resultCode=" + resultCode);
		// 5287: the wizard has been completed
		if (resultCode == SecurityWizardStep4Activity.WIZARD_COMPLETE) {
			doWizardComplete(resultCode);
		} else {
			super.doOnActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void doWizardComplete(int resultCode) {
		setResult(resultCode);
		finish();
	}
	
	@Override
	protected boolean onUserFilledPasscode(String input) {
		boolean handled = false;
		try {
			ClientLog.d(LOG_TAG, "onUserFilledPasscode started with _reEnter=" + _reEnter);
			// Removal path: it applies only outside wizard mode and only when a passcode is
			// already stored.
			if (PasscodeActivity.hasPasscode(this) && !wizardMode()) {
				TextView error = (TextView) findViewById(R.id.error);
				if (isPasscode(input)) {
					findViewById(R.id.linearLayout1).requestFocus();
					ClientLog.d(LOG_TAG, "clearing passcode");
					// Saving null clears the stored passcode, and the screen finishes 200 ms
					// later.
					PasscodeActivity.savePasscode(this, null);
					error.setVisibility(View.GONE);
					getHandler().postDelayed(new Runnable() { public void run() { finish(); } }, 200);					
					handled = true;
				} else {
					ClientLog.d(LOG_TAG, "Passcode did not match. Please try again");
					error.setVisibility(View.VISIBLE);
					error.setText("Passcode did not match. Please try again");
				}
			} else {
				// The first entry is only stored here, and the method returns false.
				if (!_reEnter) { // first pass: ask the user to re-enter it
					TextView error = (TextView) findViewById(R.id.error);
					error.setVisibility(View.GONE);
					_toComparePasscode = input;
					// now, will re-enter
					doReEnterPasscode();
				} else {
					// so we are in re-enter mode
					handled = submitPasscode(input);
				}
			}
		} catch(Exception e) {
			// Any exception shows a toast and is treated as handled.
			Toast.makeText(this, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
			handled = true;
		}
		
		return handled;
	}

	private boolean isPasscode(String input) {
		// Reads the stored encrypted value and decrypts it. If decryption fails, the value stays
		// null and the comparison returns false. Input must not be null.
		String toCompareEncriptedPasscode = SettingsManager.getString(this, "KEY_PASSCODE");
		String toComparePasscode = null;
		try {
			toComparePasscode = HTMLsProvider.decript(this, toCompareEncriptedPasscode);
		} catch(Exception e) {}
		return input.equals(toComparePasscode);
	}

	private boolean submitPasscode(String input) {
		boolean handled = true; // true means no need to call it again
		// The second entry is accepted when it equals the first, or when there was no first entry.
		// On a mismatch, the current intent is flagged with SHOW_ERROR and started again, so a
		// fresh screen restarts at the first entry. Outside wizard mode this screen finishes
		// first; in wizard mode it stays below the new one.
		if (input.equals(_toComparePasscode) || _toComparePasscode == null) {
			ClientLog.d(LOG_TAG, "user passcode checks out");
			saveAndClose(input);
			// and decide what to do next
			doEndOfPasscodeActivity();
		} else {
			ClientLog.w(LOG_TAG, "user passcode is wrong");
			Intent intent = getIntent();
			intent.putExtra(SHOW_ERROR, true);
			if (!wizardMode()) {
				finish();
			}
			startActivity(intent);
			handled = false;
		}
		return handled;
	}
	
	private void doEndOfPasscodeActivity() {
		// After saving, wizard mode hides the keyboard and opens the next step after 100 ms;
		// otherwise the screen just finishes.
		moveFocusTo(_digit1);
		// now create and intent for next activity
		if (wizardMode()) {
			// while in wizard mode, any case has next
			final Intent intent = getNextIntent();
			getHandler().postDelayed(new Runnable() { public void run() {	ViewUtil.hideKeyboard(SecurityWizardStep2Activity.this, findViewById(R.id.digit4)); startActivity(intent); } }, 100);
		} else {
			getHandler().postDelayed(new Runnable() { public void run() {	ViewUtil.hideKeyboard(SecurityWizardStep2Activity.this, findViewById(R.id.digit4)); finish(); } }, 100);
		}
	}
	
	private Intent getNextIntent() {
		// Step 3, email verification, is opened only when mail is incomplete and the "emailVerif"
		// limitation is true; otherwise the flow goes directly to step 4.
		boolean isMailIncomplete = PIASettingsManager.isMailIncomplete(this);
		boolean isMailLimitation = LimitationsManager.getScreenStatusBoolean("emailVerif");

		Intent intent = null;
		if (isMailIncomplete && isMailLimitation) {
			intent = SecurityWizardStep3Activity.getCreationIntent(this, "wizard", "SecuritySetup");
		} else {
			// instead of showing the setup activity, we move to next activity in flow
			intent = SecurityWizardStep4Activity.getCreationIntent(this);
		}
		return intent;
	}
	
	private String getSubScreenId() {
		// The key is spelled "subSceenId" and must match the spelling used in getCreationIntent.
		return this.getIntent().getStringExtra("subSceenId");
	}
	
	private void doReEnterPasscode() {
		// Clears the boxes so the confirmation starts empty, and reports a separate page view
		// under the ReenterPasscode screen id.
		clear(); // have to clear
		TextView label = (TextView) findViewById(R.id.boxesLabel);
		setScreenId("/Security/" + getSubScreenId() + "/ReenterPasscode");
		this.reportPageviewGoogle(getMyApplication().getReportProperties());
		TextView descr = (TextView) findViewById(R.id.descriptionText);
		descr.setText("For confirmation please enter the same code again.");
		if (wizardMode()) {
			label.setText("Re-enter your four-digit passcode:");
		} else {
			label.setText("Re-enter your four-digit passcode:");
		}
		// Setting this flag routes the next entry to submitPasscode.
		_reEnter = true; // don't forget the flag
	}
	
	private void setScreenId(String screenId) {
		_screenId = screenId;
	}
	
	private void saveAndClose(String input) {		
		ClientLog.d(LOG_TAG, "saveAndClose started");
		try {
			savePasscode(this, input);
		} catch (Exception e) {
			Toast.makeText(this, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds the intent with the two extras that wizardMode and getSubScreenId read. Callers pass
	 * "wizard" as screenMode to get wizard mode.
	 */
	public static Intent getCreationIntent(Context context, String screenMode, String subScreenId) {
		Intent intent = new Intent(context, SecurityWizardStep2Activity.class);
		intent.putExtra("screenMode", screenMode);
		intent.putExtra("subSceenId", subScreenId);
		return intent;
	}

	/**
	 * This screen supplies none of these intents and returns null from each.
	 */
	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID,
			String providerDisplayName) {
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	@Override
	protected Intent getSettingsIntent() {
		return null;
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

	@Override
	protected void showUI() {
		ClientLog.d(LOG_TAG, "showUI started");
		// Resetting the content view replaces the earlier views, so the digit fields are fetched
		// again and given fresh key listeners and text watchers.
		setContentView(getContentView());
		SecurityWizardActivity.setProgressIcons(this);
		// The error view is visible only on a relaunch carrying SHOW_ERROR.
		boolean showError = getIntent().getBooleanExtra(SHOW_ERROR, false);
		if (showError) {
			findViewById(R.id.error).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.error).setVisibility(View.GONE);
		}
		if (wizardMode()) {
			this.setTitle("Security Setup");
		} else {
			this.setTitle("Security Settings");
		}
		_digit1 = (EditText) findViewById(R.id.digit1);
		_digit2 = (EditText) findViewById(R.id.digit2);
		_digit3 = (EditText) findViewById(R.id.digit3);
		_digit4 = (EditText) findViewById(R.id.digit4);

		
		_digit4.setVisibility(View.VISIBLE);

		_digit1.setOnKeyListener(getOnKeyListener());
		_digit2.setOnKeyListener(getOnKeyListener());
		_digit3.setOnKeyListener(getOnKeyListener());
		_digit4.setOnKeyListener(getOnKeyListener());

		_digit1.addTextChangedListener(getTextWatcher());
		_digit2.addTextChangedListener(getTextWatcher());
		_digit3.addTextChangedListener(getTextWatcher());
		_digit4.addTextChangedListener(getTextWatcher());
		
		TextView title = (TextView) findViewById(R.id.passcodeTitle);
		TextView descr = (TextView) findViewById(R.id.descriptionText);
		TextView label = (TextView) findViewById(R.id.boxesLabel);
		// Wizard mode always shows the set-passcode texts, the wizard header and the skip link.
		// Settings mode hides those and shows turn-off texts when a passcode is stored.
		if (wizardMode()) {
			title.setText("Set a passcode lock:");
			descr.setText("To lock access to your application create a passcode.");
			label.setText("Enter a four-digit passcode:");
			findViewById(R.id.wizardHeader).setVisibility(View.VISIBLE);
			findViewById(R.id.headerSeperator).setVisibility(View.VISIBLE);
			findViewById(R.id.skipLink).setVisibility(View.VISIBLE);
		} else {
			if (PasscodeActivity.hasPasscode(this)) {
				title.setText("Turn off passcode lock:");
				descr.setText("To turn off passcode lock enter your passcode.");
				label.setText("Enter your passcode:");
			} else {
				title.setText("Set a passcode lock:");
				descr.setText("To lock access to your application create a passcode.");
				label.setText("Enter a four-digit passcode:");
			}
			findViewById(R.id.wizardHeader).setVisibility(View.GONE);
			findViewById(R.id.headerSeperator).setVisibility(View.GONE);
			findViewById(R.id.skipLink).setVisibility(View.GONE);
		}
		
		final SecurityWizardStep2Activity activity = this;
		// The skip link reports a "Skip" event and opens the same next step as a saved passcode,
		// without storing any passcode.
		findViewById(R.id.skipLink).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClientLog.d(LOG_TAG, "onclick on skipLink");
				SecurityWizardStep2Activity.this.reportEventGoogle(getScreenId(), "Skip", null, 0);
				ViewUtil.hideKeyboard(activity, findViewById(R.id.digit4));							
				Intent intent = getNextIntent();
				SecurityWizardStep2Activity.this.startActivity(intent);
			}
		});
	}

	private boolean wizardMode() {
		// Requires the screenMode extra. Any value other than "wizard" means settings mode.
		return this.getIntent().getStringExtra("screenMode").equals("wizard");
	}
	
	@Override
	public String getScreenId() {
		return _screenId;
	}
}
