/*
 * Base screen for entering a four-digit passcode spread over four single-character fields, plus
 * static helpers that store and check the passcode in settings. A subclass builds the UI in
 * showUI, assigns the four digit fields, and attaches the watcher and key listener from
 * getTextWatcher and getOnKeyListener. Typing then advances focus field by field. When all four
 * fields hold one character, the joined code goes to onUserFilledPasscode. On resume the fields
 * are cleared, and focus and the keyboard go to the first field.
 */
package com.elrezo.check.passcode;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.SettingsManager;

public abstract  class PasscodeActivity extends AbstractActivity {

	public static final String KEY_PASSCODE = "KEY_PASSCODE";
	private static final String LOG_TAG = "PasscodeActivity";
	protected static final String KEY_PASSCODE_TITLE = "KEY_PASSCODE_TITLE";
	/**
	 * Equals Activity.RESULT_FIRST_USER, the first value Android leaves free for app-defined
	 * result codes.
	 */
	public static final int RESULT_CODE_PASSCODE_OK = RESULT_FIRST_USER;

	protected EditText _digit1;
	protected EditText _digit2;
	protected EditText _digit3;
	protected EditText _digit4;


	/**
	 * A passcode counts as set whenever a non-null value is stored under KEY_PASSCODE. The stored
	 * value is the encrypted form and is not decrypted here.
	 */
	public static boolean hasPasscode(Context context) {
		final String passcodeEncripted = SettingsManager.getString(context,
				KEY_PASSCODE);
		return passcodeEncripted != null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing runs before focusing, so the user starts from an empty first field. _digit1
		// must already be assigned by showUI, because clear tolerates null fields but moveFocusTo
		// does not.
		clear();
		moveFocusTo(_digit1);
		ViewUtil.showKeyboard(PasscodeActivity.this, _digit1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public static void savePasscode(Context context, String passcode)
			throws Exception {
		// A null passcode skips encryption, and null is passed straight to setString.
		String passcodeEncripted = null;
		if (passcode != null) {
			passcodeEncripted = HTMLsProvider.encript(context, passcode);
		}
		ClientLog.d(LOG_TAG, "savePasscode started");
		SettingsManager.setString(context, KEY_PASSCODE, passcodeEncripted);
	}

	protected TextWatcher getTextWatcher() {
		return new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ClientLog.d(LOG_TAG, "onTextChanged start="
						+ start + " before=" + before + " count=" + count);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				ClientLog.d(LOG_TAG, "beforeTextChanged start="
						+ start + " count=" + count + " after=" + after);
			}

			public void afterTextChanged(Editable s) {
				ClientLog.d(LOG_TAG, "afterTextChanged length=" + s.length());
				// Empty text, for example from clear() or a delete, is ignored, so clearing the
				// fields never moves focus.
				if (!s.toString().equals("")) {
					// When all four fields are filled, doPasscodeAction handles them and focus
					// stays put. Otherwise focus advances one field, wrapping from the fourth back
					// to the first.
					if (!doPasscodeAction(_digit4)) {
						if (_digit1.isFocused())
							moveFocusTo(_digit2);
						else if (_digit2.isFocused())
							moveFocusTo(_digit3);
						else if (_digit3.isFocused())
							moveFocusTo(_digit4);
						else if (_digit4.isFocused())
							moveFocusTo(_digit1);
					}
				}
			}
		};
	}

	protected View.OnKeyListener getOnKeyListener() {
		return new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Delete moves focus back one field when the key is released; the first field has
				// no predecessor. Returning false lets the field still process the delete itself.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (v == _digit2)
							moveFocusTo(_digit1);
						else if (v == _digit3)
							moveFocusTo(_digit2);
						else if (v == _digit4)
							moveFocusTo(_digit3);
					}
				}
				return false;
			}
		};
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, this + " doOnCreate started");
		showUI();
	}

	protected abstract void  showUI();
	
	protected void clear() {
		if (_digit1 != null)
			_digit1.setText("");
		if (_digit2 != null)
			_digit2.setText("");
		if (_digit3 != null)
			_digit3.setText("");
		if (_digit4 != null)
			_digit4.setText("");
	}

	protected void moveFocusTo(EditText view) {
		view.requestFocus();
		if (view instanceof EditText) {
			int position = view.length();
			view.setSelection(position);
		}
	}

	private boolean doPasscodeAction(View view) {
		boolean result;
		// Each field must hold exactly one character; for example "1", "2", "3", "4" join to
		// "1234".
		if (_digit1.getText().toString().length() == 1
				&& _digit2.getText().toString().length() == 1
				&& _digit3.getText().toString().length() == 1
				&& _digit4.getText().toString().length() == 1) {
			String passcode = _digit1.getText().toString()
					+ _digit2.getText().toString()
					+ _digit3.getText().toString()
					+ _digit4.getText().toString();

			// A rejected code clears all fields and restarts at the first field. True is returned
			// in both cases, so the watcher does not also move focus afterwards.
			if (onUserFilledPasscode(passcode)) {
				ViewUtil.hideKeyboard(PasscodeActivity.this, view);
			} else
				{
					clear();
					moveFocusTo(_digit1);
				}
			result = true;

			ClientLog.d(LOG_TAG, "doPasscodeAction returns true");
		} else {
			result = false;
			ClientLog.d(LOG_TAG, "doPasscodeAction returns false");
		}
		return result;
	}

	protected abstract int  getContentView();

	protected abstract boolean onUserFilledPasscode(String passcode);

}
