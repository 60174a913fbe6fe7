/*
 * Shows a dialog-style screen where the user edits a manual bill's amount due and, outside
 * confirmation mode, its auto-pay flag, then returns both to the caller. The two static factories
 * build the launch intent: `getCreationIntent` for editing and `getCreationIntentForPayment` for
 * confirming a payment. `doOnCreate` fills the views from those extras. Both the Done button and
 * the keyboard's editor action run `onClick`, which packs the edited values into a result intent
 * and finishes.
 */
package com.elrezo.check.data.accounts.manual;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.elrezo.R;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.view.OnEditorActionNoDown;

import java.util.List;

public class PIAManualBillAmountDueActivity extends
		PIAManualBillPropertyAbstractActivity implements android.view.View.OnClickListener
{

	private final static String		LOG_TAG					= "PIAManualBillAmountDueActivity";

	public static final String		BILL_AMOUNT_DUE_EXTRA	= "billAmount";

	/**
	 * Read on launch as a boolean extra, but written back in the result under the same key as the
	 * string "true" or "false", so code reading the result must use a string getter.
	 */
	public static final String		BILL_AUTO_PAY_EXTRA		= "billAuto";

	public final static String		CONFIRMATION_MODE_EXTRA	= "confMode";

	/**
	 * Set from the checkbox when Done is pressed; nothing else in this class reads it except
	 * isAutoPay.
	 */
	private boolean					_isAutoPay;

	@Override
	protected void doOnCreate(Bundle savedInstanceState)
	{
		try {
			ClientLog.d(LOG_TAG, "doOnCreate started");
			setContentView(R.layout.amount_due_dialog_layout);
			super.doOnCreate(savedInstanceState);

			EditText amountDue = (EditText)findViewById(R.id.amountDueValue);

			// Prefills the field with the caller's amount; if the extra is absent the string is
			// null.
			amountDue.setText(getAMountFromIntent());

			// Pressing the keyboard action on the amount field runs the same Done path as the
			// button; returning true marks the action as handled.
			amountDue.setOnEditorActionListener(new OnEditorActionNoDown() {

				@Override
				public boolean onEditorAction(
						android.widget.TextView v) {
					PIAManualBillAmountDueActivity.this.onClick(v);
					return true;
				}
			});

			findViewById(R.id.doneBtnAmountDue).setOnClickListener(this);

			ViewUtil.showKeyboard2(this);

			// Any non-null confirmation extra counts as confirmation mode, whatever its value; in
			// that mode the auto-pay row is hidden and the checkbox is not initialised from the
			// intent.
			if (isConfirmationPayment() != null) {
				setTitle("Confirm Payment");
				hideView(R.id.autoPayRow);
			} else {
				showView(R.id.autoPayRow);
				CheckBox autoPayCb = (CheckBox)findViewById(R.id.autoPayValue);
				autoPayCb.setChecked(getISAutoPAyFromIntent());
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Returns the raw string rather than a boolean, because callers only test whether it is
	 * present.
	 */
	private String isConfirmationPayment() {
		return getIntent().getStringExtra(CONFIRMATION_MODE_EXTRA);
	}

	private boolean getISAutoPAyFromIntent() {
		return getIntent().getBooleanExtra(BILL_AUTO_PAY_EXTRA, false);
	}

	private CharSequence getAMountFromIntent() {
		return getIntent().getStringExtra(BILL_AMOUNT_DUE_EXTRA);
	}

	public static Intent getCreationIntent(Activity parentContext,
			String amountDue, boolean autPay, String mode)
	{
		Intent launchIntent = new Intent(parentContext,
				PIAManualBillAmountDueActivity.class);
		launchIntent.putExtra(BILL_AMOUNT_DUE_EXTRA, amountDue);
		launchIntent.putExtra(BILL_AUTO_PAY_EXTRA, autPay);
		launchIntent.putExtra("manualBillMode", mode);

		return launchIntent;
	}

	public static Intent getCreationIntentForPayment(Activity parentContext,
			String amountDue)
	{
		Intent launchIntent = new Intent(parentContext,
				PIAManualBillAmountDueActivity.class);
		launchIntent.putExtra(BILL_AMOUNT_DUE_EXTRA, amountDue);
		// No auto-pay extra is sent here, so the screen opens in confirmation mode with the
		// auto-pay row hidden.
		launchIntent.putExtra(CONFIRMATION_MODE_EXTRA, "true");
		return launchIntent;
	}


	@Override
	public void onClick(View v)
	{
		try {
			reportEventGoogle(getScreenId(), "Done", "", 0);

			EditText amountDueEditedText = (EditText)findViewById(R.id.amountDueValue);
			// A null editable becomes an empty string, so the result always carries a non-null
			// amount.
			String edittedAmount = amountDueEditedText.getText() == null ? ""
				: amountDueEditedText.getText().toString();
	
			CheckBox autoPayCb = (CheckBox)findViewById(R.id.autoPayValue);
	
			// The checkbox is still read in confirmation mode, where its row is hidden and it
			// keeps its layout default.
			setAutoPay(autoPayCb.isChecked());
	
			ViewUtil.hideKeyboard(this, amountDueEditedText);
	
			Intent result = new Intent();
			result.putExtra(BILL_AMOUNT_DUE_EXTRA, edittedAmount);
			result.putExtra(BILL_AUTO_PAY_EXTRA,
				Boolean.valueOf(autoPayCb.isChecked()).toString());
	
			// The caller matches this result code defined in PIAAddManualBillFragment; finish then
			// returns control to it.
			setResult(PIAAddManualBillFragment.RESULT_ADDED_MANUAL_BILL_PROP, result);
			finish();
		} catch (Exception e) {
			// If anything above throws, the activity stays open and no result is set.
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case android.R.id.home:
			// Hides the keyboard before the base class handles the home action.
			EditText amountDueEditedText = (EditText)findViewById(R.id.amountDueValue);
			ViewUtil.hideKeyboard(this, amountDueEditedText);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	public void setAutoPay(boolean isAutoPay)
	{
		_isAutoPay = isAutoPay;
	}

	public boolean isAutoPay()
	{
		return _isAutoPay;
	}

	@Override
	public String getScreenId() {
		return "/ManualBills/AmountDue";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	
}
